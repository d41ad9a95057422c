package org.netbeans.jsptags.cleanup;

/**
 * An object kept in a scope that must be cleaned up when that scope ends. CleanupRegistry
 * stores it under its name and calls cleanup once.
 */
public interface CleanupHandler
{
    /**
     * @param abort true when the request that ends the scope ended in an error
     */
    public void cleanup(boolean abort);

    public Object getObject();
    public void setObject(Object o);

    public String getName();
    public void setName(String name);
}
