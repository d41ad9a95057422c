/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

/** The transaction of a PersistenceManager. */
public class Transaction {
    private final javax.jdo.Transaction transaction;

    Transaction(javax.jdo.Transaction transaction) {
        this.transaction = transaction;
    }

    public void begin() {
        transaction.begin();
    }

    public void commit() {
        transaction.commit();
    }

    public void rollback() {
        transaction.rollback();
    }

    public boolean isActive() {
        return transaction.isActive();
    }
}
