package org.netbeans.jsptags.results;

/*
 * An interface for result sets.
 * A result set is similar to JDBC's ResultSet interface.
 */
public interface Results 
{
   public boolean hasMoreRows();
   public boolean isBeforeFirstRow();
   public Object getResultsObject();
   public Object getCurrentObject();

   // datastream methods
   public boolean nextRow();
   public boolean setBeforeFirstRow();
   // field methods
   public boolean hasField(String field);
   public Object getFieldValue(String field);
   public void setFieldValue(String field, Object value);
   public String[] getFieldNames();
   public int numFields();

   /**
    * Column indices in this interface are 0-based. The JDBC implementations add 1 before calling
    * JDBC.
    */
   public String getFieldName(int column);
   public Object getFieldValue(int column);
   public void setFieldValue(int column, Object value);

   /**
    * Level numbers matching Results, ResultsL1 and ResultsL2, plus JDBC_RESULTSET and UNKNOWN.
    */
   public static final int RESULTS_L0 = 0;
   public static final int RESULTS_L1 = 1;
   public static final int RESULTS_L2 = 2;
   public static final int JDBC_RESULTSET = 3;
   public static final int UNKNOWN = -1;


}
