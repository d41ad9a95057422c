package org.netbeans.jsptags.conditional;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementation of an tag
 * that groups case and default clauses.
 *
 */

/*
  To create an instance of this tag, you would put the following in
  a .jsp file:


    <utility:switch>
      .....
    </utility:switch>


*/
public class SwitchTag extends BodyTagSupport {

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
        // Returning false makes doEndTag return SKIP_PAGE, so the rest of the page is not
        // rendered.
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
        // The body is always evaluated. The nested case and default tags decide which parts
        // render.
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
        // Both flags are cleared on every start, before the body runs, so the clauses of this
        // switch never see state left from an earlier use of this instance.
        aCaseClauseHasSucceeded = false;
        aBreakStatementHappened = false;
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

    /**
     * Set by any case whose test is true, whatever its break setting. It is kept separate from the
     * break flag.
     */
    boolean aCaseClauseHasSucceeded = false;

    public boolean aCaseClauseHasSucceeded() {
        return aCaseClauseHasSucceeded;
    }

    public void setACaseClauseHasSucceeded(boolean value) {
        aCaseClauseHasSucceeded = value;
    }

    /**
     * Set by a succeeding case with break on. Once it is true, every later case and default in
     * this switch skips its body.
     */
    boolean aBreakStatementHappened = false;

    public boolean aBreakStatementHappened() {
        return aBreakStatementHappened;
    }

    public void setABreakStatementHappened(boolean value) {
        aBreakStatementHappened = value;
    }

    ////////////////////// end logic follow these lines /////////

    /**
     * doStartTag evaluates the body when theBodyShouldBeEvaluated() is true
     */
    public int doStartTag() throws JspException {

        // change if implementation needs other stuff done.
        otherDoStartTagOperations();

        if ( theBodyShouldBeEvaluated() ) {
            // Nested clauses write into this buffer, so their output reaches the page only after
            // doAfterBody.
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
            throw new JspException("error in SwitchTag: "+e );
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
