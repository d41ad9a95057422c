/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

/** Unchecked: the failure of a JDO operation. */
public class JDOException extends RuntimeException {
    public JDOException(String message, Throwable cause) {
        super(message, cause);
    }
}
