/*
 * Lets a page plug in its own check: the tag names a Customizable class in validatorClass, loads
 * and configures an instance of it, and delegates validate to that instance. Its state, including
 * expression and validatorClass, travels across posts in a hidden field written by
 * writeHiddenField and read back by decodeHiddenField, which builds a fresh tag and its
 * Customizable. The delegate is created at tag time through userExit or lazily at validation time,
 * and release drops it so the next use builds a new one.
 */
package privaza.jsp.tags.validators;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

/**
 * CustomValidator.java
 *
 * This tag element invovles writing the Customizable portion
 * seperately. The tag only calls the validate() method of the
 * Customizable object. The Customizable object is specified using a 
 * validatorClass attribute. 
 *
 */


public class CustomValidator extends ValidatableTagAdapter
{ 

  private String expression;
  private String validatorClass;

  /**
   * Delegate built by instantiateCustomClass; null until then and again after release.
   */
  private Customizable custom;
 

  public void setExpression(String in_expression) 
  {
    expression = in_expression;
  }
  public void setValidatorClass(String str) 
  {
    validatorClass = str;
  }

  public String getExpression()
  {
    // Null is reported as "" so equals can compare without null checks.
    if( expression == null ) return "";
    return expression;
  }
  public String getValidatorClass()
  {
    if( validatorClass == null ) return "";
    return validatorClass;
  }

  public CustomValidator()
  {
    fieldToValidate = "";
    errorMessage = "";
    expression = "";
    validatorClass = "";

  }

  public boolean validate(ServletRequest request) throws Exception
  {
    // Builds the delegate on first use from validatorClass; an empty name throws
    // IllegalArgumentException.
    if(custom == null)
      instantiateCustomClass(validatorClass);
    return custom.validate(request);
  }

  /**
   * Calls the defaultWriteHiddenField to handle the serialization of the state that needs 
   * to be persisted across posts. The fieldToValidate, errorMessage are handled this way.
   * Additional fields have to be Hastable.put() using key that is called
   * the same as the data-field.
   *
   */
  public String writeHiddenField()
  {
    Hashtable additionalFields = new Hashtable();
    // These keys must match the ones decodeHiddenField reads back.
    additionalFields.put("expression",expression);
    additionalFields.put("validatorClass",validatorClass);
    return defaultWriteHiddenField(additionalFields);
       
  }

  /**
   * Note that the hidden field has to be de-coded based on how writeHiddenField is
   * implemented. 
   */
  public Validatable decodeHiddenField(String in_hiddenData) throws Exception
  {
    Hashtable retTable = defaultDecodeHiddenField(in_hiddenData);
    CustomValidator returnObject = new CustomValidator();
    returnObject.setFieldToValidate((String) retTable.get("fieldToValidate"));
    returnObject.setExpression((String) retTable.get("expression"));
    returnObject.setErrorMessage((String) retTable.get("errorMessage"));
    returnObject.setValidatorClass((String) retTable.get("validatorClass"));
    // Runs after the setters so the Customizable receives the decoded fieldToValidate,
    // errorMessage and expression.
    returnObject.instantiateCustomClass((String) retTable.get("validatorClass"));
    returnObject.setIsValid(true);
    return returnObject;
  }


  /***************************TAGLIB SPECIFIC **********************************/
  public boolean userExit() throws JspException
  {
    try
    {
      instantiateCustomClass(validatorClass);
    }
    catch(Exception e)
    {
      // Only the message survives; the cause is not attached to the JspException.
      throw new JspException(e.getMessage());
    }
    return true;
  };


  public boolean equals(Object compareObj)
  {
    if( compareObj == null ) { return false; }
    if( compareObj instanceof CustomValidator )
    {
      CustomValidator comp = (CustomValidator) compareObj;
      if( this.getFieldToValidate().equals(comp.getFieldToValidate()) &&
	  this.getErrorMessage().equals(comp.getErrorMessage()) &&
	  this.getExpression().equals(comp.getExpression())  &&
	  this.getValidatorClass().equals(comp.getValidatorClass()) )
      {
	return true;
      }
 
    }
    return false;

  }

  public void instantiateCustomClass(String className) 
  throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnImplementedException
  {
    if(className == null || className.equals(""))
    {
      throw new IllegalArgumentException("validatorClass must be specified");
    }

    // the class is only initialized and instantiated if it is a Customizable
    Class customClass = Class.forName(className, false, CustomValidator.class.getClassLoader());
    if(Customizable.class.isAssignableFrom(customClass))
    {
      custom = (Customizable) customClass.newInstance();

      // The delegate gets the tag's values as they are now; later setter calls on the tag do not
      // reach it.
      custom.setFieldToValidate(fieldToValidate);
      custom.setErrorMessage(errorMessage);
      custom.setExpression(expression);

    }

    else 
    {
      throw new UnImplementedException("privaza.jsp.tags.validators.Customizable",className);
    }
  }
  public void release()
  {
    super.release();
    custom = null;
    validatorClass = "";
    expression = "";
  }
   
}
