/*
 * Adapts a scrollable JDBC ResultSet to ResultsL2, so unlike the forward-only adapter it can move
 * back, jump to rows and count them. Row numbers are zero-based: setRow(n) calls absolute(n+1),
 * and -1 means before the first row. numRows finds the count by jumping to the last row and then
 * restoring the position. Cursor-based reads and writes first move onto row 0 when still before
 * the first row, and the row-indexed value overloads call setRow, so every access moves the one
 * shared ResultSet cursor. Every SQLException is rethrown as ResultsException.
 */
package org.netbeans.jsptags.results;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCResultSetResults implements ResultsL2 
{

   protected ResultSet resultSet;
   protected ResultSetMetaData metaData;

   protected JDBCResultSetResults()
   {
      resultSet = null;
      metaData = null;
   }

   public JDBCResultSetResults(java.sql.ResultSet theResultSet)
   {
      this.setResultSet(theResultSet);
   }

   public ResultSet getResultSet() {
      return this.resultSet;
   }

   /**
    * Unlike the JDBC 1.0 adapter, a metadata failure is thrown after metaData is cleared, not
    * tolerated.
    */
   public void setResultSet(ResultSet theResultSet) {
      this.resultSet = theResultSet;
      try {
	 this.metaData = this.resultSet.getMetaData();
      } catch (SQLException e) {
	 this.metaData = null;
	 throw ResultsException.createResultsException(e);
      }
   }

   public boolean hasMoreRows() 
   {
      // numRows moves the cursor and puts it back, so the isLast check below sees the caller's
      // position.
      boolean result = false;
      try {
	 // An empty result never has more rows. Otherwise this is true until the ResultSet is on the
	 // last row.
	 if ( this.numRows() > 0 ) 
	    result = ! resultSet.isLast() && ! resultSet.isAfterLast();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
      return result;
   }

   public boolean isBeforeFirstRow() 
   {
      // JDBC isBeforeFirst is false for a set with no rows, so an empty set never counts as before
      // its first row.
      boolean result = false;
      try {
	 result = resultSet.isBeforeFirst();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
      return result;
   }

   public Object getResultsObject()
   {
      return this.getResultSet();
   }

   public Object getCurrentObject()
   {
      throw new ResultsException
	 (" getCurrentObject not supported for JDBC ResultSet Results");
   }

   public boolean nextRow() 
   {
      boolean result = false;
      try {
	 result=resultSet.next();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
      return result;
   }

   /**
    * Reports true whenever beforeFirst succeeds; a forward-only set makes it throw
    * ResultsException.
    */
   public boolean setBeforeFirstRow()
   {
      boolean result = false;
      try {
	 resultSet.beforeFirst();
	 result=true;
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
      return result;
   }

   public String[] getFieldNames() 
   {
      if (metaData == null)
	 return null;
      try {
	 int nr = metaData.getColumnCount();
	 String[] names = new String[nr];
	 for (int i=0; i<nr; i++) {
	    names[i] = metaData.getColumnName(i+1);
	 }
	 return names;
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   public Class[] getFieldTypes() 
   {
      if (metaData == null)
	 return null;
      try {
	 int nr = metaData.getColumnCount();
	 Class[] types = new Class[nr];
	 for (int i=0; i<nr; i++) {
	    // getColumnClassName gives each column's Java class name, which Class.forName loads; a
	    // class that cannot be loaded becomes a ResultsException with the loader's message.
	    types[i] = Class.forName(metaData.getColumnClassName(i+1));
	 }
	 return types;
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      } catch (Exception e) {
	 throw new ResultsException(e.getMessage());
      }
   }

   public int numFields() 
   {
      try {
	 return metaData.getColumnCount();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   public boolean hasField(String column) 
   {
      try {
	 // For an unknown name findColumn throws SQLException, which surfaces here as ResultsException
	 // rather than false.
	 if (resultSet.findColumn(column)>=0)
	    return true;
	 return false;
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   public Object getFieldValue(String column) 
   {
      try {
	 // Reading before the first row fails in JDBC, so the cursor first moves to row 0
	 // (absolute(1)) and stays there afterwards.
	 if (isBeforeFirstRow()
	    && numRows()>0
	    )
	    setRow(0);
	 return resultSet.getObject(column);
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   public Object getFieldValue(int column) 
   {
      try {
	 if (isBeforeFirstRow()
	    && numRows()>0
	    )
	    setRow(0);
	 return resultSet.getObject(column + 1);
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   public String getFieldName(int column) 
   {
      try {
	 return metaData.getColumnName(column + 1);
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   /**
    * updateObject changes the value in the ResultSet's current row; this class does not call
    * updateRow to send it to the database.
    */
   public void setFieldValue(String column, Object value) 
   {
      try{
	 if (isBeforeFirstRow()
	    && numRows()>0
	    )
	    setRow(0);
	 resultSet.updateObject(column, value);
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   public void setFieldValue(int column, Object value) 
   {
      try {
	 if (isBeforeFirstRow()
	    && numRows()>0
	    )
	    setRow(0);
	 resultSet.updateObject(column+1, value);
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   //Additional methods for the Level 1 interface

   public boolean previousRow() 
   {
      try {
	 return resultSet.previous();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   /**
    * Returns true even for an empty set, where JDBC afterLast has no effect.
    */
   public boolean setAfterLastRow() 
   {
      try {
	 resultSet.afterLast();
	 return true;
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   private boolean alreadyFoundNumRows = false;
   /**
    * Last count found, or -1 when the lookup threw.
    */
   private int numRows;

   public int numRows()
   {
      if ( alreadyFoundNumRows  ) 
	 return numRows;
      // The row count is read by jumping to the last row. Example: on row 2 of 5, last() gives 5,
      // then absolute(2) returns to row 2. Before the first row or after the last, getRow gives 0
      // and the ResultSet goes back to where it was.
      int currentRowNumber= -1;
      boolean wasAfterLast = false;
      numRows = -1;
      try {
	 currentRowNumber= resultSet.getRow();
	 wasAfterLast = resultSet.isAfterLast();
	 resultSet.last();
	 numRows = resultSet.getRow();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      } finally {
	 try {
	    // getRow gives 0 both before the first row and after the last, so wasAfterLast tells them
	    // apart. If getRow itself threw, currentRowNumber stays -1 and nothing is restored.
	    if (currentRowNumber > 0) {
	       resultSet.absolute(currentRowNumber);
	    } else if (wasAfterLast) {
	       resultSet.afterLast();
	    } else if (currentRowNumber == 0) {
	       resultSet.beforeFirst();
	    }
	 } catch (SQLException e) {
	    throw ResultsException.createResultsException(e);
	 }
      }
      return numRows;
   }

   /**
    * Values below -1 are ignored and leave the cursor where it was. Example: setRow(2) calls
    * absolute(3).
    */
   public void setRow(int row)
   {
      try {
	 if ( row>=0 )
	    resultSet.absolute(row + 1);
	 else if (row==-1)
	    resultSet.beforeFirst();
      } catch (SQLException e) {
	 throw ResultsException.createResultsException(e);
      }
   }

   /**
    * Column metadata is the same on every row of a ResultSet, so the row is ignored and the cursor
    * does not move.
    */
   public String[] getFieldNames(int row) 
   {
      return getFieldNames();
   }

   public Class[] getFieldTypes(int row) 
   {
      return getFieldTypes();
   }

   public boolean hasField(String field, int row) 
   {
      return hasField(field);
   }

   public int numFields(int row) 
   {
      return numFields();
   }

   /**
    * The cursor is left on that row. Example: getFieldValue("x", 0) calls absolute(1), then
    * getObject("x").
    */
   public Object getFieldValue(String field, int row) 
   {
      setRow(row);
      return getFieldValue(field);
   }

   public Object getFieldValue(int column, int row) 
   {
      setRow(row);
      return getFieldValue(column);
   }

   public String getFieldName(int column, int row) 
   {
      setRow(row);
      return getFieldName(column);
   }

   public void setFieldValue(String field, Object value, int row) 
   {
      setRow(row);
      setFieldValue(field, value);
   }

   public void setFieldValue(int column, Object value, int row) 
   {
      setRow(row);
      setFieldValue(column, value);
   }


   // debug output is disabled
   void debug(String message)
   {
   }


}
