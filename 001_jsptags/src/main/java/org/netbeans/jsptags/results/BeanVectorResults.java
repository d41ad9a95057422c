/*
 * Presents a Vector of beans as a row cursor with named and numbered field access, handing each
 * bean to inherited BeanResultsSupport methods for field lookup. One int cursor holds the
 * position: -1 is before the first row, 0 to size-1 is the current row, and size is after the last
 * row (set by setAfterLastRow). The navigation methods move the cursor, and the cursor-based field
 * methods read it, while the row-indexed overloads ignore it and never move it. When
 * isAssumedHomogeneous is true, field metadata comes from the superclass without passing a bean;
 * otherwise it comes from the bean under the cursor.
 */
package org.netbeans.jsptags.results;

import java.util.Vector;

public class BeanVectorResults extends BeanResultsSupport implements ResultsL2 {

   private Vector rows;
   /**
    * Position of the current row: -1 before the first row, rows.size() after the last row; setRow
    * can store any value without a check.
    */
   private int cursor = -1;

   public BeanVectorResults() {
      this.rows = new Vector();
      this.cursor = -1;
   }

   /**
    * Only the reference is kept, so beans the caller later adds to the same Vector become rows
    * here.
    */
   public BeanVectorResults(Vector rows) {
      this.rows = rows;
      this.cursor = -1;
   }

   public BeanVectorResults(Vector rows, Class beansClass) {
      super(beansClass);
      this.rows = rows;
      this.cursor = -1;
   }


   /**
    * Appending never moves the cursor; if the cursor was after the last row (cursor equal to the
    * old size), it now sits on the new bean.
    */
   public void addElement(Object bean) {
      this.rows.addElement(bean);
   }

   /**
    * True when one more nextRow would land on a row. With 3 rows: cursor -1 gives true, cursor 1
    * gives true (1 < 2), cursor 2 or 3 gives false. An empty Vector gives false, since -1 < -1
    * fails.
    */
   public boolean hasMoreRows() {
      debug("BVDS: hasMoreRows. cursor=" + cursor + " numRows=" + numRows());
      return
         (cursor<0 && numRows()>0)
         || (cursor<numRows()-1);
   }

   /**
    * An empty Vector is never reported as before its first row, even though its cursor is -1.
    */
   public boolean isBeforeFirstRow() {
      debug("BVDS: isBeforeFirstRow. cursor=" + cursor + 
	    " numRows=" + numRows() + " : " + (cursor==-1) );
      return (rows.size() > 0)
	  && (cursor == -1);
   }

   /**
    * Running off the end resets the cursor to -1 rather than leaving it after the last row, so a
    * loop that calls nextRow again starts over. With 2 rows: -1 to 0 true, 0 to 1 true, then false
    * with cursor -1.
    */
   public boolean nextRow() {
      debug("BVDS: nextRow()");
      if ( hasMoreRows() ) {
	 cursor++;
	 return true;
      } else {
	 cursor=-1;
	 return false;
      }
   }

   /**
    * Returns the live Vector, not a copy.
    */
   public Object getResultsObject() {
      return rows;
   }

   /**
    * Gives null before the first row, after the last row, or for any setRow value outside the
    * Vector.
    */
   public Object getCurrentObject() {
      if ( ( cursor>=0
	  ) && ( cursor< rows.size() 
	  ) )
	 return rows.elementAt(cursor);
      return null;
   }

   /**
    * Moves before the first row and reports whether there is any row to move onto.
    */
   public boolean setBeforeFirstRow() {
      cursor = -1;
      return numRows()>0;
   }

   /**
    * In per-bean mode there is no current bean off-row, so null is returned there.
    */
   public String[] getFieldNames() {
      if (super.isAssumedHomogeneous())
	 return super.getBeanFieldNames();
      else
      {
	 if (cursor==-1)
	    return null;
	 if (cursor>=this.numRows())
	    return null;
	 else
	    return super.getBeanFieldNames(rows.elementAt(cursor));
      }
   }

   public Class[] getFieldTypes() {
      if (super.isAssumedHomogeneous())
	 return super.getBeanFieldTypes();
      else
      {
	 if (cursor==-1)
	    return null;
	 if (cursor>=this.numRows())
	    return null;
	 else
	    return super.getBeanFieldTypes(rows.elementAt(cursor));
      }
   }

   /**
    * Unlike the other metadata methods, off-row this falls back to row 0 instead of giving no
    * answer, and -1 signals an empty Vector. The int-indexed field methods use it as their column
    * bound.
    */
   public int numFields() {
      if (super.isAssumedHomogeneous())
	 return super.beanNumFields();
      else
      {
	 if (rows.size()==0)
	    return -1;
	 if (cursor==-1)
	    return beanNumFields(rows.elementAt(0));
	 if (cursor>=this.numRows())
	    return beanNumFields(rows.elementAt(0));
	 else
	    return super.beanNumFields(rows.elementAt(cursor));
      }
   }

