package org.netbeans.jsptags.presentation;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import org.netbeans.jsptags.results.Results;
import org.netbeans.jsptags.results.ResultsL1;
import org.netbeans.jsptags.results.ResultsL2;

/**
 * Writes one field of a results object, picked by name, by index or by an enclosing
 * FieldIteratorTag, as either its value or its name. Output is HTML-escaped and sent to the writer
 * outside the tag.
 */
public class FieldTag extends BodyTagSupport {

    //
    // ------------------------ properties
    //

    private String resultsScope;
    private String resultsID;

    private String op = "value";  // default value
    
    private String name;
    private String index;
    private String format;

    private IteratorTag iterator = null;
    private FieldIteratorTag fieldIterator = null;

    private String fieldName = null;
    private Object resultsObj = null;
    /**
     * Codes 0 to 2 are handled as Results and 3 as a java.sql.ResultSet. With -1, lookups return
     * "" or false.
     */
    private int resultsType = Results.UNKNOWN;

    private boolean namedField;
    private boolean indexedField;

    //
    // ------------------------ methods for extensions
    //

    public boolean shouldEvaluateRestOfPageAfterEndTag() {
	return true;
    }

    public boolean theBodyShouldBeEvaluated() {
	return true;
    }

    public boolean theBodyShouldBeEvaluatedAgain() {
	return false;
    }

    public void otherDoStartTagOperations() throws JspException { 
	fieldName = getName();

	// An empty name or index counts the same as one that is not given.
	namedField = ((fieldName != null) && !fieldName.equals(""));
	indexedField = ((index != null) && !index.equals(""));

	findResults();
    }

    //
    // attempts to find the results in scope if that attribute is
    // specified. Otherwise sets iterator to enclosing iterator
    // and resultsObj to the iterator's results object, or, for
    // an unnamed and unindexed field, uses the enclosing field
    // iterator.
    //
    public void findResults() throws JspException {

	// containers reuse tag instances, so nothing is kept from an earlier use
	iterator = null;
	fieldIterator = null;
	resultsObj = null;

	// results id is specified. Try finding results in specified scope
	//
	if (resultsID != null) {
 	    // A results attribute takes precedence over name, index and any enclosing iterator tag. In
 	    // that case iterator and fieldIterator stay null.
 	    resultsObj = IteratorTag.findResultsInScope(pageContext,
							resultsID,
							getResultsscope());
	    resultsObj = IteratorTag.wrapResultsIfNeeded(resultsObj);

	    findResultsType();
	} 

	// results id is not specified. Try finding
        // enclosing iterator
	//
	else if(namedField || indexedField) {
	    // If no IteratorTag encloses this tag, resultsObj stays null. The error is raised later,
	    // in writeTagBodyContent, not at the start tag.
	    iterator = (IteratorTag) TagSupport.findAncestorWithClass(this, IteratorTag.class);

	    if (iterator != null) {
		resultsObj = iterator.getResultsObject();
		resultsType = iterator.getResultsType();
	    }
	    
	} else {
	    // An unnamed, unindexed field with no results attribute needs a FieldIteratorTag, and
	    // fails at the start tag if there is none.
	    fieldIterator = (FieldIteratorTag) TagSupport.findAncestorWithClass(this, FieldIteratorTag.class);

	    if (fieldIterator == null)
		throw new JspException("Could not find enclosing FieldIterator for unnamed Field tag");

	    resultsObj = fieldIterator.getResultsObject();
	    resultsType = fieldIterator.getResultsType();
	    iterator = null;
	}
    }

    public void findResultsType() {
	// ResultsL2 is tested before Results, so an object that is both gets 2, not 0. Type 1 is never
	// set here, but it can come from an enclosing iterator.
	if (resultsObj instanceof ResultsL2)
	    resultsType = Results.RESULTS_L2;

	else if (resultsObj instanceof Results)
	    resultsType = Results.RESULTS_L0;

	else if (resultsObj instanceof ResultsL1)
	    resultsType = Results.RESULTS_L2;
	
	else if (resultsObj instanceof ResultSet)
	    resultsType = Results.JDBC_RESULTSET;

	else
	    resultsType = Results.UNKNOWN;
    }

    //
    // allows extensions the opportunity to do post tag
    // writing cleanup operations
    //
    public void otherDoEndTagOperations() {}

