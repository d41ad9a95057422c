package org.netbeans.jsptags.conditional;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementation of an tag
 * that renders the default clause of a switch tag.
 *
 */

/*
  To create an instance of this tag, you would put the following in
  a .jsp file:


    <utility:default>
      .....
    </utility:default>

*/
public class DefaultTag extends BodyTagSupport {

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
        // Renders unless a preceding case broke; whether any case succeeded is not read. The flag
        // is checked when this tag starts. So a default placed before the cases always renders,
        // and one placed after a case with break="false" renders along with that case.
        if (switchTagParent == null) {
            // we are not inside a switch tag
            return true;
        } else if (switchTagParent.aBreakStatementHappened()) {
            // a preceding case clause ended with a break statement
            return false;
        } else {
            return true;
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
        // Writes the buffered body to the enclosing writer, then clears it so a repeat would not
        // duplicate the output.
        bodyContent.writeOut(theJspWriter);
        bodyContent.clearBody();
    }

    /**
     * Stays null outside a switch tag, and in that case the body always renders.
     */
    private SwitchTag switchTagParent = null;

    ////////////////////// end logic follow these lines /////////

    /**
     * doStartTag evaluates the body when theBodyShouldBeEvaluated() is true
     */
    public int doStartTag() throws JspException {

        // The ancestor is looked up on every start, since the container reuses tag instances.
        switchTagParent = (SwitchTag) findAncestorWithClass(this, org.netbeans.jsptags.conditional.SwitchTag.class);

        // change if implementation needs other stuff done.
        otherDoStartTagOperations();

        // Must come after the lookup, because the decision reads the switch's break flag.
        if ( theBodyShouldBeEvaluated() ) {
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
            // getPreviousOut is the enclosing writer. Inside a switch, that is the switch's
            // buffer.
            writeTagBodyContent(getPreviousOut(), getBodyContent());
        }
        catch (Exception e) {
            // The original exception survives only as text in the message.
            throw new JspException("error in DefaultTag: "+e );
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
