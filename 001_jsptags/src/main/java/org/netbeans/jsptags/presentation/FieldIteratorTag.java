package org.netbeans.jsptags.presentation;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.netbeans.jsptags.results.Results;
import org.netbeans.jsptags.results.ResultsException;
import org.netbeans.jsptags.results.ResultsL1;
import org.netbeans.jsptags.results.ResultsL2;

/** FieldIterator tag

 Iterates through Fields and calls its body tags for each field.
 */
public class FieldIteratorTag extends BodyTagSupport {

    /** resultsID will either be either the name of an attribute to find results in,
     *  or it will be the name of a Request parameter that contains the name of the attribute to find results
     */
    private String resultsID = null;
    /** scope in which the results are looked up */
    private String resultsScope = null;

    /* nextN means iterate over the next N columns */
    private String type = null;
    private String n = null;
    private String start = null;
    private String direction = null;
    private String dsscope = null;

    private String indexVar = null;
    private String iterationsVar = null;
    private String currentObjectVar = null;
    private String resultsObjectVar = null;

    /**
     * Column metadata cached for a ResultSet; filled by getNumFields.
     */
    ResultSetMetaData metaData = null;
    private IteratorTag iterator = null;
    private Object resultsObj = null;
    private int resultsType = Results.UNKNOWN;

    /** will be set to one of TYPE_ALL, TYPE_NEXT_N, TYPE_RANGE */
    private int typeInt = 0;   /*0 = all, 1 = next N, 2 = range (not implemented)*/

    private int range_counter = 0;
    private int range_start = 0;
    private int range_endpoint = 0;

    private int iterations = 0;
    private int currentFieldNum = 0;

    private int directionEnum = 0; /*0=forward, 1=backward*/
    public static final int FORWARD = 0;
    public static final int REVERSE = 1;

    public final static int TYPE_ALL = 0;
    public final static int TYPE_NEXT_N = 1;
    public final static int TYPE_RANGE = 2;

    /**
     * Stays -1 until setN parses a value.
     */
    int nInt = -1;
    int startInt = 0;

    /** Return true if you wish the rest of the JSP page (after body)
     *  to be evaluated.  Default is to return true. */
    public boolean shouldEvaluateRestOfPageAfterEndTag () {
        return true;
    }

    /** Determines whether the body should be evaluated
     *  now that the tag has been set up and initialized.
     *  Returns true while the current field index lies inside the fields of the results.
     */
    public boolean theBodyShouldBeEvaluated() throws JspException{
        try {
            boolean shouldContinue=false;

            // With no usable field count getNumFields returns -1, so forward 0 < -1 fails and
            // reverse without a start begins at -2; either way the body is skipped.
            if(directionEnum == FORWARD) {
                shouldContinue = (currentFieldNum < getNumFields() );
            } else {
                shouldContinue = currentFieldNum >= 0 && currentFieldNum < getNumFields();
            }
            setScriptingVariables();
            return shouldContinue;

        } catch (Exception e) {
            debug(e);
            throw new JspException("error processing a Field Iterator tag ---"+e);
        }
    }

    /** Moves to the next field (depending on type and direction)
     *  and returns true if the body should be evaluated again.
     */
    public boolean theBodyShouldBeEvaluatedAgain() throws JspException{
        try {
            boolean shouldContinue = false;
             // Stops after the last field going forward, or after field 0 going back; iterations
             // counts the passes already made.
             if(typeInt==TYPE_ALL) {
                iterations++;
                if(directionEnum == FORWARD) {
                    /* set current field index to the next one if it exists */
                    if( (currentFieldNum+1) < getNumFields()) {
                        shouldContinue = true;
                        currentFieldNum++;
                    } else {
                        shouldContinue = false;
                    }
                } else {
                   /* set current field index to the previous one if it exists */
                    if( (currentFieldNum-1) >= 0) {
                        shouldContinue = true;
                        currentFieldNum--;
                    } else {
                        shouldContinue = false;
                    }
                }
            } else if(typeInt==TYPE_NEXT_N) {
                iterations++;
                // The body has already run for the current field when this is tested, so it runs
                // at most N times: with N=3 from field 0 it covers fields 0, 1 and 2. With N at -1
                // or 0 the test is true at once and the body runs only once.
                if( directionEnum == FORWARD &&
                    (  (currentFieldNum+1 >= getNumFields() ) ||
                       (iterations >= getNAsInt())) ){
                    shouldContinue = false;

                } else if (directionEnum == REVERSE &&
                           ( (currentFieldNum-1 < 0) ||
                             (iterations >= getNAsInt()))) {
                    shouldContinue = false;

                } else {
                    shouldContinue = true;
                    currentFieldNum+=(directionEnum == FORWARD) ? 1 : -1;
                }
            }
            // Published even when stopping, so after the loop the index shows the last field
            // visited.
            setScriptingVariables();
            return shouldContinue;

        } catch (Exception e) {
            throw new JspException("error in FieldIteratorTag: "+e);
        }
    }