    //
    // stupid buffering and jsp exception handling die die die
    //
    public void writeTagBodyContent(
	JspWriter previousOut,
	BodyContent bodyContent) throws IOException, JspException {

	boolean print = false;
	String result = null;

	// if the FieldTag is within FieldIteratorTag...
	//
	if (fieldIterator != null) {
	    // Only this branch uses the field iterator's current column. Name and index are both empty
	    // here.
	    int fieldIndex = fieldIterator.getCurrentFieldIndex();

	    // fieldValue or fieldName has been chosen
	    //
	    if (op.equals("value")) {
		result = getFieldValue(fieldIndex);
		print = true;
	    } else if (op.equals("name")) {
		result = getFieldName(fieldIndex);
		print = true;
	    }
	} else {

	    // The FieldTag may be unnamed. This is allowed, but a column
	    // iterator, i.e. an IteratorTag is assumed to be enclosing
	    // the field tag. But if none of these are present, then
	    // the field tag cannot be properly resolved. Give up.
	    //
	    if (resultsObj == null) {

		// if it's really enclosed in a field iterator, then
		// attach the pertinent exception. 
		//
		if (TagSupport.findAncestorWithClass(this, FieldIteratorTag.class) != null) {

		    if (namedField)
			throw new JspException("Could not find either Results or enclosing iterator for Field tag. Note that there is an enclosing field iterator tag, but this is overridden by the specification of the name attribute.");

		    else if (indexedField)
			throw new JspException("Could not find either Results or enclosing iterator for Field tag. Note that there is an enclosing field iterator tag, but this is overridden by the specification of the index attribute.");
		}

		// otherwise just throw the generic could not find exception.
		//
		throw new JspException("Could not find either Results or enclosing Iterator for Field tag.");
	    }
	
	    // if the field name is "_fromBody_", then
	    // get the name from the body.
	    //
	    if ((fieldName != null) &&
		fieldName.equalsIgnoreCase("_fromBody_")) {
		// The "_fromBody_" marker is matched ignoring case, and the trimmed body becomes the field
		// name.
		String nameFromBody = bodyContent.getString();
		fieldName = nameFromBody.trim();

		// The emptiness test uses the untrimmed body. A body of only spaces passes it, leaves an
		// empty name, and then fails the hasField check.
		if (nameFromBody.equals("")) 
		    throw new JspException("A Field tag is attempting to get field name from body, but the body is empty. If the field tag's name attribute is specified as \"_fromBody_\", then the field tag must have a non-empty body, and it uses that value as the field's name.");

		namedField = true;
	    }

	    // if it's a named field...
	    //
	    if (namedField) {
		// For a ResultSet, an unknown name makes findColumn throw, so the error comes back as the
		// SQLException message instead of this one.
		if (!hasField(fieldName))
		    throw new JspException("Field tag cannot find specified field name \"" + fieldName + "\".");

		if (op.equals("value")) {
		    result = getFieldValue(fieldName);
		    print = true;
		} else if (op.equals("name")) {
		    result = fieldName;
		    print = true;
		} 
	    } 

	    // else if not a named field but has an index specified in the tag...
	    //
	    else if (indexedField) {

		// A non-numeric index throws NumberFormatException. doAfterBody wraps it in a
		// JspException.
		int index = new Integer(this.index).intValue();

		// fieldValue or fieldName has been chosen
		//
		if (op.equals("value")) {
		    result = getFieldValue(index);
		    print = true;
		} else if (op.equals("name")) {
		    result = getFieldName(index);
		    print = true;
		}
	    }

	    // else neither name nor index is specified, so the
	    // field cannot be determined from the results.
	    //
	    else {

		// if it's enclosed in a field iterator, then attach
		// the pertinent exception. 
		//
		if (TagSupport.findAncestorWithClass(this, FieldIteratorTag.class) != null) {
		    throw new JspException("Field tag has neither index nor field name specified. It is enclosed in a fieldIterator tag, but that is overridden by specifying the results attribute. When the results attribute is specified, either index or name must also be specfied.");
		}

		// otherwise just throw the generic could
		// not determine exception.
		//
		else {
		    throw new JspException("Field tag has neither index nor field name specified. ");
		}
	    }
	}

	// If op matched neither "value" nor "name", nothing is printed and the body passes through
	// unchanged.
	if (print) {
	    try {
		JspWriter out = getPreviousOut();
		// For example, a<b is written as a&lt;b.
		out.print(escapeHtml(result));
	    } catch (Exception e) { 
		throw new JspException("Field tag caught exception writing field value: " +
				       result + " :: " + e);
	    }
        
	} else {

	    try {
		bodyContent.writeOut(bodyContent.getEnclosingWriter());
	    } catch (Exception e) {
		throw new JspException("error in FieldTag: "  + e);
	    }
	}
        
	// Empties the buffer once it has been written or printed, so the body is not emitted a second
	// time.
	bodyContent.clearBody();
    }

