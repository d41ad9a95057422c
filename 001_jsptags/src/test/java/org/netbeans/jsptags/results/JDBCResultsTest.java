/*
 * Runs the JDBC Results classes over a three-row ITEM table in an in-memory H2 database, through
 * both a scrollable result set and a forward-only one. fillTable creates and fills the table
 * before each test; closing the only connection afterwards drops the in-memory database, so the
 * next test's CREATE TABLE succeeds.
 */
package org.netbeans.jsptags.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JDBCResultsTest {
    private Connection connection;

    @Before
    public void fillTable() throws Exception {
        connection = DriverManager.getConnection("jdbc:h2:mem:results", "sa", "");
        connection.createStatement().execute("CREATE TABLE ITEM (NAME VARCHAR(20))");
        PreparedStatement insert = connection.prepareStatement("INSERT INTO ITEM VALUES (?)");
        for (String name : new String[] {"saw", "axe", "hammer"}) {
            insert.setString(1, name);
            insert.executeUpdate();
        }
    }

    @After
    public void dropDatabase() throws Exception {
        connection.close();
    }

    /**
     * ORDER BY NAME fixes the row order as axe, hammer, saw, whatever the insert order; type picks
     * a scrollable or a forward-only result set.
     */
    private ResultSet query(int type) throws Exception {
        Statement statement = connection.createStatement(type, ResultSet.CONCUR_READ_ONLY);
        return statement.executeQuery("SELECT NAME FROM ITEM ORDER BY NAME");
    }

    /**
     * Reads NAME once per row while rows remain. The cap of 10 passes ends the loop if hasMoreRows
     * never turns false, so the test fails on the list rather than hanging; three rows give three
     * passes.
     */
    private static List<Object> walk(Results results) {
        List<Object> names = new ArrayList<Object>();
        for (int pass = 0; results.hasMoreRows() && pass < 10; pass++) {
            results.nextRow();
            names.add(results.getFieldValue("NAME"));
        }
        return names;
    }

    @Test
    public void scrollableWalkVisitsEveryRowOnceAndStops() throws Exception {
        JDBCResultSetResults results = new JDBCResultSetResults(query(ResultSet.TYPE_SCROLL_INSENSITIVE));
        assertEquals(Arrays.asList("axe", "hammer", "saw"), walk(results));
        // hasMoreRows turns false on the last row, so the walk leaves the cursor on saw and not
        // past it.
        assertTrue(results.getResultSet().isLast());
    }

    @Test
    public void countingRowsLeavesTheResultSetWhereItWas() throws Exception {
        JDBCResultSetResults results = new JDBCResultSetResults(query(ResultSet.TYPE_SCROLL_INSENSITIVE));
        ResultSet resultSet = results.getResultSet();

        // numRows counts 3 and puts the cursor back before the first row.
        assertEquals(3, results.numRows());
        assertTrue(resultSet.isBeforeFirst());
        // Row numbers count from 0, so row 1 is hammer, the second row.
        results.setRow(1);
        assertEquals(3, results.numRows());
        assertEquals("hammer", resultSet.getString(1));
        // Counting again keeps the cursor after the last row; one step back then reads saw through
        // field index 0, the NAME column.
        results.setAfterLastRow();
        assertEquals(3, results.numRows());
        assertTrue(resultSet.isAfterLast());
        assertTrue(results.previousRow());
        assertEquals("saw", results.getFieldValue(0));
    }

    @Test
    public void forwardOnlyWalkVisitsEveryRowOnce() throws Exception {
        assertEquals(Arrays.asList("axe", "hammer", "saw"),
                     walk(new JDBC10ResultSetResults(query(ResultSet.TYPE_FORWARD_ONLY))));
    }
}
