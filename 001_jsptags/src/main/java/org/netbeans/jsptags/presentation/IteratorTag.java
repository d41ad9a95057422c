package org.netbeans.jsptags.presentation;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;
import javax.sql.RowSet;

import org.netbeans.jsptags.results.BeanArrayResults;
import org.netbeans.jsptags.results.BeanCollectionResults;
import org.netbeans.jsptags.results.BeanEnumerationResults;
import org.netbeans.jsptags.results.BeanIteratorResults;
import org.netbeans.jsptags.results.BeanListResults;
import org.netbeans.jsptags.results.BeanVectorResults;
import org.netbeans.jsptags.results.JDBC10ResultSetResults;
import org.netbeans.jsptags.results.JDBCResultSetResults;
import org.netbeans.jsptags.results.JDBCRowSetResults;
import org.netbeans.jsptags.results.Results;
import org.netbeans.jsptags.results.ResultsException;
import org.netbeans.jsptags.results.ResultsL1;
import org.netbeans.jsptags.results.ResultsL2;

/** Iterator tag

 Iterates through the rows of a results object and calls its body tags for each row.
 Nested field and fieldIterator tags read the current row through getResultsObject.
 */
public class IteratorTag extends BodyTagSupport {

    /** resultsID is either the name of an attribute to find results in, or the name of a
     *  request parameter that contains the name of that attribute
     */
    private String resultsID = null;
    /** scope in which the results are looked up; any scope when empty */
    private String resultsScope = null;

    private String start = null;

    private String indexVar = null;
    private String iterationsVar = null;
    private String currentObjectVar = null;
    private String resultsObjectVar = null;

    /** the wrapped results that are walked */
    private Object resultsObj = null;

    private int typeInt = FieldIteratorTag.TYPE_ALL;
    private int directionEnum = FieldIteratorTag.FORWARD;
    int nInt = -1;
    int startInt = 0;

    /** 0-based number of the current row */
    private int currentRowNum = -1;
    private int iterations = 0;

    /** Moves to the first row to show (the first or the last row, or row start)
     *  and returns true if there is one.
     */
    public boolean theBodyShouldBeEvaluated() throws JspException {
        boolean shouldContinue = (typeInt == FieldIteratorTag.TYPE_ALL) || (nInt > 0);
        do {
            shouldContinue = shouldContinue && moveToNextRow();
        } while (shouldContinue && startWasSet()
                 && ((directionEnum == FieldIteratorTag.FORWARD) ? currentRowNum < startInt
                                                                  : currentRowNum > startInt));
        if (shouldContinue) {
            setScriptingVariables();
        }
        return shouldContinue;
    }

    /** Moves to the next row (depending on type and direction)
     *  and returns true if the body should be evaluated again.
     */
    public boolean theBodyShouldBeEvaluatedAgain() throws JspException {
        iterations++;
        if ((typeInt == FieldIteratorTag.TYPE_NEXT_N && iterations >= nInt) || !moveToNextRow()) {
            return false;
        }
        setScriptingVariables();
        return true;
    }

    /** Steps one row in the direction of the tag; false when there is no row left. */
    boolean moveToNextRow() {
        Results res = (Results) resultsObj;
        if (directionEnum == FieldIteratorTag.FORWARD) {
            if (!(res.hasMoreRows() && res.nextRow())) {
                return false;
            }
            currentRowNum++;
        } else {
            if (!((ResultsL1) res).previousRow()) {
                return false;
            }
            currentRowNum--;
        }
        return true;
    }

    /** Override this method to add special behaviour during the doStartTag method.
     *  this is called before the body is evaluated
     */
    public void otherDoStartTagOperations() throws JspException {
        // containers reuse tag instances, so nothing is carried over from an earlier use
        iterations = 0;
        currentRowNum = -1;
        findResults();

        if (directionEnum == FieldIteratorTag.REVERSE) {
            if (!(resultsObj instanceof ResultsL1)) {
                throw new JspException("Iterator tag cannot go in reverse over results that only move forward. ID: "
                                       + resultsID + " class: " + resultsObj.getClass().getName());
            }
            // The rows are counted walking back from after the last row, so that each row's
            // number is known on the way back.
            ResultsL1 res = (ResultsL1) resultsObj;
            res.setAfterLastRow();
            currentRowNum = 0;
            while (res.previousRow()) {
                currentRowNum++;
            }
            res.setAfterLastRow();
        }
    }

    /** writes the bodycontent to the outputstream - override this to do processing on the bodycontent
     *  before writing it.  Classes that override this should make sure to clear the body content.
     */
    public void writeTagBodyContent(JspWriter out, BodyContent bodyContent) throws IOException, JspException {
        bodyContent.writeOut(out);
        bodyContent.clearBody();
    }

    void setScriptingVariables() {
        Results res = (Results) resultsObj;
        setVariable(indexVar, new Integer(currentRowNum));
        setVariable(iterationsVar, new Integer(iterations));
        setVariable(resultsObjectVar, res.getResultsObject());
        try {
            setVariable(currentObjectVar, res.getCurrentObject());
        } catch (ResultsException re) {
            // JDBC results have no row object, so the variable is left out.
        }
    }

    void setVariable(String name, Object value) {
        if (name != null && !name.equals("") && value != null) {
            pageContext.setAttribute(name, value);
        }
    }

