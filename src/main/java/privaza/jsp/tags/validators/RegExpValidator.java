/*
 * Checks a request parameter against the Perl5 regular expression held in expression, using the
 * Apache ORO classes; a missing or blank value always passes, so this check never reports an empty
 * field.
 */
package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * RegExpValidator.java
 * Validates a request parameter against a Perl5 regular expression.
 *
 */


public class RegExpValidator extends CustomizableAdapter
{ 

  /**
   * When set, isValidString prints the pattern and value to standard error.
   */
  private static boolean debug = false;

  private static void p(String value) 
  {
	System.err.println("[RegExpValidator]" + value);
  }

  public boolean validate(ServletRequest req) throws Exception
  {

    String s = req.getParameter(fieldToValidate);

	if((s == null) || ("".equals(s))) return true; 
    // Whitespace-only input such as "   " also passes without the pattern being tried.
    if(s.trim().equals("") ) return true;

    return isValidString(expression, s);
  }

  public boolean equals(Object compareObj)
  {
    if( compareObj == null ) { return false; }
    if( compareObj instanceof RegExpValidator )
    {
      RegExpValidator comp = (RegExpValidator) compareObj;
      // Only fieldToValidate and errorMessage are compared, so two instances differing just in
      // expression are equal.
      if( this.getFieldToValidate().equals(comp.getFieldToValidate()) &&
	  this.getErrorMessage().equals(comp.getErrorMessage()) )
      {
	return true;
      }
 
    }
    return false;

  }  



/**
 * Returns true when the whole of str matches the regular expression pattern;
 * an empty or null str never matches.
 */


private boolean isValidString(String pattern, String str) throws MalformedPatternException
{

  if(str == null || str.equals(""))
    return false;
  // Create a compiler which compiles string to regular expression program
  //  (a Pattern object) for use with the PatternMatcher.
  if (debug) {
	  p("******************************************");
	  p("pattern : " + pattern);
	  p("value   : " + str);
  }

  // A new compiler and pattern are built on every call and a bad expression surfaces as
  // MalformedPatternException from validate; matches needs the whole value to fit, so \d{3}
  // accepts 123 but rejects 1234.
  PatternCompiler compiler = new Perl5Compiler();

  // Compile the pattern, which the matcher will use to evaluate expressions.
  // If the pattern fails to compile, a MalformedPatternException is thrown.

  Pattern patt = compiler.compile(pattern);

  // Create a matcher which matches Perl5-compatible regular expressions (a
  // Perl5Matcher object) against strings or character arrays.
  PatternMatcher matcher = new Perl5Matcher();

  // Attempt to match the exp pattern to the string.  Calling
  // PatternMatcher.matches(str, patt) matches the entire string
  // against the regular expression program.
  return matcher.matches(str, patt);

}







}
