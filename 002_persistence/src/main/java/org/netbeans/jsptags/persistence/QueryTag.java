package org.netbeans.jsptags.persistence;

import com.sun.forte4j.persistence.JDOException;
import com.sun.forte4j.persistence.PersistenceManager;
import com.sun.forte4j.persistence.Query;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.netbeans.jsptags.util.JasperException;

/**
   This is the JDO Query tag. It executes a query with a
   PersistenceManager found in scope and stores the results.
*/
public class QueryTag extends BodyTagSupport 
{
    //tag attributes
    private String id;
    private String className;
    private String filter;
    private String resultsId;
    private String variables;
    private String persistenceManager;
    private String imports;
    private String persistenceManagerScope;
    private String resultsScope;
    private String declareParameters;
    private String parameters;
    private String ordering;

    //derived variables
    PersistenceManager pm=null;

    /**
     * Both scopes default to session. Every other attribute is null until it is set.
     */
    public QueryTag(){
        persistenceManagerScope = new String("session");
        resultsScope = new String("session");
    }

    void debug(String s){
        if(PersistenceManagerTag.debug)System.out.println("JDOQueryTag::"+s);
    }
    void debug(Exception t){
        if(PersistenceManagerTag.debug)t.printStackTrace();
    }
    /**
       This method creates a JasperException with appropriate message.
       
      @return JasperException A jasper exception which has all information about
                            cause of the original exception included in message.
    **/
    JspException createJasperException(Exception exc, String exceptionMessage){
        return new JasperException(exc,
                                   "Exception or error occurred while processing the JDO Query tag : ( id = "+
                                   getId()+") : "+
                                   "Check the usage and parameter values for this tag. "+
                                   "Error message : "+exceptionMessage);
    }
    JspException createJasperException(Exception exc){
        return createJasperException(exc,PersistenceManagerTag.getExceptionMessage(exc));
    }

    /**
     * Fails if any page-scope attribute already exists under this tag's id.
     */
    void verifyId()
        throws JspException
    {
        if(pageContext.getAttribute(getId(),PageContext.PAGE_SCOPE)!=null){
            throw new JasperException("JDO Query Tag with the same Id : "+
                                      getId()+"already exists on this page");
        }
    }
    /**
     * declareParameters and parameters must be given together or both left out. A null or blank
     * value counts as left out. For example, declareParameters without parameters throws.
     */
    void verifyAttrParameters()
        throws JspException
    {
        String errMsg = "Attribute declareParameters is required when attribute parameters is specified";
        // True when at least one of the two is blank. The inner branches throw unless both are
        // blank.
        if((declareParameters==null || declareParameters.trim().length() <= 0)||
           (parameters==null || parameters.trim().length() <= 0)){
            if((declareParameters == null || declareParameters.trim().length()<=0)&&
               (parameters==null || parameters.trim().length()<=0)){
                //ok
            }else if((declareParameters != null && declareParameters.trim().length()>0)&&
                     (parameters==null || parameters.trim().length() <= 0 )){
                throw new JasperException(errMsg);
            }else if((parameters!=null && parameters.trim().length()>0)&&
                     (declareParameters==null || declareParameters.trim().length()<=0)){
                throw new JasperException(errMsg);
            }
        }
    }