    public void findResults() throws JspException {
        // resultsID is first tried as a request parameter whose value names the attribute
        String resultsRef = pageContext.getRequest().getParameter(resultsID);
        if (resultsRef == null) {
            resultsRef = resultsID;
        }
        resultsObj = wrapResultsIfNeeded(findResultsInScope(pageContext, resultsRef, resultsScope));
        if (resultsObj == null) {
            throw new JspException("Iterator tag could not find results. Ref: " + resultsRef + " ID: " + resultsID);
        }
    }

    /** Returns the attribute name in the named scope, or the first found in any scope
     *  when the scope is null or empty.
     */
    public static Object findResultsInScope(PageContext pageContext, String name, String scope) throws JspException {
        if (scope == null || scope.equals("")) {
            return pageContext.findAttribute(name);
        } else if (scope.equals("page")) {
            return pageContext.getAttribute(name, PageContext.PAGE_SCOPE);
        } else if (scope.equals("request")) {
            return pageContext.getAttribute(name, PageContext.REQUEST_SCOPE);
        } else if (scope.equals("session")) {
            return pageContext.getAttribute(name, PageContext.SESSION_SCOPE);
        } else if (scope.equals("application")) {
            return pageContext.getAttribute(name, PageContext.APPLICATION_SCOPE);
        }
        throw new JspException("Invalid results scope: " + scope);
    }

    /** Wraps arrays, collections, iterators, enumerations and result sets in the matching
     *  Results class. A Results is returned as it is; any other object gives null.
     */
    public static Object wrapResultsIfNeeded(Object obj) {
        if (obj instanceof Results) {
            return obj;
        } else if (obj instanceof RowSet) {
            return new JDBCRowSetResults((RowSet) obj);
        } else if (obj instanceof ResultSet) {
            ResultSet resultSet = (ResultSet) obj;
            try {
                if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
                    return new JDBC10ResultSetResults(resultSet);
                }
            } catch (SQLException e) {
                throw ResultsException.createResultsException(e);
            }
            return new JDBCResultSetResults(resultSet);
        } else if (obj instanceof Object[]) {
            return new BeanArrayResults((Object[]) obj);
        } else if (obj instanceof Vector) {
            return new BeanVectorResults((Vector) obj);
        } else if (obj instanceof List) {
            return new BeanListResults((List) obj);
        } else if (obj instanceof Collection) {
            return new BeanCollectionResults((Collection) obj);
        } else if (obj instanceof Iterator) {
            return new BeanIteratorResults((Iterator) obj);
        } else if (obj instanceof Enumeration) {
            return new BeanEnumerationResults((Enumeration) obj);
        }
        return null;
    }

    public Object getResultsObject() {
        return resultsObj;
    }

    /** the codes of FieldIteratorTag.findResultsType; the results here are always wrapped */
    public int getResultsType() {
        if (resultsObj instanceof ResultsL2) {
            return Results.RESULTS_L2;
        }
        return (resultsObj instanceof Results) ? Results.RESULTS_L0 : Results.UNKNOWN;
    }

    public int doStartTag() throws JspException {
        otherDoStartTagOperations();
        // Buffered so that doAfterBody can copy each pass's output to the enclosing writer.
        return theBodyShouldBeEvaluated() ? BodyTag.EVAL_BODY_BUFFERED : Tag.SKIP_BODY;
    }

    public int doAfterBody() throws JspException {
        try {
            writeTagBodyContent(getPreviousOut(), getBodyContent());
        } catch (IOException e) {
            throw new JspException("error in IteratorTag: " + e);
        }
        return theBodyShouldBeEvaluatedAgain() ? IterationTag.EVAL_BODY_AGAIN : Tag.SKIP_BODY;
    }

    /* setters for properties
     */
    public void setResults(String results) {
        resultsID = results;
    }

    public void setResultsScope(String s) {
        resultsScope = s;
    }

    /** all or nextN; anything else keeps the previous setting, as on FieldIteratorTag */
    public void setType(String type) {
        if (type == null || type.equalsIgnoreCase("all")) {
            typeInt = FieldIteratorTag.TYPE_ALL;
        } else if (type.equalsIgnoreCase("nextN")) {
            typeInt = FieldIteratorTag.TYPE_NEXT_N;
        }
    }

    public void setN(String s) {
        nInt = parseNumber(s, nInt);
    }

    public void setStart(String s) {
        start = s;
        startInt = parseNumber(s, startInt);
    }

    /** True for any non-null start, as on FieldIteratorTag. */
    public boolean startWasSet() {
        return (start != null);
    }

    /** A number, or the name of a request parameter that holds one; if neither parses, the
     *  previous value stays.
     */
    int parseNumber(String s, int previous) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            try {
                return Integer.parseInt(pageContext.getRequest().getParameter(s));
            } catch (NumberFormatException nfe2) {
                return previous;
            }
        }
    }

    /** forward or reverse, case insensitive; anything else means forward */
    public void setDirection(String dir) {
        directionEnum = "reverse".equalsIgnoreCase(dir) ? FieldIteratorTag.REVERSE : FieldIteratorTag.FORWARD;
    }

    public void setIndexVar(String name) {
        indexVar = name;
    }

    public void setIterationsVar(String name) {
        iterationsVar = name;
    }

    public void setCurrentObjectVar(String name) {
        currentObjectVar = name;
    }

    public void setResultsObjectVar(String name) {
        resultsObjectVar = name;
    }
}