   /**
    * In per-bean mode an off-row cursor reports false, whatever the field.
    */
   public boolean hasField(String fieldName) {
      if (super.isAssumedHomogeneous())
	 return super.beanHasField(fieldName);
      else
      {
	 if (cursor==-1)
	    return false;
	 if (cursor>=this.numRows())
	    return false;
	 else
	    return super.beanHasField(rows.elementAt(cursor),fieldName);
      }
   }

   public Object getFieldValue(String field) {
      // Before the first row, reads and writes go to row 0 instead of returning nothing. After the
      // last row they give null or do nothing.
      if (cursor>=this.numRows())
	 return null;
      if (cursor == -1)
	 if ( numRows()>0
	    )
	    return super.getBeanFieldValue(rows.elementAt(0), field);
	 else
	    return null;
      else
	 return super.getBeanFieldValue(rows.elementAt(cursor), field);
   }

   /**
    * The column is checked against numFields, which falls back to row 0 off-row. With 3 fields,
    * column 3 yields null. Before the first row it reads row 0, like the String overload.
    */
   public Object getFieldValue(int column) {
      if (column < numFields()) {
	 if (cursor == -1)
	    if ( numRows()>0
	       )
	       return super.getBeanFieldValue(rows.elementAt(0), column);
	    else
	       return null;
	 if (cursor>=this.numRows())
	    return null;
	 return super.getBeanFieldValue(rows.elementAt(cursor), column);
      } else {
	 return null;
      }
   }

   /**
    * Homogeneous mode answers for any column, without the numFields bound or any cursor check.
    */
   public String getFieldName(int column) {
      if (super.isAssumedHomogeneous()) 
	 return super.getBeanFieldName( column );
      if (column < numFields()) {
	 if (cursor == -1)
	    if ( numRows()>0
	       )
	       return super.getBeanFieldName(rows.elementAt(0), column);
	    else
	       return null;
	 if (cursor>=this.numRows())
	    return null;
	 return super.getBeanFieldName(rows.elementAt(cursor), column);
      } else {
	 return null;
      }
   }

   public void setFieldValue(String field, Object value) {
      if (cursor>=this.numRows())
	 return;
      if (cursor == -1)
	 if ( numRows()<=0
	    )
	    return;
	 else
	    super.setBeanFieldValue(rows.elementAt(0), field, value);
      else
	 super.setBeanFieldValue(rows.elementAt(cursor), field, value);
   }

   /**
    * Columns at or past numFields are dropped without notice; otherwise this behaves like the
    * String overload.
    */
   public void setFieldValue(int column, Object value) {
      if (column < numFields()) {
	 if (cursor>=this.numRows())
	    return;
	 if (cursor == -1)
	    if ( numRows()<=0
	       )
	       return;
	    else
	       super.setBeanFieldValue(rows.elementAt(0), column, value);
	 else
	    super.setBeanFieldValue(rows.elementAt(cursor), column, value);
      }
   }

   /**
    * Clamps at -1: from row 0 or before the first row, the cursor ends at -1 and false is
    * returned. From after the last row it steps onto the last row; with 3 rows, cursor 3 becomes 2
    * and true is returned.
    */
   public boolean previousRow() {
      debug("BVDS: previousRow()");
      cursor--;
      if (cursor < 0)
	 cursor = -1;
      return cursor>=0;
   }

   /**
    * Leaves the cursor unchanged and returns false for an empty Vector.
    */
   public boolean setAfterLastRow() {
      if ( rows.size() > 0 ) {
	 cursor = rows.size();
	 return true;
      } else
	 return false;
   }

   public int numRows() {
      return rows.size();
   }

   public void setRow(int row) {
      cursor = row;
   }

   /**
    * The row-indexed overloads read the given bean directly through elementAt, so row must be a
    * valid index; the cursor is left where it was.
    */
   public String[] getFieldNames(int row) {
      if (super.isAssumedHomogeneous())
	 return super.getBeanFieldNames();
      else
	 return super.getBeanFieldNames(rows.elementAt(row));
   }

   public Class[] getFieldTypes(int row) {
      if (super.isAssumedHomogeneous())
	 return super.getBeanFieldTypes();
      else
	 return super.getBeanFieldTypes(rows.elementAt(row));
   }

   public boolean hasField(String field, int row) {
      if (super.isAssumedHomogeneous())
	 return super.beanHasField(field);
      else
	 return super.beanHasField(rows.elementAt(row),field);
   }

   public int numFields(int row) {
      if (super.isAssumedHomogeneous())
	 return super.beanNumFields();
      else
	 return super.beanNumFields(rows.elementAt(row));
   }

   public Object getFieldValue(String field, int row) {
      return getBeanFieldValue(rows.elementAt(row), field);
   }

   public Object getFieldValue(int column, int row) {
      return super.getBeanFieldValue(rows.elementAt(row), column);
   }

   public String getFieldName(int column, int row) {
      return super.getBeanFieldName(rows.elementAt(row),column);
   }

   public void setFieldValue(String field, Object value, int row) {
      super.setBeanFieldValue(rows.elementAt(row), field, value);
   }

   public void setFieldValue(int column, Object value, int row) {
      super.setBeanFieldValue(rows.elementAt(row), column, value);
   }



   // debug output is disabled
   void debug(String message)
   {
   }
}