    void verifyRequiredAttrs()
        throws JspException
    {
        verifyAttrParameters();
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
     * The parameters attribute names a page-scope attribute, which is what single-argument
     * getAttribute reads. A missing value throws before the query runs.
     */
    Collection executeQuery(Query query)
        throws JspException
    {
        Object params = null;
        Collection results = null;
        boolean oneParam = false;
        if(declareParameters!=null && parameters!=null && parameters.trim().length()>0){
            oneParam = true;
            query.declareParameters(getDeclareParameters());
            params = pageContext.getAttribute(getParameters());
            if(params==null){
                throw new JasperException("Unable to find JDO "+
                                          "Query Parameters in PageContext with "+
                                          "attribute parameters = "+getParameters());
            }
        }
        try{
            if(!oneParam){
                debug("Executing JDO Query with No Parameters ");
                results = (Collection)query.execute();
            }else if(params instanceof Map){
                debug("Executing JDO Query with Map ");
                results = (Collection)query.executeWithMap((Map)params);
            }else if(params.getClass().isArray()){
                debug("Executing JDO Query with Object Array ");
                results = (Collection)query.executeWithArray((Object[])params);
            }else{
                debug("Executing JDO Query with Object ");
                results = (Collection)query.execute(params);
            }
        }catch(JDOException jdoe){
            throw new JasperException(jdoe,jdoe.toString());
        }
        return results;
    }

    /**
     * Order: validate attributes, find the manager, build the query, execute it, store the
     * results. The results exist before the body is evaluated, so the body can read them.
     */
    public void otherDoStartTagOperations()
        throws JspException
    {
        try{
            debug("Executing JDO Query...");
            verifyId();
            verifyRequiredAttrs();
            // A null or empty scope passes these checks, but getScopeId then rejects it. In
            // practice a scope value is required.
            verifyScope(persistenceManagerScope,"persistenceManagerScope");
            verifyScope(resultsScope,"resultsScope");
         
            // Expects the PersistenceManagerCleanupHandler that PersistenceManagerTag registers
            // under its id. Any other object under that name fails the cast.
            PersistenceManagerCleanupHandler pmch = 
                (PersistenceManagerCleanupHandler)
                pageContext.getAttribute(getPersistenceManager(),
                                         getScopeId(getPersistenceManagerScope()));
            pm = null;
            if(pmch!=null){
                pm = (PersistenceManager)pmch.getObject();
            }
            if(pm==null){
                throw new JasperException("PersistenceManager is not found with attribute value = "+getPersistenceManager());
            }
            Query query = pm.newQuery();
            Class candidateClass = null;
            try{
                // Any lookup failure, including a null className, is rethrown with the exception's
                // type name in the message.
                candidateClass = Class.forName(getClassName());
            }catch(Exception e){
                debug(e);
                throw new JasperException(e,e.getClass().getName()+" : "+
                    e.getMessage());
            }
            query.setClass(candidateClass);
            query.declareImports(getImports());
            query.declareVariables(getVariables());
            query.setFilter(getFilter());
            query.setOrdering(getOrdering());
            //candidates are the extent of the class, without subclasses
            query.setCandidates(pm.getExtent(candidateClass, false));
            Collection results = executeQuery(query);
            // setAttribute replaces any earlier results stored under resultsId in that scope.
            pageContext.setAttribute(getResultsId(),
                                     results,
                                     getScopeId(getResultsScope()));
        }catch(Exception e){
            // Wraps every failure, including the JasperExceptions above, with the tag id in the
            // message.
            throw createJasperException(e);
        }
    }

    public void otherDoEndTagOperations()
    {
    }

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

    //error message if invalid.
    void verifyScope(String s,String prop)
        throws JspException
    {
        try{
            verifyScope(s);
        }catch(JspException e){
            throw new JspException("Specified scope for "+prop+
                                   " is not valid: "+s);
        }
    }
    //throw exc if invalid
    void verifyScope(String s)
        throws JspException
    {
        // Null or empty is accepted here. There is no default for it in this class.
        if(s == null || s.length()==0){
            return;
        }else if(s.equals("application") ||
                 s.equals("session") ||
                 s.equals("page") ||
                 s.equals("request") ){            
            //perfect
        }else{
            throw new JspException("Specified scope is not valid: "+s);
        }
    }
    /**
     * Names must match exactly and are case-sensitive. Anything else throws JasperException. A
     * null argument throws NullPointerException.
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
            throw new JasperException("Invalid scope: "+scopeS);
        }
    }

    /**
       A unique id associated with the Query. No other attribute with
       this id may exist in the page scope.

      @return The id
    **/
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    /**
       The name of the candidate class of the Query.

      @return The className
    **/
    public String getClassName() {
        return className;
    }
    public void setClassName(String className) {
        this.className = className;
    }
    /**
       The filter of the Query.

      @return The filter
    **/
    public String getFilter() {
        return filter;
    }
    public void setFilter(String filter) {
        this.filter = filter;
    }
    /**
       A unique id associated with the query result. The pageContext
       attribute <code>resultsId</code> is associated with the results
       of the query and stored in the scope named by
       <code>resultsScope</code>.

      @return The results id
    **/
    public String getResultsId() {
        return resultsId;
    }
    public void setResultsId(String resultsId) {
        this.resultsId = resultsId;
    }
    /**
       Variables declared using syntax for JDO Query

      @return The variables
    **/
    public String getVariables() {
        return variables;
    }
    public void setVariables(String variables) {
        this.variables = variables;
    }
    /**
       The PersistenceManager id that will be used to execute the query.
       The PersistenceManager object is retrieved from pageContext
       from the scope named by <code>persistenceManagerScope</code>.

      @return The persistenceManager id
    **/
    public String getPersistenceManager() {
        return persistenceManager;
    }
    public void setPersistenceManager(String persistenceManager) {
        this.persistenceManager = persistenceManager;
    }
    /**
       The imports declared for the Query.

      @return The imports
    **/
    public String getImports() {
        return imports;
    }
    public void setImports(String imports) {
        this.imports = imports;
    }
    /**
       The scope of the PersistenceManager object.
       Default: session
       Valid values: page, request, session, application

      @return The PersistenceManager scope
    **/
    public String getPersistenceManagerScope() {
        return persistenceManagerScope;
    }
    public void setPersistenceManagerScope(String persistenceManagerScope) {
        this.persistenceManagerScope = persistenceManagerScope;
    }
    /**
       The results scope.
       Default : session
       Valid values : page, request, session, application

      @return The result scope
    **/
    public String getResultsScope() {
        return resultsScope;
    }
    public void setResultsScope(String resultsScope) {
        this.resultsScope = resultsScope;
    }
    /**
       The parameters declared.

      @return The parameters declared
    **/
    public String getDeclareParameters() {
        return declareParameters;
    }
    public void setDeclareParameters(String declareParameters) {
        this.declareParameters = declareParameters;
    }
    /**
       The parameters passed to the Query.
       The pageContext attribute is first retrieved. Then the Query is
       executed using the pageContext attribute as parameters.
       The pageContext attribute can be a Map, an Object[] or any other Object.

      @return The parameters passed to the Query
    **/
    public String getParameters() {
        return parameters;
    }
    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
    /**
       The ordering of the Query results.

      @return The ordering of the object
    **/
    public String getOrdering() {
        return ordering;
    }
    public void setOrdering(String ordering) {
        this.ordering = ordering;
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
}
