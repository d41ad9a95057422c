/*
 * Adapts a JDO ConnectionFactoryImpl to the ConnectionHandler interface. Both
 * createConnectionSource methods build a factory, either plain or with min and max pool sizes, and
 * return it as an Object. getConnection later casts that Object back to ConnectionFactory to get a
 * JDBC Connection.
 */
package org.netbeans.jsptags.persistence;

import com.sun.forte4j.persistence.ConnectionFactory;
import com.sun.forte4j.persistence.ConnectionFactoryImpl;

import java.sql.Connection;
import java.sql.SQLException;

import org.netbeans.jsptags.db.ConnectionHandler;

/**
   ConnectionHandler that uses a JDO ConnectionFactory as the connection source.
**/
public class PersistenceConnectionHandler
    implements ConnectionHandler
{
    public Object createConnectionSource(String driverName,
                                      String connectionURL,
                                      String userName,
                                      String password){
        debug("creating ConnectionFactory");
        return new ConnectionFactoryImpl(driverName,connectionURL,
                                           userName,password);
    }

    public Object createConnectionSource(String driverName, 
                                      String connectionURL, 
                                      String userName, 
                                      String password,
                                      int minConnections,
                                      int maxConnections){
        debug("creating Pooled ConnectionFactory");
        // minConnections and maxConnections go to the factory unchanged, with no range check here.
        return new ConnectionFactoryImpl(driverName,connectionURL,
                                         userName,password,
                                         minConnections,maxConnections);
    }

    public Connection getConnection(Object connectionSource)
        throws SQLException
    {
        try{
            // Any source not made by createConnectionSource fails this cast, and the resulting
            // exception becomes an SQLException below.
            return ((ConnectionFactory)connectionSource).getConnection();
        }catch(Exception e){
            // Only the caught exception's message carries over, not its type or stack trace.
            throw new SQLException(e.getMessage());
        }
    }

    void debug(String s){
        // Uses the shared static flag on PersistenceManagerTag, so one switch controls debug
        // output in both classes.
        if(PersistenceManagerTag.debug)System.out.println(s);
    }
}
