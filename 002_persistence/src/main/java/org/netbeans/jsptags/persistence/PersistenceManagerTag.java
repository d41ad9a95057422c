package org.netbeans.jsptags.persistence;

import com.sun.forte4j.persistence.ConnectionFactory;
import com.sun.forte4j.persistence.PersistenceManager;
import com.sun.forte4j.persistence.PersistenceManagerFactory;
import com.sun.forte4j.persistence.PersistenceManagerFactoryImpl;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.netbeans.jsptags.cleanup.CleanupRegistry;
import org.netbeans.jsptags.util.JasperException;

/**
    This is the JDO PersistenceManager tag. It provides a JDO
    PersistenceManager with an open transaction in the given scope.
**/
public class PersistenceManagerTag extends BodyTagSupport 
{
    //tag attributes
    private String id;
    private String driverName;
    private String connectionURL;
    private String connectionUserName;
    private String connectionPassword;
    private String scope;
    private String connection;
    private String connectionScope;
    private String status;

    //derived variables
    public static boolean debug = false;
    private PersistenceManagerCleanupHandler pmch=null;
    private PersistenceManager pm=null;
    private PersistenceManagerFactory pmf=null;
    private ConnectionFactory connFact = null;
    private Object connObj=null;

    /**
     * Defaults: scope is session and connectionScope is application. Other attributes start as
     * empty strings, so an unset connection gives the factory key "PersistenceManagerFactoryId".
     */
    public PersistenceManagerTag(){
        id = new String();
        driverName = new String();
        connectionURL = new String();
        connectionUserName = new String();
        connectionPassword = new String();
        scope = new String("session");
        connection = new String();
        connectionScope = new String("application");
        status = new String();
    }

    public boolean shouldEvaluateRestOfPageAfterEndTag(){
        return true;
    }

    public boolean theBodyShouldBeEvaluated(){
        return true;
    }

    public boolean theBodyShouldBeEvaluatedAgain(){
        return false;
    }

    /**
     * Either reuses the handler stored under id or builds a new PersistenceManager from the
     * connection source and begins its transaction. It then applies any status value.
     */
    public void otherDoStartTagOperations()
        throws JspException
    {
        String factoryId;
        PersistenceManagerFactory factory;
        int scopeId=PageContext.APPLICATION_SCOPE;
        try{
            //get PersistenceManager from scope if it exists.
            debug("otherDoStartTagOperations" );
            // Must run before getScopeId(). It replaces a null or empty scope with "session", and
            // getScopeId would reject an empty string.
            verifyScope();
            // A handler already stored under id means an earlier tag or request created the
            // manager. That manager and its current transaction are reused as they are.
            pmch = ((PersistenceManagerCleanupHandler)
                     pageContext.getAttribute(id,getScopeId()));
            if(pmch==null){
                // One factory per connection id. For example, connection "db" gives the key
                // "dbPersistenceManagerFactoryId".
                factoryId = connection+"PersistenceManagerFactoryId";
                debug("trying to create new PersistenceManager");
                // Create a new PersistenceManager based on connection object
                if(!"".equals(connectionScope)){
                    debug("looking for "+connection+
                          " in scope "+connectionScope);
                    connObj = pageContext.getAttribute(connection,
                                                       getScopeId(connectionScope));
                    // An invalid connectionScope makes getScopeId throw. The outer catch wraps
                    // that exception.
                    scopeId = getScopeId(connectionScope);
                }else{ 
                    debug("looking for "+connection+" in any scope ");
                    connObj = pageContext.findAttribute(connection) ;
                    if(connObj!=null){
                        scopeId = pageContext.getAttributesScope(connection);
                    }
                }
                if(connObj == null){
                    throw new JasperException("Connection not found with "+
                                              "Connection id : "+connection+
                                              " Connection scope :"+connectionScope);
                }
     
                if(!(connObj instanceof ConnectionFactory)){
                    throw new JasperException("Connection source with "+
                                              "Connection id : "+connection+
                                              " is not a JDO Connection Factory: "+
                                              connObj.getClass());
                }
                // Reuse the PersistenceManagerFactory stored for this
                // connection, or create and store a new one
                factory = (PersistenceManagerFactory)
                    pageContext.getAttribute(factoryId,scopeId);
                if(factory==null){
                    debug(" Creating and registering the Persistence Manager Factory in pageContext");
                    factory = new PersistenceManagerFactoryImpl();
                    factory.setConnectionFactory((ConnectionFactory)connObj);
                    pageContext.setAttribute(factoryId,factory,scopeId);
                }else{
                    debug("Got the Persistence Manager Factory from pageContext");
                }
                pm = factory.getPersistenceManager();

                // The transaction is begun here and ended only through the handler's status or
                // cleanup.
                pm.currentTransaction().begin();
                pmch = new PersistenceManagerCleanupHandler(pm);
                // Registered under id in the PersistenceManager scope. This is the attribute that
                // the lookup above and QueryTag's persistenceManager attribute read.
                CleanupRegistry.register(pageContext,
                                         pmch,
                                         id,getScopeId());
                debug("Got New Persistance Manager ");
            }else{
                debug("Got the old PersistenceManager from scope");
            }
            // Applies to both new and reused managers. "ok" commits and "error" rolls back,
            // matched case-sensitively. A blank value does nothing, and any other value throws.
            if(getStatus()!=null && getStatus().trim().length() > 0){
                if(getStatus().equals("ok")){
                    pmch.status(false);
                }else if(getStatus().equals("error")){
                    pmch.status(true);
                }else{
                    throw new JasperException("Incorrect status value: "+
                                              getStatus());
                }
            }
        }catch(Exception e){
            // Every exception, including the JasperExceptions thrown above, is wrapped again with
            // the tag id in the message.
            throw createJasperException(e);
        }
    }

