/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/** Connections from a JDBC driver and URL, opened one by one or kept in a commons-dbcp2 pool. */
public class ConnectionFactoryImpl implements ConnectionFactory {
    private final String driverName;
    private final String url;
    private final String userName;
    private final String password;
    private BasicDataSource pool;

    public ConnectionFactoryImpl(String driverName, String url, String userName, String password) {
        this.driverName = driverName;
        this.url = url;
        this.userName = userName;
        this.password = password;
    }

    public ConnectionFactoryImpl(String driverName, String url, String userName, String password,
                                 int minConnections, int maxConnections) {
        this(driverName, url, userName, password);
        pool = new BasicDataSource();
        pool.setDriverClassName(driverName);
        pool.setUrl(url);
        pool.setUsername(userName);
        pool.setPassword(password);
        pool.setMinIdle(minConnections);
        pool.setMaxTotal(maxConnections);
    }

    public Connection getConnection() throws SQLException {
        if (pool != null) {
            return pool.getConnection();
        }
        try {
            Class.forName(driverName);
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + driverName, e);
        }
        return DriverManager.getConnection(url, userName, password);
    }
}
