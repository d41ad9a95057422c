/*
 * Walks a List of JavaBeans as the rows of a result set, with a cursor marking the current row and
 * fields read and written through bean properties. The list is held as passed in, so rows added by
 * addElement or by the caller are seen at once. The inherited introspection helpers do the
 * property work: built with a Class, every row is treated as that class and names, types and
 * counts come from its cached prototype; built without one, each row is introspected on its own.
 * Cursor-based calls depend on the order of nextRow, previousRow, setBeforeFirstRow,
 * setAfterLastRow and setRow, while the row-indexed overloads ignore the cursor.
 */
package org.netbeans.jsptags.results;

import java.util.List;

public class BeanListResults extends BeanResultsSupport implements
        ResultsL2 {

  private List rows;
  /**
   * -1 means before the first row, 0 to numRows()-1 a row, and numRows() after the last row, as
   * setAfterLastRow leaves it.
   */
  private int cursor = -1;

  public BeanListResults(List rows) {
    super();
    this.rows = rows;
    cursor = -1;
  }

  public BeanListResults(List rows, Class c) {
    super(c);
    this.rows = rows;
    cursor = -1;
  }

  public void addElement(Object o) {
    rows.add(o);
  }

  public boolean hasMoreRows() {
    debug("BVDS: hasMoreRows. cursor=" + cursor + " numRows=" + numRows());
    // With 3 rows, a cursor of -1, 0 or 1 gives true and a cursor of 2 gives false, since 2 < 2
    // fails.
    return (cursor < 0 && numRows() > 0) || (cursor < (numRows() - 1));
  }

  public boolean isBeforeFirstRow() {
    debug("BVDS: isBeforeFirstRow. cursor=" + cursor + " numRows=" + numRows()+" : "+(cursor == -1));
    return rows.size() > 0 && cursor == -1;
  }

  public Object getResultsObject() {
    return rows;
  }

  public Object getCurrentObject() {
    if (cursor >= 0 && cursor < rows.size()) {
      return rows.get(cursor);
    }
    return null;
  }

  public boolean nextRow() {
    debug("BVDS: nextRow()");
    if (hasMoreRows()) {
      cursor++;
      return true;
    }
    // Running past the end puts the cursor back before the first row, so the next nextRow starts
    // over at row 0; the same happens after setAfterLastRow.
    cursor = -1;
    return false;
  }

  public boolean setBeforeFirstRow() {
    cursor = -1;
    return (numRows() > 0);
  }

  public String[] getFieldNames() {
    // Without a prototype the names come from the current row, so before nextRow or past the end
    // there is no row and the result is null.
    if (super.isAssumedHomogeneous()) {
      return super.getBeanFieldNames();
    } else if (cursor == -1) {
      return null;
    } else if (cursor >= numRows()) {
      return null;
    }
    return super.getBeanFieldNames(rows.get(cursor));
  }

  public Class[] getFieldTypes() {
    if (super.isAssumedHomogeneous()) {
      return super.getBeanFieldTypes();
    } else if (cursor == -1) {
      return null;
    } else if (cursor >= numRows()) {
      return null;
    }
    return super.getBeanFieldTypes(rows.get(cursor));
  }

  public int numFields() {
    if (super.isAssumedHomogeneous()) {
      return super.beanNumFields();
    } else if (numRows() == 0) {
      // An empty list gives -1, as there is no row to read the fields from.
      return -1;
    } else if (cursor == -1) {
      // Before the first row or after the last, the count is read from row 0, so a caller can size
      // its columns before stepping.
      return beanNumFields(rows.get(0));
    } else if (cursor >= numRows()) {
      return beanNumFields(rows.get(0));
    }
    return super.beanNumFields(rows.get(cursor));
  }

  public boolean hasField(String fieldName) {
    if (super.isAssumedHomogeneous()) {
      return super.beanHasField(fieldName);
    } else if (cursor == -1) {
      return false;
    } else if (cursor >= numRows()) {
      return false;
    }
    return super.beanHasField(rows.get(cursor), fieldName);
  }

  /**
   * Before the first row, reads and writes go to row 0, so a value can be used before nextRow is
   * called. An empty list, or a cursor after the last row, gives null, or for writes does nothing.
   */
  public Object getFieldValue(String fieldName) {
    if (cursor >= numRows()) {
      return null;
    }
    if (cursor == -1) {
      if (numRows() > 0) {
        return super.getBeanFieldValue(rows.get(0), fieldName);
      }
      return null;
    }
    return super.getBeanFieldValue(rows.get(cursor), fieldName);
  }

  public Object getFieldValue(int fieldIndex) {
    // Without a prototype an empty list makes numFields() -1, so no index passes this test and
    // null is returned.
    if (fieldIndex < numFields()) {
      if (cursor == -1) {
        if (numRows() > 0) {
          return super.getBeanFieldValue(rows.get(0), fieldIndex);
        }
        return null;
      }
      if (cursor >= numRows()) {
        return null;
      }
      return super.getBeanFieldValue(rows.get(cursor), fieldIndex);
    }
    return null;
  }

  public String getFieldName(int fieldIndex) {
    if (super.isAssumedHomogeneous()) {
      return super.getBeanFieldName(fieldIndex);
    } else if (fieldIndex < numFields()) {
      if (cursor == -1) {
        if (numRows() > 0) {
          return super.getBeanFieldName(rows.get(0), fieldIndex);
        }
        return null;
      }
      if (cursor >= numRows()) {
        return null;
      }
      return super.getBeanFieldName(rows.get(cursor), fieldIndex);
    }
    return null;
  }

  public void setFieldValue(String fieldName, Object value) {
    if (cursor >= numRows()) {
      return;
    }
    if (cursor == -1) {
      if (numRows() <= 0) {
        return;
      }
      super.setBeanFieldValue(rows.get(0), fieldName, value);
      return;
    }
    super.setBeanFieldValue(rows.get(cursor), fieldName, value);
  }

  public void setFieldValue(int fieldIndex, Object value) {
    // Writes pick their row as getFieldValue(int) does: row 0 before the first row, and nothing
    // past the end or beyond the field count.
    if (fieldIndex < numFields()) {
      if (cursor == -1) {
        if (numRows() <= 0) {
          return;
        }
        super.setBeanFieldValue(rows.get(0), fieldIndex, value);
        return;
      }
      if (cursor >= numRows()) {
        return;
      }
      super.setBeanFieldValue(rows.get(cursor), fieldIndex, value);
    }
  }

  public boolean previousRow() {
    debug("BVDS: previousRow()");
    // From after the last row this steps onto the last row: with 3 rows, a cursor of 3 becomes 2
    // and true is returned, while from row 0 the cursor stops at -1 and false is returned.
    cursor--;
    if (cursor < 0) {
      cursor = -1;
    }
    return cursor >= 0;
  }

  public boolean setAfterLastRow() {
    if (rows.size() > 0) {
      // On an empty list the cursor is left as it is and false is returned.
      cursor = rows.size();
      return true;
    }
    return false;
  }

  public int numRows() {
    return rows.size();
  }

  public void setRow(int cursor) {
    // The index is stored as given; cursor-based methods then read -1 as before the first row and
    // numRows() or more as past the end.
    this.cursor = cursor;
  }

  public String[] getFieldNames(int row) {
    // Row-indexed overloads leave the cursor alone and pass the index straight to List.get, which
    // throws IndexOutOfBoundsException for a row outside the list.
    if (super.isAssumedHomogeneous()) {
      return super.getBeanFieldNames();
    }
    return super.getBeanFieldNames(rows.get(row));
  }

  public Class[] getFieldTypes(int row) {
    if (super.isAssumedHomogeneous()) {
      return super.getBeanFieldTypes();
    }
    return super.getBeanFieldTypes(rows.get(row));
  }

  public boolean hasField(String fieldName, int row) {
    if (super.isAssumedHomogeneous()) {
      return super.beanHasField(fieldName);
    }
    return super.beanHasField(rows.get(row), fieldName);
  }

  public int numFields(int row) {
    if (super.isAssumedHomogeneous()) {
      return super.beanNumFields();
    }
    return super.beanNumFields(rows.get(row));
  }

  public Object getFieldValue(String fieldName, int row) {
    return getBeanFieldValue(rows.get(row), fieldName);
  }

  public Object getFieldValue(int fieldIndex, int row) {
    return super.getBeanFieldValue(rows.get(row), fieldIndex);
  }

  public String getFieldName(int fieldIndex, int row) {
    return super.getBeanFieldName(rows.get(row), fieldIndex);
  }

  public void setFieldValue(String fieldName, Object value, int row) {
    super.setBeanFieldValue(rows.get(row), fieldName, value);
  }

  public void setFieldValue(int fieldIndex, Object value, int row) {
    super.setBeanFieldValue(rows.get(row), fieldIndex, value);
  }

  /**
   * Discards its message, so the debug calls in this class have no effect.
   */
  void debug(String s) {
  }

}
