/*
 * Checks the bean-backed Results classes (list, array and iterator) against two Part beans, bolt
 * of weight 2 and gear of weight 5. The tests cover reading and writing fields by property name
 * and by index, field names taken from a prototype class, cursor moves at both ends, empty input,
 * and reads past the last row. Each test builds its own list through parts(), so a write made
 * through a Results object is checked on the very beans it wraps.
 */
package org.netbeans.jsptags.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BeanResultsTest {

    public static class Part {
        private String name;
        private int weight;

        public Part(String name, int weight) {
            this.name = name;
            this.weight = weight;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }

    /**
     * A new mutable list on each call, so a setFieldValue in one test never shows up in another.
     */
    private static List<Part> parts() {
        return new ArrayList<Part>(Arrays.asList(new Part("bolt", 2), new Part("gear", 5)));
    }

    @Test
    public void readsAndWritesBeanPropertiesByNameAndByIndex() {
        List<Part> rows = parts();
        BeanListResults results = new BeanListResults(rows);

        // before the first row, reads and writes go to row 0
        assertEquals("bolt", results.getFieldValue("name"));
        // The write lands on bolt, row 0, and the test reads it back from the list itself rather
        // than through the results.
        results.setFieldValue("weight", Integer.valueOf(3));
        assertEquals(3, rows.get(0).getWeight());

        // Two steps move from before the first row onto row 1 (gear), so the reads by index below
        // see gear: index 1 is weight, 5.
        assertTrue(results.nextRow());
        assertTrue(results.nextRow());
        // the properties in name order, without "class"
        assertArrayEquals(new String[] {"name", "weight"}, results.getFieldNames());
        assertEquals("weight", results.getFieldName(1));
        assertEquals(Integer.valueOf(5), results.getFieldValue(1));
        // Index 0 is name, so this renames gear to cog, and the read by name sees the same change.
        results.setFieldValue(0, "cog");
        assertEquals("cog", rows.get(1).getName());
        assertEquals("cog", results.getFieldValue("name"));

        // An unknown name, or index 2 when there are only two fields, gives null rather than an
        // exception.
        assertFalse(results.hasField("colour"));
        assertNull(results.getFieldValue("colour"));
        assertNull(results.getFieldValue(2));
    }

    @Test
    public void prototypeGivesTheFieldsWithoutReadingARow() {
        // Without a prototype, and before any row has been read, there is nothing to take field
        // names from.
        assertNull(new BeanListResults(parts()).getFieldNames());

        BeanListResults results = new BeanListResults(parts(), Part.class);
        assertArrayEquals(new String[] {"name", "weight"}, results.getFieldNames());
        assertEquals(2, results.numFields());
        assertTrue(results.hasField("weight"));
        assertFalse(results.hasField("colour"));
        // With a prototype the names are known up front; after one step the values come from bolt.
        results.nextRow();
        assertEquals(Integer.valueOf(2), results.getFieldValue("weight"));
    }

    @Test
    public void cursorMovesStopAtBothEnds() {
        List<Part> rows = parts();
        // toArray keeps the same bean objects, which lets assertSame below check identity.
        BeanArrayResults results = new BeanArrayResults(rows.toArray());

        assertTrue(results.isBeforeFirstRow());
        assertTrue(results.nextRow());
        assertTrue(results.nextRow());
        assertFalse(results.hasMoreRows());
        // running past the end starts over before the first row
        assertFalse(results.nextRow());
        assertTrue(results.isBeforeFirstRow());
        assertTrue(results.nextRow());
        assertSame(rows.get(0), results.getCurrentObject());

        // After the last row there is no current object, and one step back lands on the last row,
        // gear.
        assertTrue(results.setAfterLastRow());
        assertNull(results.getCurrentObject());
        assertTrue(results.previousRow());
        assertSame(rows.get(1), results.getCurrentObject());
        assertTrue(results.previousRow());
        // stepping back from row 0 stays before the first row
        assertFalse(results.previousRow());
        // Repeated steps back keep returning false instead of moving further.
        assertFalse(results.previousRow());
        assertTrue(results.isBeforeFirstRow());
    }

    @Test
    public void emptyResultsHaveNoFields() {
        // Both an array and a list with no rows report -1 fields, not 0, and give null for index
        // 0.
        for (ResultsL2 results : new ResultsL2[] {new BeanArrayResults(new Object[0]),
                                                  new BeanListResults(new ArrayList<Part>())}) {
            assertEquals(-1, results.numFields());
            assertNull(results.getFieldValue(0));
        }
    }

    @Test
    public void afterTheLastRowFieldsAreNullAndWritesDoNothing() {
        List<Part> rows = parts();
        BeanArrayResults results = new BeanArrayResults(rows.toArray());
        assertTrue(results.setAfterLastRow());
        assertNull(results.getFieldValue("name"));
        assertNull(results.getFieldValue(0));
        // The write after the last row is ignored: the second bean keeps its name gear.
        results.setFieldValue("name", "cog");
        assertEquals("gear", rows.get(1).getName());
    }

    @Test
    public void singlePassResultsTakeTheFirstRowWhenReadBeforeNextRow() {
        List<Part> rows = parts();
        // Reading before nextRow consumes the first row, so the following nextRow lands on gear;
        // an iterator cannot be rewound, so setBeforeFirstRow returns false.
        BeanIteratorResults results = new BeanIteratorResults(rows.iterator());

        assertEquals("bolt", results.getFieldValue("name"));
        assertTrue(results.nextRow());
        assertSame(rows.get(1), results.getCurrentObject());
        assertFalse(results.hasMoreRows());
        assertFalse(results.setBeforeFirstRow());
    }
}