    private static String escapeHtml(String s) {
	if (s == null)
	    return null;
	// The buffer starts at the input length and grows as entities are added.
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char ch = s.charAt(i);
	    switch (ch) {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(ch);
	    }
	}
	return sb.toString();
    }

    public String getFieldValue(int index) throws JspException {

 	Object value;

	switch (resultsType) {

	    case Results.RESULTS_L0:
	    case Results.RESULTS_L1:
	    case Results.RESULTS_L2: 
	      	value = ((Results) resultsObj).getFieldValue(index);

		// A null field value falls through to the final return and is written as "".
		if (value != null) return value.toString();
		break;
	    
	    case Results.JDBC_RESULTSET: 
	        ResultSet resultSet = (ResultSet) resultsObj;

		try {
		    // SQL NULL is written as "", as a null Results value is.
		    value = resultSet.getString(index);
		    if (value != null) return value.toString();
		} catch (SQLException se) {
		    throw new JspException("FieldTag caught SQLException " + se);
		}
	}

	return "";
    }

    public String getFieldValue(String fieldName) throws JspException {

	Object value;

	switch (resultsType) {
	    case Results.RESULTS_L0:
	    case Results.RESULTS_L1:
	    case Results.RESULTS_L2: 
	      	value = ((Results) resultsObj).getFieldValue(fieldName);

		if (value != null) return value.toString();
		break;
	    
	    case Results.JDBC_RESULTSET: 
	        ResultSet resultSet = (ResultSet) resultsObj;

		try {
		    value = resultSet.getString(fieldName);
		    if (value != null) return value.toString();
		} catch (SQLException se) {
		    throw new JspException("FieldTag caught SQLException " + se);
		}
	}

	return "";
    }

    public String getFieldName(int index) throws JspException {

	switch (resultsType) {
	    case Results.RESULTS_L0:
	    case Results.RESULTS_L1:
	    case Results.RESULTS_L2: 
	      	return ((Results) resultsObj).getFieldName(index);

	    case Results.JDBC_RESULTSET: 
	        ResultSet resultSet = (ResultSet) resultsObj;
		ResultSetMetaData rmeta;

		try {
		    rmeta = resultSet.getMetaData();

		    if (rmeta != null)
			return rmeta.getColumnName(index);

		} catch (SQLException se) {
		    throw new JspException("FieldTag caught SQLException " + se);
		}
	}

	return "";
    }

    public boolean hasField(String fieldName) throws JspException {

	switch (resultsType) {
	    case Results.RESULTS_L0:
	    case Results.RESULTS_L1:
	    case Results.RESULTS_L2: 
	      	return ((Results) resultsObj).hasField(fieldName);
	    
	    case Results.JDBC_RESULTSET: 
	        ResultSet resultSet = (ResultSet) resultsObj;

		try {
		    // Column numbers from findColumn start at 1, so a positive result means the column
		    // exists.
		    if (resultSet.findColumn(fieldName) > 0)
			return true;
		} catch (SQLException se) {
		    throw new JspException("FieldTag caught SQLException " + se);
		}
	}

	return false;
    }

    public Object getResultsObject() {
	return resultsObj;
    }

    public int getResultsType() {
	return resultsType;
    }

    //
    // ------------------------ methods for jsp tag api implementation
    //


    public int doStartTag() throws JspException {

        otherDoStartTagOperations();

	// The body is always buffered. This is what lets "_fromBody_" read the body and lets an
	// unmatched op copy it through.
	if (theBodyShouldBeEvaluated())
	    return EVAL_BODY_BUFFERED;
	else
	    return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        
        otherDoEndTagOperations();

	if (shouldEvaluateRestOfPageAfterEndTag())
	    return EVAL_PAGE;
	else
	    return SKIP_PAGE;
    }

    /**
     * All output happens here. The container calls this method only for a tag that has a body.
     */
    public int doAfterBody() throws JspException {
        
        try {
            writeTagBodyContent(
                getPreviousOut(),
                getBodyContent());
        } catch (Exception e) {
            // The stack trace goes to standard error before the exception is wrapped.
            e.printStackTrace();
            throw new JspException("error in FieldTag: "  + e);
        }
        
	// This is always false, so the body is evaluated once.
	if (theBodyShouldBeEvaluatedAgain())
	    return EVAL_BODY_BUFFERED;
	else
	    return SKIP_BODY;
    }

    //
    // ------------------------ properties
    //

    public String getResults() {
	return resultsID;
    }
    
    public void setResults (String resultsID) {
        this.resultsID = resultsID;
    }
    
    public String getResultsscope() {
	return resultsScope;
    }
    
    public void setResultsscope (String resultsScope) {
        this.resultsScope = resultsScope;
    }
    
    public String getOp() {
	return op;
    }
    
    public void setOp (String op) {
        this.op = op;
    }
    
    public String getName() {
	return name;
    }
    
    public void setName (String name) {
        this.name = name;
    }
    
    public String getIndex() {
	return index;
    }
    
    public void setIndex (String index) {
        this.index = index;
    }
    
    public String getFormat() {
	return format;
    }
    
    public void setFormat (String format) {
        this.format = format;
    }
}
