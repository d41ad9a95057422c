/*
 * Unchecked exception; createResultsException joins the messages of an SQLException and each
 * chained next exception into one message, one per line.
 */
package org.netbeans.jsptags.results;

import java.sql.SQLException;

public class ResultsException extends RuntimeException 
{
   public ResultsException(String message) 
   {
      super(message);
   }

   public static ResultsException createResultsException(SQLException theSqlException) 
   {
      StringBuffer buf = new StringBuffer();
      SQLException e = theSqlException;
      while (e != null) {
	 buf.append( e.getMessage() + "\n" );
	 e = e.getNextException();
      }
      return new ResultsException( buf.toString() );
   }
}
