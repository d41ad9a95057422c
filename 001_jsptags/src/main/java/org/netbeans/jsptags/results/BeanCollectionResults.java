/*
 * Presents a Collection of beans as a result set that is walked forward through an Iterator taken
 * from that collection, keeping the element last read in currentObject. setBeforeFirstRow takes a
 * fresh iterator and resets the cursor to -1, so the collection can be read again from the start.
 * The cursor only tells "nothing read yet" (-1) from "a row is current". When a field accessor
 * runs at -1 it pulls the first element itself and sets cursor to 1, so a later nextRow moves on
 * to the second element. Unlike the array wrapper, rows can be added through addElement.
 */
package org.netbeans.jsptags.results;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class BeanCollectionResults extends BeanResultsSupport implements Results {

    private int cursor = -1 ;
    /**
     * The collection is held, not copied, so changes made by the caller show through.
     */
    private Collection rows;
    private Iterator rowsIterator;
    /**
     * Keeps the last element read; a nextRow that finds no more rows leaves it unchanged.
     */
    private Object currentObject = null;

    public BeanCollectionResults() {
        // rowsIterator stays null here until setBeforeFirstRow is called, and the iterating
        // methods need it.
        rows = new Vector();
        this.cursor = -1;
    }

    public BeanCollectionResults(Collection rowCollection) {
        rows = rowCollection;
        setBeforeFirstRow();
        this.cursor = -1;
    }

    public BeanCollectionResults(Collection rowCollection, Class beanClass) {
        super(beanClass);
        rows = rowCollection;
        setBeforeFirstRow();
        this.cursor = -1;
    }

    public void addElement(Object object) {
        // Standard collection iterators such as Vector's are fail-fast, so after adding, call
        // setBeforeFirstRow before reading on with the old iterator.
        rows.add(object);
    }

    public boolean hasMoreRows() {
        debug("BCDS: hasMoreRows. cursor="+ cursor);
        return rowsIterator.hasNext();
    }


    public boolean isBeforeFirstRow() {
        debug("BVDS: isBeforeFirstRow. cursor="+ cursor + " : " + (cursor == -1));
        // An empty collection never counts as before the first row, even with the cursor at -1.
        return (rows.size() > 0) && (cursor == -1);
    }

    public Object getResultsObject() {
        return rows;
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public boolean nextRow() {
        debug("BVDS: nextRow()");
        // At the end this returns false without rewinding or clearing currentObject, unlike the
        // array wrapper, which rewinds.
        if (rowsIterator.hasNext()) {
            cursor++;
            currentObject = rowsIterator.next();
            return true;
        } else {
            return false;
        }
    }
    public boolean setBeforeFirstRow() {
        rowsIterator = rows.iterator();
        cursor = -1;
        return rowsIterator.hasNext();
    }

    public String[] getFieldNames() {
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldNames();
        }
        if (cursor == -1) {
            try {
                // Reading field metadata before nextRow consumes the first element as the current
                // row.
                currentObject = rowsIterator.next();
                // Set to 1 rather than 0; only the -1 test reads it, and after this fetch a
                // nextRow call moves to the second element.
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return null here
                return null;
            }
        }
        return super.getBeanFieldNames(currentObject);
    }

    public Class[] getFieldTypes() {
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldTypes();
        }
        if (cursor == -1) {
            try {
                currentObject = rowsIterator.next();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return null here
                return null;
            }
        }
        return super.getBeanFieldTypes(currentObject);
    }

    public int numFields() {
        if (super.isAssumedHomogeneous()) {
            return super.beanNumFields();
        }
        if (cursor == -1) {
            try {
                currentObject = rowsIterator.next();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return -1 here
                return -1;
            }
        }
        return super.beanNumFields(currentObject);
    }

    public boolean hasField(String fieldName) {
        if (super.isAssumedHomogeneous()) {
            return super.beanHasField(fieldName);
        }
        if (cursor == -1) {
            try {
                currentObject = rowsIterator.next();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return false here
                return false;
            }
        }
        return super.beanHasField(currentObject, fieldName);
    }

    public Object getFieldValue(String fieldName) {
        if (cursor == -1) {
            try {
                currentObject = rowsIterator.next();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return null here
                return null;
            }
        }
        return super.getBeanFieldValue(currentObject, fieldName);
    }

    public Object getFieldValue(int fieldIndex) {
        // numFields() may itself fetch the first element and set the cursor, so the -1 branch
        // below is usually already past; with no rows numFields() is -1 and any non-negative index
        // gives null.
        if (fieldIndex < this.numFields()) {
             if (cursor == -1) {
                try {
                    currentObject = rowsIterator.next();
                    cursor = 1;
                } catch (NoSuchElementException ex) {
                    // if no rows, then it's OK to return null here
                    return null;
                }
            }
            return super.getBeanFieldValue(currentObject, fieldIndex);
        } else {
            return null;
        }
    }

    public String getFieldName(int fieldIndex) {
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldName(fieldIndex);
        }
        if (fieldIndex < this.numFields()) {
             if (cursor == -1) {
                try {
                    currentObject = rowsIterator.next();
                    cursor = 1;
                } catch (NoSuchElementException ex) {
                    // if no rows, then it's OK to return null here
                    return null;
                }
            }
            return super.getBeanFieldName(currentObject, fieldIndex);
        } else {
            return null;
        }
    }

    public void setFieldValue(String fieldName, Object val) {
        if (cursor == -1) {
            try {
                currentObject = rowsIterator.next();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return here
                return;
            }
        }
        // Writes go straight into the bean held in currentObject, which is the element inside the
        // collection.
        super.setBeanFieldValue(currentObject, fieldName, val);
    }

    public void setFieldValue(int fieldIndex, Object val) {
        // Indexes not below numFields() are ignored, as is any write when the collection is empty.
        if (fieldIndex < this.numFields()) {
            if (cursor == -1) {
                try {
                    currentObject = rowsIterator.next();
                    cursor = 1;
                } catch (NoSuchElementException ex) {
                    // if no rows, then it's OK to return here
                    return;
                }
            }
            super.setBeanFieldValue(currentObject, fieldIndex, val);
       }
    }


    // debug ---------------------------------------------------------
    
    void debug(String s) {
    }
}
