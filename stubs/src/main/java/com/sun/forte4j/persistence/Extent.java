/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

/** All the stored instances of a class: the candidates of a Query. */
public class Extent {
    final javax.jdo.Extent extent;

    Extent(javax.jdo.Extent extent) {
        this.extent = extent;
    }
}
