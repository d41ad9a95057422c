/*
 * Wraps a fixed Object array as a cursor-driven result set whose rows are beans, reading and
 * writing their properties through the bean helpers inherited from BeanResultsSupport. The int
 * cursor is -1 before the first row, 0 to length-1 on a row, and length after setAfterLastRow;
 * nextRow, previousRow, setBeforeFirstRow, setAfterLastRow and setRow move it. Cursor-based
 * accessors first check the inherited homogeneous flag, which lets the bean-class answers skip any
 * row, and otherwise map the cursor to a row. Several of them fall back to row 0 before the first
 * row. The overloads taking an explicit row index ignore the cursor and index the array directly.
 */
package org.netbeans.jsptags.results;

public class BeanArrayResults extends BeanResultsSupport implements ResultsL2 {

    /**
     * Holds -1 before the first row and numRows() after the last; values in between index rows.
     */
    private int cursor = -1 ;
    /**
     * numRows() reads rows.length, so nearly every method needs this array to be non-null.
     */
    private Object[] rows;

    public BeanArrayResults(Object[] rows) {
        this.rows = rows;
        this.cursor = -1;
    }

    public BeanArrayResults(Object[] rows, Class beanClass) {
        super(beanClass);
        this.rows = rows;
        this.cursor = -1;
    }

    public void addElement(Object object) {
        // Not implemented for this class
    }

    public boolean hasMoreRows() {
        debug("BVDS: hasMoreRows. cursor="+ cursor + " numRows=" + numRows());
        // With 3 rows: cursor -1 or 0 or 1 gives true, and cursor 2 or 3 gives false; an empty
        // array gives false at -1.
        return (cursor < 0 && numRows() > 0) || ( cursor < (numRows() - 1));
    }


    public boolean isBeforeFirstRow() {
        debug("BVDS: isBeforeFirstRow. cursor="+ cursor + " numRows=" + numRows() + " : " + (cursor == -1));
        return cursor == -1;
    }

    public Object getResultsObject() {
        return rows;
    }

    public Object getCurrentObject() {
        if ((cursor < 0) || (cursor >= rows.length)) {
           return null;
        }
        return rows[cursor];
    }

    public boolean nextRow() {
        debug("BVDS: nextRow()");
        if (this.hasMoreRows()) {
            // Stepping from -1 lands on row 0, so the first call selects the first row.
            cursor++;
            return true;
        } else {
            // Running off the end rewinds to before the first row, so a loop can restart: with 2
            // rows the calls return true, true, false, then true again on row 0.
            cursor = -1;
            return false;
        }
    }
    public boolean setBeforeFirstRow() {
        cursor = -1;
        // Returns whether there is any row to move to, which is false only for an empty array.
        return hasMoreRows();
    }

