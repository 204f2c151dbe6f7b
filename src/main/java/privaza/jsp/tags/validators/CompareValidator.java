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
    String string1 = null;
    String string2 = null;
    String s1 = null;
    String s2 = null;

    int i = fieldToValidate.indexOf(",");
    // -1 means ',' not found (indexOf returns -1 is substring is not found)
    if( i < 0 ) throw new IllegalArgumentException("fieldToValidate must be of the form fieldToBeCompared, fieldToBeComparedAgainst");
    s1 = fieldToValidate.substring(0,i);
    s2= fieldToValidate.substring(fieldToValidate.indexOf(",")+1, fieldToValidate.length());
    s1 = s1.trim();
    s2 = s2.trim();
    string1 = request.getParameter(s1);
    string2 = request.getParameter(s2);
    if( "".equals(string1) ) { return true; }
	string1 = string1 == null ? "" : string1;
	string2 = string2 == null ? "" : string2;
    if(string1.equals(string2) ) 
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
