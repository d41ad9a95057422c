/*
 * Adapts a one-pass Enumeration of beans to the result-set interface, reading each element as the
 * current row. The enumeration cannot be rewound: setBeforeFirstRow does nothing and returns
 * false, so each row can be visited once. The cursor only marks whether a row has been read. A
 * field accessor called while it is -1 takes the first element itself and sets it to 1, so the
 * following nextRow moves on to the second element. addElement is a no-op because an Enumeration
 * cannot be appended to.
 */
package org.netbeans.jsptags.results;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class BeanEnumerationResults extends BeanResultsSupport implements Results {

    private int cursor = -1 ;
    /**
     * Consumed as rows are read; it is the only source of rows and cannot be restarted.
     */
    private Enumeration rowsEnumeration;
    private Object currentObject = null;

    public BeanEnumerationResults(Enumeration rowsEnum) {
        rowsEnumeration = rowsEnum;
        // Has no effect here; the cursor starts at -1 from the line below.
        setBeforeFirstRow();
        this.cursor = -1;
    }

    public BeanEnumerationResults(Enumeration rowsEnum, Class beanClass) {
        super(beanClass);
        rowsEnumeration = rowsEnum;
        setBeforeFirstRow();
        this.cursor = -1;
    }

    public void addElement(Object object) {
        // Not implemented for this class
    }


    public boolean hasMoreRows() {
        debug("BCDS: hasMoreRows. cursor="+ cursor);
        return rowsEnumeration.hasMoreElements();
    }


    public boolean isBeforeFirstRow() {
        debug("BVDS: isBeforeFirstRow. cursor="+ cursor + " : " + (cursor == -1));
        // True only while the cursor is -1 and elements remain, so an empty enumeration is never
        // before the first row.
        return rowsEnumeration.hasMoreElements() && (cursor == -1);
    }

    public Object getResultsObject() {
        // Hands back the enumeration itself, already advanced past any rows read.
        return rowsEnumeration;
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public boolean nextRow() {
        debug("BVDS: nextRow()");
        // A false return leaves currentObject on the last element read.
        if (rowsEnumeration.hasMoreElements()) {
            cursor++;
            currentObject = rowsEnumeration.nextElement();
            return true;
        } else {
            return false;
        }
    }

    public boolean setBeforeFirstRow() {
        // Can't implement for this Results type
        return false;
    }

    public String[] getFieldNames() {
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldNames();
        }
        if (cursor == -1) {
            try {
                // Reading metadata before nextRow consumes the first element as the current row.
                currentObject = rowsEnumeration.nextElement();
                // Any non-negative value ends the lazy fetch; with 1 set, the next nextRow reads
                // the second element.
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
                currentObject = rowsEnumeration.nextElement();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return null here
                return null;
            }
        }
        return super.getBeanFieldTypes(currentObject);
    }

    /**
     * Returns -1 when the enumeration yields no element, and the index-based accessors rely on
     * that to reject every index.
     */
    public int numFields() {
        if (super.isAssumedHomogeneous()) {
            return super.beanNumFields();
        }
        if (cursor == -1) {
            try {
                currentObject = rowsEnumeration.nextElement();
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
                currentObject = rowsEnumeration.nextElement();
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
                currentObject = rowsEnumeration.nextElement();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return null here
                return null;
            }
        }
        return super.getBeanFieldValue(currentObject, fieldName);
    }

    public Object getFieldValue(int fieldIndex) {
        // Calling numFields() first may already fetch the first row; with no elements it is -1 and
        // the call gives null.
        if (fieldIndex < this.numFields()) {
            if (cursor == -1) {
                try {
                    currentObject = rowsEnumeration.nextElement();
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
                    currentObject = rowsEnumeration.nextElement();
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
                currentObject = rowsEnumeration.nextElement();
                cursor = 1;
            } catch (NoSuchElementException ex) {
                // if no rows, then it's OK to return here
                return;
            }
        }
        // The change lands in the bean object itself, which the enumeration's source also refers
        // to.
        super.setBeanFieldValue(currentObject, fieldName, val);
    }

    public void setFieldValue(int fieldIndex, Object val) {
        // An index not below numFields() is silently ignored.
        if (fieldIndex < this.numFields()) {
            if (cursor == -1) {
                try {
                    currentObject = rowsEnumeration.nextElement();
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
