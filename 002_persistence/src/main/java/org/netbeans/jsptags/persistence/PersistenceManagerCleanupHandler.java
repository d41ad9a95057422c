package org.netbeans.jsptags.persistence;

import com.sun.forte4j.persistence.PersistenceManager;

import org.netbeans.jsptags.cleanup.CleanupHandler;

/**
 * Holds the PersistenceManager that PersistenceManagerTag registers with CleanupRegistry. On
 * cleanup it ends the open transaction and then closes the manager.
 */
public class PersistenceManagerCleanupHandler implements CleanupHandler{
    PersistenceManager pm;
    String name;
    public PersistenceManagerCleanupHandler(){
    }
    public PersistenceManagerCleanupHandler(PersistenceManager pm){
        setObject(pm);
    }
    /**
     * The transaction is ended before close, so abort decides whether the work is committed or
     * rolled back.
     */
    public void cleanup(boolean abort){
        try{
            status(abort);
        }finally{
            pm.close();
        }
    }
    public Object getObject(){
        return pm;
    }
    public void setObject(Object o){
        pm = (PersistenceManager)o;
    }
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return name;
    }
    /**
     * If abort is true the transaction is rolled back, otherwise it is committed. A failed commit
     * of an open transaction is thrown to the caller; other exceptions, such as ending a
     * transaction that an earlier status already ended, are discarded.
     */
    public void status(boolean abort){
        boolean active = pm.currentTransaction().isActive();
        try{
            if(abort){
                pm.currentTransaction().rollback();
            }else{
                pm.currentTransaction().commit();
            }
        }catch(Exception e){
            if(!abort && active){
                throw e;
            }
        }
    }
}
