package org.netbeans.jsptags.conditional;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementation of an tag
 * that renders the case clause of a switch tag.
 *
 */

/*
  To create an instance of this tag, you would put the following in
  a .jsp file:


    <utility:case test="true">
      .....
    </utility:case>


*/
public class CaseTag extends BodyTagSupport {

    ////////////////////// begin logic ////////////////////////////

    /**
     * Should the evaluation continue after the end tag, or
     * should it be aborted?
     * <br />
     * This implementation returns true.
     * Override this method to return false to change this default behavior.
     * Do so by putting the following in your subclass:
     * <pre>
     *     public boolean shouldEvaluateRestOfPageAfterEndTag()
     *     {
     *       return false;
     *     }
     * </pre>
     */
    public boolean shouldEvaluateRestOfPageAfterEndTag() {
        // Returning false makes doEndTag return SKIP_PAGE, so nothing after this tag on the page
        // is rendered.
        return true;
    }

    /**
     * Should the body be evaluated by the preceding doStartTag call?
     * <p>
     * This method should be overridden to add the logic for the tag.
     * </p>
     * @return boolean true if the body should be evaluated
     */
    public boolean theBodyShouldBeEvaluated() {
        // Outside a switch tag this acts like an if on its own test. Inside one, a true test marks
        // the switch, and with break on it also stops every later case and default. Example: tests
        // false, true, true with the default break render only the second body. With break="false"
        // on the second case, the second and third bodies both render.
        if (switchTagParent == null) {
            // we are not inside a switch tag
            return getTest();
        } else if (switchTagParent.aBreakStatementHappened()) {
            // we are in a case clause that follows a break statement
            return false;
        } else if (getTest()){
            // the test of this case clause is true
            switchTagParent.setACaseClauseHasSucceeded(true);
            // Break defaults to on, so later clauses run only when this case's break attribute is
            // something other than "true".
            if (getBreak()) {
                switchTagParent.setABreakStatementHappened(true);
            }
            return true;
        } else {
            // the test of this case clause is false
            return false;
        }
    }

    /**
     * Add the logic for the tag that will be provided during
     * doAfterBody().
     *
     * @return boolean true if the body should be evaluated again
     */
    public boolean theBodyShouldBeEvaluatedAgain() {
        return false;
    }

    /**
     * The implementation of the subclass may need to do other operations
     * in the doStartTag() method.
     * Here is the place to do so.
     */
    public void otherDoStartTagOperations() {
        // override me.
    }

    /**
     * The implementation of the subclass may need to do other operations
     * in the doEndTag() method.
     * Here is the place to do so.
     */
    public void otherDoEndTagOperations() {
        // override me.
    }

    /**
     * Write the body content to the outter JspWriter. <p>
     * Override this method for your own purposes.
     */
    public void writeTagBodyContent(
                                    JspWriter theJspWriter, BodyContent bodyContent)
        throws java.io.IOException {
        // Copies the buffered body to the enclosing writer, then clears it so a repeated
        // evaluation would not write it twice.
        bodyContent.writeOut(theJspWriter);
        bodyContent.clearBody();
    }

    ////////////////////// end logic follow these lines /////////

    private SwitchTag switchTagParent = null;

    /**
     * doStartTag evaluates the body when theBodyShouldBeEvaluated() is true
     */
    public int doStartTag() throws JspException {

        // The ancestor is looked up on every start, since the container reuses tag instances. It
        // stays null when there is no enclosing switch tag.
        switchTagParent = (SwitchTag) findAncestorWithClass(this, org.netbeans.jsptags.conditional.SwitchTag.class);

        // change if implementation needs other stuff done.
        otherDoStartTagOperations();

        // Must come after the parent lookup, because this call reads and sets the switch flags.
        if ( theBodyShouldBeEvaluated() ) {
            // The body goes to a buffer and reaches the page only when doAfterBody writes it.
            return EVAL_BODY_BUFFERED;
        }
        else {
            return SKIP_BODY;
        }
    }

    public int doEndTag() throws JspException {
        // change if implementation needs other stuff done.
        otherDoEndTagOperations();

        // return the indication whether to return or not
        if ( shouldEvaluateRestOfPageAfterEndTag() ) {
            return EVAL_PAGE;
        }
        else {
            return SKIP_PAGE;
        }
    }

    /**
     * Write the body content to the enclosing JspWriter.
     * Then, return whether to re-evaluate, if necessary.
     */
    public int doAfterBody() throws JspException {
        // take care of previous iteration
        try {
            // getPreviousOut is the enclosing writer. Inside a switch, that is the switch's own
            // buffer.
            writeTagBodyContent(getPreviousOut(), getBodyContent());
        }
        catch (Exception e) {
            // The original exception survives only as text in the message.
            throw new JspException("error in CaseTag: "+e );
        }

        if ( theBodyShouldBeEvaluatedAgain() ) {
            /*
             * Need to create a new BodyContent to push
             * on the stack for the next evaluation.
             */
            return EVAL_BODY_BUFFERED;
        } else {
            return SKIP_BODY;
        }
    }

    private boolean test;

    public boolean getTest() {
        return test;
    }

    public void setTest(boolean test) { this.test = test; }

    /**
     * Defaults to "true", so a case with no break attribute stops later clauses once its test
     * succeeds.
     */
    private String breakAttribute = "true";

    public String getBreakAttribute() {
        return breakAttribute;
    }

    public void setBreakAttribute(String breakAttribute) { this.breakAttribute = breakAttribute; }

    public boolean getBreak() {
        // Null, or any text other than "true" ignoring case, means no break. "TRUE" breaks; "yes"
        // does not.
        return breakAttribute != null && breakAttribute.equalsIgnoreCase("true");
    }

    /**
     * Stored as "true" or "false", which getBreak reads back unchanged.
     */
    public void setBreak(boolean value) { breakAttribute = ""+value; }

    public void setBreak(String breakAttribute) { setBreakAttribute(breakAttribute); }

}
