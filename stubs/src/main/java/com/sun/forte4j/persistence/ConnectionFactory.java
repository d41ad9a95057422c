/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/** A source of JDBC connections for a PersistenceManagerFactory. */
public interface ConnectionFactory {
    Connection getConnection() throws SQLException;
}
