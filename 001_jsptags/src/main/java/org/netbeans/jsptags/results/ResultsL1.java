package org.netbeans.jsptags.results;

//ResultsL1 must support navigation forward *and* backward.
public interface ResultsL1 extends Results {
    /**
     * Going to after the last row and then calling previousRow lets callers walk the rows
     * backwards.
     */
    public boolean setAfterLastRow();
    public boolean previousRow();
}
