/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

/** The persistence manager of one unit of work. */
public class PersistenceManager {
    private final javax.jdo.PersistenceManager pm;

    PersistenceManager(javax.jdo.PersistenceManager pm) {
        this.pm = pm;
    }

    public Transaction currentTransaction() {
        return new Transaction(pm.currentTransaction());
    }

    public Query newQuery() {
        return new Query(pm.newQuery());
    }

    public Extent getExtent(Class persistenceCapableClass, boolean subclasses) {
        return new Extent(pm.getExtent(persistenceCapableClass, subclasses));
    }

    public void close() {
        pm.close();
    }
}