    public String[] getFieldNames() {
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldNames();
        }
        // Without the homogeneous shortcut there is no row to inspect here, so names are null
        // rather than taken from row 0.
        if (cursor == -1) {
            return null;
        }
        if (cursor >= numRows()) {
            return null;
        }
        return super.getBeanFieldNames(rows[cursor]);
    }

    public Class[] getFieldTypes() {
       if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldTypes();
        }
        if (cursor == -1) {
            return null;
        }
        if ( cursor >= numRows()) {
            return null;
        }
        return super.getBeanFieldTypes(rows[cursor]);
    }

    public int numFields() {
        if (super.isAssumedHomogeneous()) {
            return super.beanNumFields();
        }
        // An empty array gives -1, as there is no row to read the fields from.
        if (numRows() == 0) {
            return -1;
        }
        if (cursor == -1) {
            // before the first row, use the first row's fields
            return beanNumFields(rows[0]);
        }
        if ( cursor >= numRows()) {
            // After setAfterLastRow the cursor equals numRows(), and the count again comes from
            // row 0.
            return beanNumFields(rows[0]);
        }
        return super.beanNumFields(rows[cursor]);
    }

    public boolean hasField(String fieldName) {
        if (super.isAssumedHomogeneous()) {
            return super.beanHasField(fieldName);
        }
        if (cursor == -1) {
            //TODO: just check first row?
            return false;
        }
        if (cursor >= numRows()) {
            return false;
        }
        return super.beanHasField(rows[cursor], fieldName);
    }

    public Object getFieldValue(String fieldName) {
        // Before the first row, reads go to row 0. With no rows, or after the last row, they give
        // null.
        if (cursor >= numRows()) {
            return null;
        }
        if (cursor == -1) {
            if ( numRows() > 0 ) {
                return super.getBeanFieldValue(rows[0], fieldName);
            } else {
                return null;
            }
        } else {
            return super.getBeanFieldValue(rows[cursor], fieldName);
        }
    }

    public Object getFieldValue(int fieldIndex) {
        // numFields() is -1 for an empty array, so any non-negative index fails this check and
        // yields null.
        if (fieldIndex < this.numFields()) {
            if (cursor == -1) {
                if ( numRows() > 0 ) {
                    return super.getBeanFieldValue(rows[0], fieldIndex);
                } else {
                    return null;
                }
            }
            if (cursor >= numRows()) {
                return null;
            }
            return super.getBeanFieldValue(rows[cursor], fieldIndex);
        } else {
            return null;
        }
    }

    public String getFieldName(int fieldIndex) {
        // A homogeneous set answers from the bean class, with no row needed and no index check.
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldName(fieldIndex);
        }
        if (fieldIndex < this.numFields()) {
            if (cursor == -1) {
                if ( numRows() > 0 ) {
                    return super.getBeanFieldName(rows[0], fieldIndex);
                } else {
                    return null;
                }
            }
            if (cursor >= numRows()) {
                return null;
            }
            return super.getBeanFieldName(rows[cursor], fieldIndex);
        } else {
            return null;
        }
    }

    public void setFieldValue(String fieldName, Object val) {
        // Before the first row the write lands in row 0. With no rows, or after the last row, it is
        // silently dropped.
        if (cursor >= numRows()) {
            return;
        }
        if (cursor == -1) {
            if ( numRows() > 0 ) {
                super.setBeanFieldValue(rows[0], fieldName, val);
            }
            return;
        }
        super.setBeanFieldValue(rows[cursor], fieldName, val);
    }

    public void setFieldValue(int fieldIndex, Object val) {
        // Indexes not below numFields() are dropped without an error, as are all writes into an
        // empty array.
        if (fieldIndex < this.numFields()) {
            if (cursor == -1) {
                if ( numRows() > 0 ) {
                    super.setBeanFieldValue(rows[0], fieldIndex, val);
                }
                return;
            }
            if (cursor >= numRows()) {
                return;
            }
            super.setBeanFieldValue(rows[cursor], fieldIndex, val);
        }
    }

    public boolean previousRow() {
        debug("BVDS: previousRow()");
        // Clamps at -1: from row 0 this returns false and sits before the first row; with 3 rows
        // after setAfterLastRow (cursor 3) it returns true on row 2.
        cursor--;
        if (cursor < 0 ) cursor = -1;

        return (cursor >= 0);
    }

    public boolean setAfterLastRow() {
        // Returns false for an empty array, where the cursor becomes 0, which still counts as past
        // the end.
        cursor = this.numRows();
        return cursor > 0;
    }

    public int numRows() {
        return rows.length;
    }

    public void setRow(int row) {
        // Stored without a bounds check; keep row within -1..numRows(), because the cursor
        // accessors index rows[cursor] for any other negative value.
        cursor = row;
    }

    public String[] getFieldNames(int row) {
        // Row-indexed lookups leave the cursor alone; row must be 0..numRows()-1 or the array
        // access throws ArrayIndexOutOfBoundsException.
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldNames();
        }
        return super.getBeanFieldNames(rows[row]);
    }

    public Class[] getFieldTypes(int row) {
        if (super.isAssumedHomogeneous()) {
            return super.getBeanFieldTypes();
        }
        return super.getBeanFieldTypes(rows[row]);
    }

    public boolean hasField(String fieldName, int row) {
        if (super.isAssumedHomogeneous()) {
            return super.beanHasField(fieldName);
        }
        return super.beanHasField(rows[row], fieldName);
    }

    public int numFields(int row) {
        if (super.isAssumedHomogeneous()) {
            return super.beanNumFields();
        }
        return super.beanNumFields(rows[row]);
    }

    public Object getFieldValue(String fieldName, int row) {
        // No homogeneous shortcut for values: they always come from the given row's bean.
        return this.getBeanFieldValue(rows[row], fieldName);
    }

    public Object getFieldValue(int fieldIndex, int row) {
        return super.getBeanFieldValue(rows[row], fieldIndex);
    }

    public String getFieldName(int fieldIndex, int row) {
        return super.getBeanFieldName(rows[row], fieldIndex);
    }

    public void setFieldValue(String fieldName, Object val, int row) {
        super.setBeanFieldValue(rows[row], fieldName, val);
    }

    public void setFieldValue(int fieldIndex, Object val, int row) {
        super.setBeanFieldValue(rows[row], fieldIndex, val);
    }


    // debug ---------------------------------------------------------
    
    void debug(String s) {
    }
}
