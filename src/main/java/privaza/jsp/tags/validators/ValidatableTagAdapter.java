package privaza.jsp.tags.validators;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This class is a place holder for the methods that are common to validatable
 * elements. It is incumbent upon the tags to define their custom properties.
 */

public abstract class ValidatableTagAdapter extends ValidatableAdapter implements BodyTag{
    protected Tag parent;

    protected PageContext pageContext;

    protected BodyContent bodyContent;
    static boolean debug = false;


    /**
     * Tag setPageContext Method.
     *
     * @param pc
     */
    public void setPageContext(PageContext pc) {
        this.pageContext = pc;
    }

    /**
     * Tag setParent Method.
     *
     * @param t
     */
    public void setParent(Tag t) {
        this.parent = t;
    }

    /**
     * Tag getParent Method.
     *
     * @return Tag
     */
    public Tag getParent() {
        return this.parent;
    }

    /**
     * Tag setBodyContent Method.
     *
     * @param bc
     */
    public void setBodyContent(BodyContent bc) {
        bodyContent = bc;
    }

    /**
     * Tag doStartTag Method.
     *
     * @return int
     * @exception JspException
     */
    public int doStartTag() throws JspException {
        bodyContent = null;
        Summary summary = (Summary) TagSupport.findAncestorWithClass(this, Summary.class);
        FormTag formTag = (FormTag) TagSupport.findAncestorWithClass(this, FormTag.class);

        // A Summary ancestor is required. An enclosing FormTag is optional.
        if (summary == null)
            throw new JspException(
                " This tag cannot be used wihtout the summary tag as parent ");
        if (!summary.doProcessValidation())
            return Tag.SKIP_BODY;
        // Inside a form, only the form the summary names is validated. Validators in other forms
        // skip their body.
        if (formTag != null){
            if(!formTag.getName().equals(summary.getFormName()))
            return Tag.SKIP_BODY;
        }
        if (userExit()) {
            // Validity is read from the object the summary returns, not from this tag.
            Validatable registeredValidator = summary.register(this);
            //If validation fails return BodyTag.EVAL_BODY_TAG else return Tag.SKIP_BODY;
            if (!(registeredValidator.isValid())) {
                // The body, such as error text, is evaluated only when the registered field is
                // invalid.
                return BodyTag.EVAL_BODY_TAG;
            }
        }

        //User defined exit resulted in skip body
        return Tag.SKIP_BODY;

    }

    /**
     * This is where any initializations to the variables  that will be read
     * in the doAfterBody() method can be done
     */
    public void doInitBody() {
        // nothing to initialize by default
    }

    /**
     * Tag doAfterBody Method.
     *
     * @return int
     */
    public int doAfterBody() {
        return Tag.SKIP_BODY;
    }

    /**
     * Writes out the body content and the hidden field, then lets the
     * rest of the page be evaluated.
     */
    public int doEndTag() throws JspException {
        // Runs whether or not the body was evaluated, so every tag emits a hidden field and
        // advances the summary count. Only the IOException message is kept.
        try {
            // write all the body contents to the parent content
            if (bodyContent != null)
                bodyContent.writeOut(bodyContent.getEnclosingWriter());

            //Write out the hidden field too
            pageContext.getOut().write(getHiddenField());

            return Tag.EVAL_PAGE;
        } catch (IOException ex) {
            throw new JspException(ex.getMessage());
        }
    }

    //Clears the validation data
    /**
     * Tag release Method.
     */
    public void release() {
        // Empty strings rather than null, so a reused tag encodes empty values instead of "null".
        fieldToValidate = "";
        errorMessage = "";
        isValid = false;
        if (bodyContent != null) {
            bodyContent.clearBody();
        }
    }

    /**
     * Returns the string that will invoke a hidden field.  This string must be
     * decoded into an object and invoked at the server
     * @return String
     */
    public String getHiddenField() throws JspException {
        Summary summary = (Summary) TagSupport.findAncestorWithClass(this, Summary.class);

        if (summary == null)
            throw new JspException(this.getClass().getName() + " cannot be used"+
                "without the summary tag as parent");

        // Read before incrementing, so each field gets a distinct name. A count of 3 gives
        // NAME="wlhidden3".
        int validationCount = summary.getCount();

        //increment to set value for the next validatable
        summary.incrementCount();

        StringBuffer returnString = new StringBuffer();
        // The VALUE quote opened here is closed by the "\">" that writeHiddenField appends. An
        // override must keep that ending.
        returnString.append("<INPUT TYPE =\"hidden\" NAME=\"wlhidden");
        returnString.append(validationCount);
        returnString.append("\"");
        returnString.append(" VALUE =\"");
        returnString.append(writeHiddenField());
        return returnString.toString();
    }

    /**
     * Returning false skips registration and the body. The hidden field is still written in
     * doEndTag.
     */
    public abstract boolean userExit() throws JspException;
}
