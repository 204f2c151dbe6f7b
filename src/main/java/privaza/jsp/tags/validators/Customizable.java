/*
 * Contract for a pluggable check that CustomValidator creates by class name, configures through
 * the three setters, then calls validate on.
 */
package privaza.jsp.tags.validators;

import java.io.Serializable;

import javax.servlet.ServletRequest;

/**
 * Customizable.java
 *
 */


public interface Customizable extends Serializable
{
  void setFieldToValidate(String in_fieldToValidate);
  void setErrorMessage(String in_errorMessage);
  void setExpression(String in_expression);
  boolean validate(ServletRequest req) throws Exception;
  

} // Customizable