    public void otherDoEndTagOperations(){
    }

    /**
     * The body is buffered. doAfterBody copies it to the enclosing writer.
     */
    public int doStartTag()
        throws JspException
    {
        otherDoStartTagOperations();

        if(theBodyShouldBeEvaluated()){
            return BodyTag.EVAL_BODY_BUFFERED;
        }
        else{
            return Tag.SKIP_BODY;
        }
    }

    public int doEndTag()
        throws JspException
    {
        otherDoEndTagOperations();

        if(shouldEvaluateRestOfPageAfterEndTag()){
            return Tag.EVAL_PAGE;
        }
        else{
            return Tag.SKIP_PAGE;
        }
    }

    /**
     * Runs once per tag, because theBodyShouldBeEvaluatedAgain always returns false.
     */
    public int doAfterBody()
        throws JspException
    {
        try{
            writeTagBody(getPreviousOut(),getBodyContent());
        }catch(Exception e){
            throw createJasperException(e);
        }

        if(theBodyShouldBeEvaluatedAgain()){
            return BodyTag.EVAL_BODY_BUFFERED;
        }
        else{
            return BodyTag.SKIP_BODY;
        }
    }

    //verify scope is a valid value, default to session if unset
    void verifyScope()
        throws JspException
    {
        // A null or empty scope is replaced in the field itself, so later getScope() calls see
        // "session".
        if(scope == null || scope.length()==0){
            scope = "session";
        }else if(scope.equals("application") ||
                 scope.equals("session") ||
                 scope.equals("page") ||
                 scope.equals("request") ){            
            //perfect
        }else{
            throw new JasperException("Specified PersistenceManager scope is not valid: "+scope);
        }
    }

    int getScopeId()
        throws JspException
    {
        return getScopeId(getScope());
    }

    /**
     * Names must match exactly and are case-sensitive. Anything else throws JspException. A null
     * argument throws NullPointerException.
     */
    int getScopeId(String scopeS)
        throws JspException
    {
        if(scopeS.equals("application")){
            return PageContext.APPLICATION_SCOPE;
        }else if(scopeS.equals("session")){
            return PageContext.SESSION_SCOPE;
        }else if(scopeS.equals("request")){
            return PageContext.REQUEST_SCOPE;
        }else if(scopeS.equals("page")){
            return PageContext.PAGE_SCOPE;
        }else{
            throw new JspException("Invalid scope: "+scopeS);
        }
    }

