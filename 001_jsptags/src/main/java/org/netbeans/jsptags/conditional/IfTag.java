package org.netbeans.jsptags.conditional;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementation of an tag
 * that conditionally evaluates the body.
 *
 */

/*
  To create an instance of this tag, you would put the following in
  a .jsp file:


    <utility:if test="true">
      ....
    </utility:if>


*/
public class IfTag extends BodyTagSupport {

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
        // The message string is built even when debug output is off.
        debug("IfTag::theBodyShouldBeEvaluated. test = "+getTest());
        // test is false until set, so a missing test attribute skips the body.
        return getTest();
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

    ////////////////////// end logic follow these lines /////////

    /**
     * doStartTag evaluates the body unless the vaule is false
     */
    public int doStartTag() throws JspException {

        // change if implementation needs other stuff done.
        otherDoStartTagOperations();

        // Unlike case and when, this tag looks up no parent. Only its own test decides.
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
            // getPreviousOut is the writer that encloses this tag, which may itself be another
            // tag's buffer.
            writeTagBodyContent(getPreviousOut(), getBodyContent());
        }
        catch (Exception e) {
            // The original exception survives only as text in the message.
            throw new JspException("error in IfTag: "+e );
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

    /**
     * Defaults to false.
     */
    private boolean test;

    public boolean getTest() {
        return test;
    }

    public void setTest(boolean value) {
        test = value;
    }

    /**
     * Static, so switching it on affects every IfTag instance, and subclasses can set it.
     */
    protected static boolean debug = false;

    void debug(String message) {
        if(debug) {
            // Goes to standard output, not to the page.
            System.out.println(message);
        }
    }

}
