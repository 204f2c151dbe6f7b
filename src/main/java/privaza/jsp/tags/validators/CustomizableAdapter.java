/*
 * Base for Customizable checks: it stores the three values the host sets, leaves validate to
 * subclasses, and quote-escapes the error message as it is stored. The subclasses shown each
 * narrow equals to their own type.
 */
package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

/**
 * CustomizableAdapter.java
 * This file should serve as the adapter class which any new 
 * Customizable object should inherit from to make life easy.
 * It is also an abstract class .
 */


public abstract class CustomizableAdapter implements Customizable
{
  protected String fieldToValidate;
  protected String errorMessage;
  protected String expression;

  public void setFieldToValidate(String in_fieldToValidate)
  {
    fieldToValidate = in_fieldToValidate;
  }

  public void setErrorMessage(String in_errorMessage)
  {
    // Stored messages never contain a double quote; attributeDequote replaces each one with
    // &quot;.
    this.errorMessage = attributeDequote(in_errorMessage); 
  }

  public void setExpression(String in_expression)
  {
    this.expression = in_expression;
  }

  public String getExpression()
  {
    return expression;
  }
  public String getFieldToValidate()
  {
    return fieldToValidate;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public abstract boolean validate(ServletRequest req) throws Exception;
  
  /**
   * Subclasses required to override this method
   */

  public boolean equals(Object compareObj)
  {
    if( compareObj == null ) { return false; }
    if( compareObj instanceof CustomizableAdapter )
    {
      CustomizableAdapter comp = (CustomizableAdapter) compareObj;
      // Equality ignores expression and uses only fieldToValidate and errorMessage.
      if( this.getFieldToValidate().equals(comp.getFieldToValidate()) &&
	  this.getErrorMessage().equals(comp.getErrorMessage()) )
      {
	return true;
      }
 
    }
    return false;

    
  } // end of equals() 


   // be friendly with null argument
    // foreach string from p, if it is "\"" replace by "&quot;"

    public static String attributeDequote(String p)
    {
        if(p==null) return null;
        
        // Each pass replaces the first remaining quote; the loop ends because the inserted &quot;
        // has no quote, so He said "no" becomes He said &quot;no&quot; after two passes.
        while(true) 
        {
            int x = p.indexOf("\"");
            if(x==-1) break; 
            p = p.substring(0, x) + "&quot;" + p.substring(x+1);
        }
        return p;
    }


    static void pp(String s)
    {
    }



}