    /** Override this method to add special behaviour during the doStartTag method.
     *  this is called after part common operations are done
     *  but before the body is evaluated
     */
    public void otherDoStartTagOperations() throws JspException {
        // The cached metadata belongs to the results of an earlier use of this tag instance.
        metaData = null;
        findResults();
        findResultsType();

        try {
            // Reset so each use of the tag counts its passes from zero.
            this.iterations = 0;
            if (typeInt==TYPE_ALL) {
                // An explicit start wins over the direction default. Reverse otherwise begins at
                // the last field, e.g. 4 of 5 fields. Bounds are checked only later, in
                // theBodyShouldBeEvaluated.
                if (startWasSet() ) {
                    currentFieldNum = getStartAsInt();
                } else if (directionEnum == FORWARD) {
                    currentFieldNum = 0;
                } else {
                    currentFieldNum = getNumFields()-1;
                }
            } else if(typeInt==TYPE_NEXT_N) {
                if (startWasSet() ) {
                    currentFieldNum = getStartAsInt();
                } else if (directionEnum == FORWARD) {
                    currentFieldNum = 0;
                } else {
                    currentFieldNum = getNumFields()-1;
                }
            }


        } catch (Exception e) {
            throw new JspException("error processing a Field Iterator tag ---"+e);
        }

    }


    /** Override this method to add special behaviour during the doEndTag method. */
    public void otherDoEndTagOperations(){

    }

    /** writes the bodycontent to the outputstream - override this to do processing on the bodycontent
     *  before writing it.  Classes that override this should make sure to clear the body content.
     */
    public void writeTagBodyContent(JspWriter out, BodyContent bodyContent) throws IOException, JspException {

        // Writes to the enclosing writer, not the out argument. Clearing afterwards keeps one
        // field's output from being carried into the next pass.
        bodyContent.writeOut(getPreviousOut());
        bodyContent.clearBody();
    }

    void setIndexAndIterationsVariables() {
        String nameVar = getIndexVar();

        if (nameVar != null && !nameVar.equals("")) {
            pageContext.setAttribute(nameVar, new Integer(currentFieldNum));
        }
        nameVar = getIterationsVar();
        if (nameVar != null && !nameVar.equals("")) {
            pageContext.setAttribute(nameVar, new Integer(iterations));

        }

    }

    void setResultAndCurrentObjectVariables() {
        String nameVar = getResultsObjectVar();
        // A variable is set only when its name is non-empty and its value non-null; otherwise any
        // earlier attribute of that name stays on the page.
        if (nameVar != null && !nameVar.equals("")) {
            Object obj = getWrappedResultsObject();
            if(obj != null) {
                pageContext.setAttribute(nameVar, obj);
            }
        }

        nameVar = getCurrentObjectVar();
        if (nameVar != null && !nameVar.equals("") ) {
            Object obj = null;
            // A ResultsException while reading the current row is dropped and leaves the variable
            // unchanged.
            try {
                obj = getCurrentRowObject();
            } catch (ResultsException re) {}

            if(obj != null) {
                pageContext.setAttribute(nameVar, obj);
            }
        }

    }

    void setScriptingVariables() {
        setIndexAndIterationsVariables();
        setResultAndCurrentObjectVariables();
    }


    public void findResults() throws JspException{

        if(resultsID != null) {
            resultsObj = null;
            // resultsID is first tried as a request parameter whose value names the attribute;
            // without that parameter it is the attribute name itself.
            String resultsRef = pageContext.getRequest().getParameter(resultsID);
            /*if not found as parameter, then use attribute directly*/
            if(resultsRef == null) {
                resultsRef = resultsID;
            }
            resultsObj = IteratorTag.findResultsInScope(pageContext, resultsRef, getResultsScope());
            /* wrap the results object if needed */
            resultsObj = IteratorTag.wrapResultsIfNeeded(resultsObj);
            findResultsType();
            // Checked after wrapping, so a null from the lookup or the wrapping ends the tag with
            // an error.
            if(resultsObj == null) {
                throw new JspException("FieldIterator tag could not find results. Ref: "+resultsRef+" ID: "+resultsID);
            }
        } else {

            // Without a results attribute the tag shares the results of an enclosing IteratorTag.
            // With no such ancestor, resultsObj is null and no error is raised.
            // The type copied here is recomputed from the object by findResultsType in
            // otherDoStartTagOperations.
            resultsObj = null;
            iterator= (IteratorTag)TagSupport.findAncestorWithClass(this, IteratorTag.class);

            if(iterator != null) {
                resultsObj = iterator.getResultsObject();
                resultsType = iterator.getResultsType();
            }
        }
    }

