/*
 * Stand-in for the JDO library com.sun.forte4j.persistence, which no package registry serves.
 * Only the members that the persistence tags call; the work is handed on to DataNucleus
 * (javax.jdo).
 */
package com.sun.forte4j.persistence;

import java.util.Map;
import java.util.function.Supplier;

/** A JDOQL query; its executions throw JDOException when JDO fails. */
public class Query {
    private final javax.jdo.Query query;

    Query(javax.jdo.Query query) {
        this.query = query;
    }

    public void setClass(Class candidateClass) {
        query.setClass(candidateClass);
    }

    public void setCandidates(Extent candidates) {
        query.setCandidates(candidates.extent);
    }

    public void declareImports(String imports) {
        query.declareImports(imports);
    }

    public void declareVariables(String variables) {
        query.declareVariables(variables);
    }

    public void declareParameters(String parameters) {
        query.declareParameters(parameters);
    }

    public void setFilter(String filter) {
        query.setFilter(filter);
    }

    public void setOrdering(String ordering) {
        query.setOrdering(ordering);
    }

    public Object execute() {
        return run(() -> query.execute());
    }

    public Object execute(Object parameter) {
        return run(() -> query.execute(parameter));
    }

    public Object executeWithMap(Map parameters) {
        return run(() -> query.executeWithMap(parameters));
    }

    public Object executeWithArray(Object[] parameters) {
        return run(() -> query.executeWithArray(parameters));
    }

    private Object run(Supplier<Object> execution) {
        try {
            return execution.get();
        } catch (javax.jdo.JDOException e) {
            throw new JDOException(e.getMessage(), e);
        }
    }
}
