/*
 * Checks that two request parameters carry the same value, taking both parameter names from one
 * comma-separated fieldToValidate string; as a CustomizableAdapter it can be run by
 * CustomValidator or another Customizable host.
 */
package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

public class CompareValidator extends CustomizableAdapter
{

  /**
   * fieldToValidate should be in the form 
   * fieldName1,fieldName2 (case sensitive, whitespace around the names is trimmed)
   * This method returns true when the first field is empty or when the fields values are 
   * exactly (using the <code>String.equals()</code> method) the same
   */
  public boolean validate(ServletRequest request) throws Exception
  {
    String firstValue = null;
    String secondValue = null;
    String firstField = null;
    String secondField = null;

    // Only the first comma splits the names, so "pwd,pwd2,x" compares pwd with the parameter named
    // "pwd2,x" after trimming.
    int i = fieldToValidate.indexOf(",");
    // -1 means ',' not found (indexOf returns -1 is substring is not found)
    if( i < 0 ) throw new IllegalArgumentException("fieldToValidate must be of the form fieldToBeCompared, fieldToBeComparedAgainst");
    firstField = fieldToValidate.substring(0,i);
    secondField= fieldToValidate.substring(fieldToValidate.indexOf(",")+1, fieldToValidate.length());
    firstField = firstField.trim();
    secondField = secondField.trim();
    firstValue = request.getParameter(firstField);
    secondValue = request.getParameter(secondField);
    // An empty first value passes at once, but an absent one is mapped to "" below and so passes
    // only when the second is also absent or empty; first absent and second "abc" fails.
    if( "".equals(firstValue) ) { return true; }
	firstValue = firstValue == null ? "" : firstValue;
	secondValue = secondValue == null ? "" : secondValue;
    if(firstValue.equals(secondValue) ) 
      return true; 
    else
      return false;
    
  }

  public boolean equals(Object compareObj)
  {
    if( compareObj == null ) { return false; }
    if( compareObj instanceof CompareValidator )
    {
      CompareValidator comp = (CompareValidator) compareObj;
      if( this.getFieldToValidate().equals(comp.getFieldToValidate()) &&
	  this.getErrorMessage().equals(comp.getErrorMessage()) )
      {
	return true;
      }
 
    }
    return false;

  }
}