    /**
       A unique id associated with the PersistenceManager. The
       PersistenceManager is registered under <code>id</code> in the
       scope named by the <code>scope</code> attribute.

      @return The id
    **/
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
       The driverName of JDBC Driver

      @return The driverName
    **/
    public String getDriverName() {
        return driverName;
    }
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
       The connectionURL of JDBC Driver

      @return The connectionURL
    **/
    public String getConnectionURL() {
        return connectionURL;
    }
    public void setConnectionURL(String connectionURL) {
        this.connectionURL = connectionURL;
    }

    /**
       The connectionUserName of JDBC Driver

      @return The connectionUserName
    **/
    public String getConnectionUserName() {
        return connectionUserName;
    }
    public void setConnectionUserName(String connectionUserName) {
        this.connectionUserName = connectionUserName;
    }

    /**
       The connectionPassword of JDBC Driver

      @return The connectionPassword
    **/
    public String getConnectionPassword() {
        return connectionPassword;
    }
    public void setConnectionPassword(String connectionPassword) {
        this.connectionPassword = connectionPassword;
    }

    /**
       The scope for the PersistenceManager attribute.
       Valid values:  page, request, session, application.
       Default: session
    
      @return The scope
    **/
    public String getScope() {
        return scope;
    }
    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
       Id of the JDO ConnectionFactory that will be used to create the
       PersistenceManager.

      @return The JDO factory id
    **/
    public String getConnection() {
        return connection;
    }
    public void setConnection(String connection) {
        this.connection = connection;
    }

    /**
       Scope of the JDO factory that will be used to create PersistenceManager.
       If empty, all scopes are searched.

      @return The scope of JDO factory
    **/
    public String getConnectionScope() {
        return connectionScope;
    }
    public void setConnectionScope(String connectionScope) {
        this.connectionScope = connectionScope;
    }

    /**
       Status of the PersistenceManager. 
       If value is 'ok' open transaction will be committed. 
       If value is 'error' open transaction will be aborted. 

      @return The status of the PersistenceManager
    **/
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Copies the buffered body to the enclosing writer, then clears the buffer so the same content
     * is not written twice.
     */
    public void writeTagBody(JspWriter out, BodyContent body)
        throws java.io.IOException
    {
        body.writeOut(out); 
        body.clearBody();
    }

    void debug(String s){
        if(debug)System.out.println("PersistenceManagerTag::"+s);
    }
    void debug(Throwable t){
        if(debug)t.printStackTrace();
    }
    /**
       This method creates a JasperException with appropriate message.
       
      @return JasperException A jasper exception which has all information about
                            cause of the original exception included in message.
    **/
    JspException createJasperException(Exception exc, String exceptionMessage){
        // The message includes the tag id so the failing tag can be found on the page.
        return new JasperException(exc,
                                   "Exception or error occurred while processing the PersistenceManager tag : ( id = "+
                                   getId()+") : "+
                                   "Check the usage and parameter values for this tag. "+
                                   "Error message : "+exceptionMessage);
    }
    JspException createJasperException(Exception exc){
        return createJasperException(exc,getExceptionMessage(exc));
    }
    /**
       Returns the message of the exception. For a SQLException the
       messages of all chained exceptions are included, one per line.
    **/
    public static String getExceptionMessage(Exception e){
        if(e instanceof SQLException){
            StringBuffer msg = new StringBuffer();
            msg.append("SQL exception : ");
            SQLException sexc = (SQLException)e;
            while(sexc!=null){
                msg.append(sexc.getMessage()+"\n");
                sexc = sexc.getNextException();
            }
            return msg.toString();
        }        
        return e.getMessage();
    }    
}
