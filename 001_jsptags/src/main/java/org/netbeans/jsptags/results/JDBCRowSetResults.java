/*
 * Wraps a RowSet with the scrollable ResultSet adapter while keeping a typed rowSet reference;
 * after setRowSet both fields point at the same object.
 */
package org.netbeans.jsptags.results;

import javax.sql.RowSet;

public class JDBCRowSetResults 
   extends JDBCResultSetResults
{

   protected RowSet rowSet;

   public JDBCRowSetResults(javax.sql.RowSet theRowSet)
   {
      this.setRowSet(theRowSet);
   }

   public RowSet getRowSet() 
   {
      return this.rowSet;
   }

   public void setRowSet(RowSet theRowSet) 
   {
      this.rowSet = theRowSet;
      setResultSet(theRowSet); // RowSet subclass of ResultSet
   }

   // debug output is disabled
   void debug(String message)
   {
   }

}
