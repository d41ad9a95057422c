/*
 * Adds a row count, a jump to a given row, and per-row overloads of the field methods that take
 * the row as their last argument.
 */
package org.netbeans.jsptags.results;

public interface ResultsL2 extends ResultsL1
{
   public int numRows();

   public void setRow(int row);

  // field methods
  public int numFields(int row);

  public boolean hasField(String field, int row);

  public String getFieldName(int column, int row);
  public Object getFieldValue(String field, int row);
  public void setFieldValue(String field, Object value, int row);
  public Object getFieldValue(int column, int row);
  public void setFieldValue(int column, Object value, int row);

  public String[] getFieldNames(int row);
  public Class[] getFieldTypes(int row);

}
