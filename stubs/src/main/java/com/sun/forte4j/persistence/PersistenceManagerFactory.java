/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

/** Makes PersistenceManagers over the connections of a ConnectionFactory. */
public interface PersistenceManagerFactory {
    void setConnectionFactory(ConnectionFactory connectionFactory);

    PersistenceManager getPersistenceManager();
}