    public void findResultsType() {
        // ResultsL2 is tested before Results, so an object matching both gets type 2. Types 0 to 2
        // are read through Results, type 3 through JDBC metadata, and -1 means none.
        if(resultsObj instanceof ResultsL2) {
            resultsType = Results.RESULTS_L2;
        } else if(resultsObj instanceof Results) {
            resultsType = Results.RESULTS_L0;
        } else if(resultsObj instanceof ResultsL1) {
            resultsType = Results.RESULTS_L2;
        } else if(resultsObj instanceof ResultSet) {
            resultsType = Results.JDBC_RESULTSET;
        } else {
            resultsType = Results.UNKNOWN;
        }
    }

    public Object getResultsObject() {
        return resultsObj;
    }

    /** returns the underlying results object wrapped by the Results class */
    public Object getWrappedResultsObject() {

        // resultsObj must be null or a Results here.
        Results res = (Results)resultsObj;
        return (res == null) ? null : res.getResultsObject();
    }

    public Object getCurrentRowObject() {
         Results res = (Results)resultsObj;
        return (res == null) ? null : res.getCurrentObject();
    }

    public int getResultsType() {
        return resultsType;
    }

    public int getNumFields() throws JspException {

        switch (resultsType) {
            case Results.RESULTS_L0:
            case Results.RESULTS_L1:
            case Results.RESULTS_L2:
                Results rs = (Results)resultsObj;
                return rs.numFields();

            case Results.JDBC_RESULTSET:
                try {
                    // The metadata is fetched once and reused by later calls in the same use of
                    // the tag.
                    if(metaData == null) {
                        metaData = ((ResultSet)resultsObj).getMetaData();
                        if(metaData == null) {
                            return -1;
                        }
                    }
                    return metaData.getColumnCount();
                } catch (SQLException e) {
                    throw new JspException("FieldTag caught SQLException "+e);
                }
            // -1 means the count is unknown; the loop then treats the results as having no fields.
            default:
                return -1;

        }
    }

    public int getCurrentFieldIndex() {
        return currentFieldNum;
    }

    public int doStartTag() throws JspException {
        // These variables are published before otherDoStartTagOperations finds the results. On a
        // fresh tag, index and iterations come from their initial values, and both object
        // variables are null and skipped. Only a null name is skipped here; an empty name is still
        // used as an attribute name.
        String nameVar = getIndexVar();

        if (nameVar != null) {
            Integer valueObject = setValueOfVariable_index(); // subclasses should override this

            if(valueObject != null) {

                debug("");
                debug("");
                debug("FieldIterator tag placing index var on page context.");
                debug("     nameVar = "+nameVar);
                debug("     valueObject = "+valueObject+" class = "+valueObject.getClass().getName());
                debug("");
                pageContext.setAttribute(nameVar, valueObject);
                debug("FieldIterator tag: after setting setAttribute(pageContent...)");
                Object myObj = pageContext.getAttribute(nameVar);
                debug("     after: "+myObj+" class="+myObj.getClass().getName());

            }
        }

        nameVar = getIterationsVar();

        if (nameVar != null) {
            Integer valueInteger = setValueOfVariable_iterations();
            if(valueInteger != null) {
                pageContext.setAttribute(nameVar, valueInteger);
            }
        }

        nameVar = getResultsObjectVar();
        if (nameVar != null) {
            Object valueObject = setValueOfVariable_resultsObject();
            if(valueObject != null) {
                pageContext.setAttribute(nameVar, valueObject);
            }
        }

        nameVar = getCurrentObjectVar();
        if (nameVar != null) {
            Object valueObject = setValueOfVariable_currentObject();
            if(valueObject != null) {
                pageContext.setAttribute(nameVar, valueObject);
            }
        }

        otherDoStartTagOperations();
        // Runs after the start position is chosen and publishes all page variables again, so the
        // body sees the real index and results rather than the values placed above.
        if (theBodyShouldBeEvaluated()) {
            // Buffered so that doAfterBody can copy each pass's output to the enclosing writer.
            return BodyTag.EVAL_BODY_BUFFERED;
        } else {
            return BodyTag.SKIP_BODY;
        }
    }

    public int doEndTag() throws JspException {
        otherDoEndTagOperations();

        if (shouldEvaluateRestOfPageAfterEndTag()) {
            return Tag.EVAL_PAGE;
        } else {
            return Tag.SKIP_PAGE;
        }
    }

