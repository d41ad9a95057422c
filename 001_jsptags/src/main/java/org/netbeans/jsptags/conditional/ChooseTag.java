package org.netbeans.jsptags.conditional;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementation of an tag
 * that groups when and otherwise clauses.
 *
 */

/*
  To create an instance of this tag, you would put the following in
  a .jsp file:


    <utility:choose>
      .....
    </utility:choose>


*/
public class ChooseTag extends BodyTagSupport {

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
        // Returning false makes doEndTag return SKIP_PAGE and stops rendering of the rest of the
        // page.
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
        // The body is always evaluated. The nested when and otherwise tags decide which parts of
        // it render.
        return true;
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
        // Clears the flag on every start, before the body runs, so a reused or repeated choose
        // does not carry over a success from its last run.
        aWhenClauseHasSucceeded = false;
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
        // Writes the buffered body to the enclosing writer, then clears it so a repeat would not
        // duplicate the output.
        bodyContent.writeOut(theJspWriter);
        bodyContent.clearBody();
    }

    ////////////////////// end logic follow these lines /////////


    boolean aWhenClauseHasSucceeded = false;

    /**
     * Package-visible flag shared with nested tags. Only a when tag whose test is true sets it,
     * and otherwise tags read it.
     */
    public boolean aWhenClauseHasSucceeded() {
        return aWhenClauseHasSucceeded;
    }

    public void setAWhenClauseHasSucceeded(boolean value) {
        aWhenClauseHasSucceeded = value;
    }

    /**
     * doStartTag evaluates the body when theBodyShouldBeEvaluated() is true
     */
    public int doStartTag() throws JspException {

        // change if implementation needs other stuff done.
        otherDoStartTagOperations();

        if ( theBodyShouldBeEvaluated() ) {
            // Nested tags write into this buffer, so nothing inside the choose reaches the page
            // until doAfterBody runs.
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
            // Sends the combined output of the clauses that rendered to the enclosing writer.
            writeTagBodyContent(getPreviousOut(), getBodyContent());
        }
        catch (Exception e) {
            // The original exception survives only as text in the message.
            throw new JspException("error in ChooseTag: "+e );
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

}
