package org.netbeans.jsptags.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
   Makes connection sources (objects that a page keeps in a scope) and takes JDBC connections
   from them.
**/
public interface ConnectionHandler
{
    public Object createConnectionSource(String driverName,
                                         String connectionURL,
                                         String userName,
                                         String password);

    /**
     * A source that keeps between minConnections and maxConnections open connections.
     */
    public Object createConnectionSource(String driverName,
                                         String connectionURL,
                                         String userName,
                                         String password,
                                         int minConnections,
                                         int maxConnections);

    public Connection getConnection(Object connectionSource)
        throws SQLException;
}