    public int doAfterBody() throws JspException {
        try {

            // The body of the pass just finished is written out before the index moves on.
            writeTagBodyContent(getPreviousOut(), getBodyContent());

        } catch (Exception e) {
            throw new JspException("error in FieldIteratorTag: "+e);
        }

        if( theBodyShouldBeEvaluatedAgain()) {
            return IterationTag.EVAL_BODY_AGAIN;
        } else {
            return Tag.SKIP_BODY;
        }
    }

    /* getters/setters for properties
     */
    public String getResults() {
        return resultsID;
    }

    public void setResults(String results) {
        this.resultsID = results;
    }

    public String getResultsScope() {
        return resultsScope;
    }

    public void setResultsScope(String s) {
        resultsScope = s;
    }

    /** this will be either all or nextN
     */
    public String getType() {
            return type;
    }

    public void setType(String tp) {
        type = tp;
        // A null type means all. An unrecognised type keeps the previous setting, which is
        // TYPE_ALL by default.
        if(type == null) {
            typeInt = TYPE_ALL;
        } else if(type.equalsIgnoreCase("all")) {
            typeInt = TYPE_ALL;
        } else if (type.equalsIgnoreCase("nextN")) {
            typeInt=TYPE_NEXT_N;
        }
    }

    public String getN() { return n; }

    public void setN(String s) {
        n = s;
        // n is either a number or the name of a request parameter holding one: n="5" gives 5, and
        // n="count" with count=3 in the request gives 3. If neither parses, nInt keeps its
        // previous value, -1 at first. This relies on pageContext, which the container sets before
        // attribute setters.
        try {
            nInt = new Integer(n).intValue();
        } catch (NumberFormatException nfe) {
            // try to read N from request parameter
            String nStr = pageContext.getRequest().getParameter(n);
            try {
                nInt = new Integer(nStr).intValue();
            } catch (NumberFormatException nfe2) {
                /* just ignore it */
            }

        }

    }

    public void setN(int val) {
        setN(""+val);
    }

    public int getNAsInt() { return nInt; }

    public String getStart() { return start; }

    public void setStart(String s) {
        // Same rules as setN; startInt stays at its previous value, 0 at first, if neither parses.
        start = s;
        try {
            startInt = new Integer(start).intValue();
        } catch (NumberFormatException nfe) {
            // try to read start from request parameter
            String str = pageContext.getRequest().getParameter(start);
            try {
                startInt = new Integer(str).intValue();
            } catch (NumberFormatException nfe2) {
                /* just ignore it */
            }

        }
    }

    public void setStart(int val) {
        setStart(""+val);
    }

    public int getStartAsInt() { return startInt; }
    /**
     * True for any non-null start, even one that did not parse; startInt's previous value is then
     * used.
     */
    public boolean startWasSet() {
        return (start != null);
    }

    /** returns the direction (forward or reverse). */
    public String getDirection() {
        return direction;
    }

    /** set the direction to forward or reverse.  case insensitive. */
    public void setDirection(String dir) {
        direction = dir;
        // Anything other than "reverse", including null, means forward.
        if("reverse".equalsIgnoreCase(direction)) {
            directionEnum = REVERSE;
        } else {
            directionEnum = FORWARD;
        }
    }

    public String getDsscope() {
        return dsscope;
    }

    public void setDsscope(String scope) {
        dsscope = scope;
    }

    public String getIndexVar() {
        return indexVar;
    }

    public void setIndexVar(String name) {
        indexVar = name;
    }

    public String getIterationsVar() {
        return iterationsVar;
    }

    public void setIterationsVar(String name) {
        iterationsVar = name;
    }

    public String getResultsObjectVar() {
        return resultsObjectVar;
    }

    public void setResultsObjectVar(String name) {
        resultsObjectVar = name;
    }

    public String getCurrentObjectVar() {
        return currentObjectVar;
    }

    public void setCurrentObjectVar(String name) {
        currentObjectVar = name;
    }

    /** Subclasses should override this method.  Called in doStartTag().
     */
    public Integer setValueOfVariable_index() {
        return new Integer(currentFieldNum);
    }

    /** Subclasses should override this method.  Called in doStartTag().
     */
    public Integer setValueOfVariable_iterations() {
        return new Integer(iterations);
    }

    /** Subclasses should override this method.  Called in doStartTag().
     */
    public Object setValueOfVariable_resultsObject() {
        return getWrappedResultsObject();
    }

    /** Subclasses should override this method.  Called in doStartTag().
     */
    public Object setValueOfVariable_currentObject() {
        return getCurrentRowObject();
    }

   /***********************
   * internal
   ***********************/

    void debug(String msg) {
    }

    void debug(Exception ex) {
        ex.printStackTrace();
    }

}
