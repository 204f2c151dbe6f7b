/*
 * Fails when the named parameter is absent or holds only whitespace and passes otherwise; equality
 * is by fieldToValidate and errorMessage among RequiredFieldValidator instances.
 */
package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

/**
 * RequiredFieldValidator.java
 *
 */


public class RequiredFieldValidator extends CustomizableAdapter
  {  // RequiredFieldValidator

    public boolean validate(ServletRequest req)
    throws Exception
    {
	String s = req.getParameter(fieldToValidate);
		
	if((s == null)) return false;
	// Trimming means "   " fails just like an empty value, while " a " passes.
	if(s.trim().equals("") )
	   return false;
	else 
	   return true;
    }
  
	public boolean equals(Object compareObj)
	{
		if( compareObj == null ) { return false; }
		if( compareObj instanceof RequiredFieldValidator )
		{
			RequiredFieldValidator comp = (RequiredFieldValidator) compareObj;
			if( this.getFieldToValidate().equals(comp.getFieldToValidate()) &&
			this.getErrorMessage().equals(comp.getErrorMessage()) )
			{
				return true;
			}
	 
		}
		return false;
	    
	} // end of equals() 

} // RequiredFieldValidator
