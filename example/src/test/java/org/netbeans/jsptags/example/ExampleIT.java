/*
 * Drives the example web application over HTTP, with one JSP for each group of tags. Most tests
 * fetch a page and compare the inner text of the element with a given id. Error tests instead
 * expect status 500 and a message in the page. Tests that change Hammer's price compare it before
 * and after a request, or match it with \d+, because other tests change it in the shared database.
 */
package org.netbeans.jsptags.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The tags as the container joins them: the example web app, started in Jetty by the build,
 * over HTTP.
 */
public class ExampleIT {
    /**
     * The base address comes from the system property example.url, defaulting to port 18080 on the
     * local host.
     */
    private static final String BASE = System.getProperty("example.url", "http://127.0.0.1:18080");

    private int status;

    /**
     * Stores the status in a field for the caller to check. For codes of 400 and up the body is
     * read from the error stream, since getInputStream throws for those. Delimiting with \A reads
     * the whole body as one token, and an empty body gives "".
     */
    private String get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "/" + path).openConnection();
        status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** The element with this id, its inner text with white space folded. */
    private String element(String path, String id) throws Exception {
        String page = get(path);
        assertEquals(page, 200, status);
        // The non-greedy match runs from id="x"> to the first closing ul or p; DOTALL lets it span
        // lines. Folding white space turns a newline and indent between items into a single space.
        Matcher m = Pattern.compile("id=\"" + id + "\">(.*?)</(ul|p)>", Pattern.DOTALL).matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replaceAll("\\s+", " ").trim();
    }

    /**
     * The message is matched as the page writes it, HTML-escaped, for example &quot; around a
     * field name.
     */
    private void assertFails(String path, String message) throws Exception {
        String page = get(path);
        assertEquals(500, status);
        assertTrue(page, page.contains(message));
    }

    @Test
    public void ifShowsItsBodyOnlyWhenTrue() throws Exception {
        assertEquals("picked a", element("conditional.jsp?pick=a", "if"));
        // Without pick the if body is left out, so the element is empty.
        assertEquals("", element("conditional.jsp", "if"));
    }

    @Test
    public void chooseShowsTheFirstTrueWhenOrOtherwise() throws Exception {
        assertEquals("when a", element("conditional.jsp?pick=a", "choose"));
        assertEquals("when b", element("conditional.jsp?pick=b", "choose"));
        assertEquals("otherwise", element("conditional.jsp", "choose"));
    }

    @Test
    public void switchStopsAtABreakingCaseAndElseShowsDefault() throws Exception {
        assertEquals("case a", element("conditional.jsp?pick=a", "switch"));
        // Case b has no break, so its text runs on into the default's.
        assertEquals("case b without break default", element("conditional.jsp?pick=b", "switch"));
        assertEquals("case c", element("conditional.jsp?pick=c", "switch"));
        assertEquals("default", element("conditional.jsp", "switch"));
    }

    @Test
    public void nestedSwitchAndChooseShowOnlyTheirOwnClauses() throws Exception {
        // Each row gives the query string, then the expected text of the nestedSwitch,
        // nestedChoose and chooseInOtherwise elements for that query.
        String[][] cases = {{"a=1&b=1", "A1[B1]", "W1[V1]", "W1"},
                            {"a=1&b=2", "A1[Bd]", "W1[Vo]", "W1"},
                            {"a=2", "A2", "W2", "Wo[Vo]"},
                            {"a=3&b=1", "Ad", "Wo", "Wo[V1]"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[1], element("conditional.jsp?" + c[0], "nestedSwitch"));
            assertEquals(c[0], c[2], element("conditional.jsp?" + c[0], "nestedChoose"));
            assertEquals(c[0], c[3], element("conditional.jsp?" + c[0], "chooseInOtherwise"));
        }
    }

    @Test
    public void caseOutsideASwitchActsOnItsOwnTest() throws Exception {
        assertEquals("lone case", element("conditional.jsp?a=2", "loneCase"));
    }

    @Test
    public void iteratorShowsEveryRowOfAListWithItsNumberAndPasses() throws Exception {
        // Each item shows the row number, then the pass count; both count from 0, so over a full
        // list they are equal.
        assertEquals("<li>0/0: Hammer costs 12</li><li>1/1: Nails &amp; screws costs 3</li>"
                     + "<li>2/2: Saw costs 25</li><li>3/3: Wrench costs 9</li>",
                     element("beans.jsp", "list"));
    }

    @Test
    public void fieldsByIndexAndByBodyOverAnArray() throws Exception {
        assertEquals("<li>name=Hammer, 12</li><li>name=Nails &amp; screws, 3</li>"
                     + "<li>name=Saw, 25</li><li>name=Wrench, 9</li>",
                     element("beans.jsp", "array"));
    }

    @Test
    public void fieldIteratorShowsEachFieldOfAVector() throws Exception {
        assertEquals("<li>name=Hammer; price=12; </li><li>name=Nails &amp; screws; price=3; </li>"
                     + "<li>name=Saw; price=25; </li><li>name=Wrench; price=9; </li>",
                     element("beans.jsp", "vector"));
    }

    @Test
    public void fieldIteratorCountsItsPassesFromZeroOnEveryRow() throws Exception {
        // The field iterator's pass count starts at 0 again on each row: name is always 0 and
        // price 1.
        assertEquals("<li>name0 price1 </li><li>name0 price1 </li><li>name0 price1 </li><li>name0 price1 </li>",
                     element("beans.jsp", "fieldPasses"));
    }

    @Test
    public void iteratorPutsTheRowObjectOfAnIteratorOnThePage() throws Exception {
        // This expected text has a raw &, while the field lists elsewhere expect &amp;.
        assertEquals("<li>Hammer</li><li>Nails & screws</li><li>Saw</li><li>Wrench</li>",
                     element("beans.jsp", "iterator"));
    }

    @Test
    public void nextNReverseAndStartChooseTheRows() throws Exception {
        // nextN gives the first two rows. Reverse numbers rows from 3 down to 0, as the iterator
        // counts them from the end. With a start, rows are skipped until the row number reaches
        // it: going back from 1 gives Nails & screws and Hammer, going forward from 2 gives Saw
        // and Wrench.
        assertEquals("<li>Hammer</li><li>Nails &amp; screws</li>", element("beans.jsp", "nextN"));
        assertEquals("<li>3: Wrench</li><li>2: Saw</li><li>1: Nails &amp; screws</li><li>0: Hammer</li>",
                     element("beans.jsp", "reverse"));
        assertEquals("<li>Nails &amp; screws</li><li>Hammer</li>", element("beans.jsp", "reverseStart"));
        assertEquals("<li>Saw</li><li>Wrench</li>", element("beans.jsp", "start"));
    }

    @Test
    public void resultsNamedByARequestParameter() throws Exception {
        String all = "<li>Hammer</li><li>Nails &amp; screws</li><li>Saw</li><li>Wrench</li>";
        assertEquals(all, element("beans.jsp", "source"));
        assertEquals(all, element("beans.jsp?source=array", "source"));
        // A source parameter that names no attribute is used as the attribute name itself, so the
        // error names it: Ref: nothing.
        assertFails("beans.jsp?source=nothing", "Iterator tag could not find results. Ref: nothing");
    }

    @Test
    public void iteratorOverJdbcResults() throws Exception {
        String scrollable = element("jdbc.jsp", "scrollable");
        // Hammer's price is matched loosely because the JDO tests change it in the same database.
        assertTrue(scrollable, scrollable.matches("<li>0: Hammer, \\d+</li><li>1: Nails &amp; screws, 3</li>"
                                                  + "<li>2: Saw, 25</li><li>3: Wrench, 9</li>"));
        String forwardOnly = element("jdbc.jsp", "forwardOnly");
        assertTrue(forwardOnly, forwardOnly.matches("<li>NAME=Hammer; PRICE=\\d+; </li><li>NAME=Nails &amp; screws; PRICE=3; </li>"
                                                    + "<li>NAME=Saw; PRICE=25; </li><li>NAME=Wrench; PRICE=9; </li>"));
        assertEquals("<li>Wrench</li><li>Saw</li><li>Nails &amp; screws</li><li>Hammer</li>",
                     element("jdbc.jsp", "rowSet"));
    }

    @Test
    public void iteratorErrors() throws Exception {
        // These messages come from the iterator's findResults and the reverse check in its
        // start-tag step.
        assertFails("errors.jsp?fail=noResults", "Iterator tag could not find results. Ref: missing");
        assertFails("errors.jsp?fail=unknownField", "Field tag cannot find specified field name &quot;weight&quot;");
        assertFails("errors.jsp?fail=reverse", "Iterator tag cannot go in reverse");
    }

    /** The price of Hammer that the JDO page lists. */
    private int hammerPrice() throws Exception {
        // Reads Hammer's current price from the JDO page's list.
        Matcher m = Pattern.compile("Hammer: (\\d+)").matcher(element("jdo.jsp", "items"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void queryTakesItsParameterAsObjectMapOrArray() throws Exception {
        for (String form : new String[] {"object", "map", "array"}) {
            // The three forms of the query parameter must give the same rows: Hammer and Saw,
            // without Wrench at 9.
            String items = element("jdo.jsp?min=10&form=" + form, "items");
            assertTrue(form + ": " + items, items.matches("<li>Hammer: \\d+</li><li>Saw: 25</li>"));
        }
        String items = element("jdo.jsp", "items");
        assertTrue(items, items.matches("<li>Hammer: \\d+</li><li>Saw: 25</li><li>Wrench: 9</li>"));
    }

    /** How much ?action= on the JDO page changes the price of Hammer, as the next request shows. */
    private int priceChange(String action, String says) throws Exception {
        // Measures the price on the next request, so commit gives +1 and rollback 0.
        int price = hammerPrice();
        assertEquals(says, element("jdo.jsp?action=" + action, "action"));
        return hammerPrice() - price;
    }

    @Test
    public void statusOkCommits() throws Exception {
        assertEquals(1, priceChange("commit", "committed"));
    }

    @Test
    public void statusErrorRollsBack() throws Exception {
        assertEquals(0, priceChange("rollback", "rolled back"));
    }

    @Test
    public void requestScopedManagerCommitsWhenTheRequestEnds() throws Exception {
        assertEquals(1, priceChange("cleanup", "committed when the request ends"));
        // a commit that fails then fails the request, and saves nothing
        int price = hammerPrice();
        // The failure message comes from H2's check on PRICE >= 0 in table ITEM, and the price
        // afterwards matches the one before the failing request.
        assertFails("errors.jsp?fail=commit", "Check constraint violation");
        assertEquals(price, hammerPrice());
    }

    @Test
    public void failedRequestRollsBackItsManager() throws Exception {
        int price = hammerPrice();
        // The failed request is seen by the cleanup as aborted, and the price afterwards matches
        // the one before it.
        assertFails("errors.jsp?fail=status", "Incorrect status value: done");
        assertEquals(price, hammerPrice());
    }

    @Test
    public void persistenceErrors() throws Exception {
        // Each fail value makes a persistence tag fail with its own message: an unknown connection
        // id, an attribute that is not a JDO connection factory, a missing declareParameters and
        // an unknown class name.
        assertFails("errors.jsp?fail=noConnection", "Connection not found with Connection id : missing");
        assertFails("errors.jsp?fail=notFactory", "is not a JDO Connection Factory: class java.lang.String");
        assertFails("errors.jsp?fail=parameters", "Attribute declareParameters is required");
        assertFails("errors.jsp?fail=className", "java.lang.ClassNotFoundException : org.netbeans.jsptags.example.Missing");
    }
}
