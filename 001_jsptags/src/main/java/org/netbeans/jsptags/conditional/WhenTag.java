package org.netbeans.jsptags.conditional;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Implementation of an tag
 * that renders the when clause of a choose tag.
 *
 */

/*
  To create an instance of this tag, you would put the following in
  a .jsp file:


    <utility:when test="true">
      .....
    </utility:when>


*/
public class WhenTag extends BodyTagSupport {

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
        // Outside a choose tag this acts like an if. Inside one, the first when with a true test
        // renders and marks the choose. Later whens are skipped even when their own test is true.
        // Example: tests false, true, true render only the second body.
        if (chooseTagParent == null) {
            // we are not inside a choose tag
            return getTest();
        } else if (chooseTagParent.aWhenClauseHasSucceeded()) {
            // an earlier <when> clause has already succeeded
            return false;
        } else if (getTest()){
            // we are in a <when> clause whose test expression is true.
            chooseTagParent.setAWhenClauseHasSucceeded(true);
            return true;
        } else {
            // test as evaluated to be false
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
        // Writes the buffered body to the enclosing writer, then clears it so a repeat would not
        // duplicate the output.
        bodyContent.writeOut(theJspWriter);
        bodyContent.clearBody();
    }

    /**
     * Stays null outside a choose tag, and in that case only the test decides.
     */
    private ChooseTag chooseTagParent = null;

    ////////////////////// end logic follow these lines /////////

    /**
     * doStartTag evaluates the body when theBodyShouldBeEvaluated() is true
     */
    public int doStartTag() throws JspException {

        // The ancestor is looked up on every start, since the container reuses tag instances.
        chooseTagParent = (ChooseTag) findAncestorWithClass(this, org.netbeans.jsptags.conditional.ChooseTag.class);

        // change if implementation needs other stuff done.
        otherDoStartTagOperations();

        // Must come after the lookup. This call may also set the choose flag that later whens and
        // otherwise read.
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
            // getPreviousOut is the enclosing writer. Inside a choose, that is the choose's
            // buffer.
            writeTagBodyContent(getPreviousOut(), getBodyContent());
        }
        catch (Exception e) {
            // The original exception survives only as text in the message.
            throw new JspException("error in WhenTag: "+e );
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
     * Defaults to false, so a when without a test never renders and never marks the choose.
     */
    private boolean test;

    public boolean getTest() {
        return test;
    }

    public void setTest(boolean value) { test = value; }

}
