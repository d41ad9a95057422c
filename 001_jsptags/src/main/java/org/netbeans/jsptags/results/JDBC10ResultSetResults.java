/*
 * Adapts a forward-only JDBC ResultSet to the Results interface. hasMoreRows and nextRow share the
 * hasMoreRowsChecked flag: hasMoreRows looks ahead by actually calling ResultSet.next, and the
 * following nextRow uses up that move instead of advancing again. navigatingRowsStarted marks that
 * a row has been reached, which ends the before-first state. Field reads and writes go straight to
 * the ResultSet and swallow SQLException, giving null, false or -1; only next() raises
 * ResultsException, and the operations that need backward moves, types or bean objects always
 * throw it.
 */
package org.netbeans.jsptags.results;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBC10ResultSetResults implements Results
{
   protected ResultSet resultSet;
   protected ResultSetMetaData metaData;
   /**
    * True while hasMoreRows has advanced the ResultSet and nextRow has not yet handed that row
    * out.
    */
   protected boolean hasMoreRowsChecked = false;
   /**
    * Set once nextRow reaches a row; nothing clears it.
    */
   protected boolean navigatingRowsStarted = false;

   /**
    * Leaves both fields null, so methods that touch resultSet need setResultSet to run first.
    */
   protected JDBC10ResultSetResults()
   {
      resultSet = null;
      metaData = null;
   }

   public JDBC10ResultSetResults(java.sql.ResultSet theResultSet)
   {
      this.setResultSet(theResultSet);
   }

   public ResultSet getResultSet() 
   {
      return this.resultSet;
   }

   /**
    * A metadata failure leaves metaData null, which makes getFieldNames, numFields and
    * getFieldName return null or -1 instead of throwing.
    */
   public void setResultSet(ResultSet theResultSet) 
   {
      this.resultSet = theResultSet;
      try {
	 this.metaData = this.resultSet.getMetaData();
      } catch (SQLException e) {
	 this.metaData = null;
      }
   }

   // A JDBC 1.0 ResultSet can only move forward, so hasMoreRows()
   // advances the resultSet with next() and remembers that it did;
   // the following nextRow() then consumes that step instead of
   // calling next() again.
   public boolean hasMoreRows() 
   {
      if (hasMoreRowsChecked)
	 return true;
      hasMoreRowsChecked = this.next();
      return hasMoreRowsChecked;
   }

   /**
    * Before navigation this answers through hasMoreRows, which moves the ResultSet forward; the
    * move stays pending for the next nextRow, so no row is skipped. An empty set gives false.
    */
   public boolean isBeforeFirstRow() 
   {
      // once navigation has started we can no longer be before the first row
      if ( navigatingRowsStarted )
	 return false;
      else
	 return hasMoreRows();
   }

   public Object getResultsObject()
   {
      return this.getResultSet();
   }

   public Object getCurrentObject()
   {
      throw new ResultsException
	 (" getCurrentObject not supported for JDBC1.0 ResultSet Results");
   }

   public boolean nextRow() 
   {
      debug("JDBCResultSetResults:: nextRow()");
      if (hasMoreRowsChecked)
      {
	 hasMoreRowsChecked=false;
	 navigatingRowsStarted=true;
	 return true;
      }
      // With no pending look-ahead this advances directly; navigatingRowsStarted only ever changes
      // from false to true.
      boolean result = this.next();
      if ( ! navigatingRowsStarted )
	 navigatingRowsStarted = result;
      return result;
   }

   public boolean setBeforeFirstRow()
   {
      throw new ResultsException
	 (" setBeforeFirstRow not supported for JDBC1.0 ResultSet Results");
   }

   public String[] getFieldNames() 
   {
      if (metaData == null)
	 return null;
      try {
	 // JDBC column indexes start at 1, so array slot i holds column i+1.
	 int nr = metaData.getColumnCount();
	 String[] names = new String[nr];
	 for (int i=0; i<nr; i++) {
	    names[i] = metaData.getColumnName(i+1);
	 }
	 return names;
      } catch (SQLException e) {
	 return null;
      }
   }

   public Class[] getFieldTypes() 
   {
      throw new ResultsException
	 (" getFieldTypes not supported for JDBC1.0 ResultSet Results");
   }

   public int numFields() 
   {
      int result = -1;
      if (metaData == null)
	 return result;
      try {
	 result = metaData.getColumnCount();
      } catch (SQLException e) {
      }
      return result;
   }

   public boolean hasField(String column) 
   {
      boolean result = false;
      try {
	 // JDBC findColumn throws SQLException for a name the set lacks, and that is caught here, so
	 // an unknown column reads as false.
	 if (resultSet.findColumn(column)>=0)
	    result= true;
      } catch (SQLException e) {
      }
      return result;
   }

   public Object getFieldValue(String column) 
   {
      Object result = null;
      try {
	 result = resultSet.getObject(column);
      } catch (SQLException e) {
      }
      return result;
   }

   /**
    * Column numbers here are zero-based and shifted to JDBC's one-based index: column 0 reads JDBC
    * column 1.
    */
   public Object getFieldValue(int column) 
   {
      Object result = null;
      try {
	 result = resultSet.getObject(column + 1);
      } catch (SQLException e) {
      }
      return result;
   }

   public String getFieldName(int column) 
   {
      String result = null;
      if (metaData == null)
	 return result;
      try {
	 result = metaData.getColumnName(column + 1);
      } catch (SQLException e) {
      }
      return result;
   }

   public void setFieldValue(String column, Object value) 
   {
      // A failed update leaves the row unchanged and gives no sign to the caller.
      try{
	 resultSet.updateObject(column, value);
      } catch (SQLException e) {
      }
   }

   public void setFieldValue(int column, Object value) 
   {
      try{
	 resultSet.updateObject(column+1, value);
      } catch (SQLException e) {
      }
   }

   //Extra method not part of the Results interface
   public boolean next() 
   {
      boolean result = false;
      try {
	 result=resultSet.next();
      } catch (SQLException e) {
	 // Unlike the field methods, a failed move is raised, carrying the chained SQL messages.
	 throw ResultsException.createResultsException(e);
      }
      return result;
   }

   // debug output is disabled
   void debug(String message)
   {
   }
}
