/*
 * Checked exception naming a class that lacks an interface; the message is built on demand, e.g.
 * Foo does not Implement privaza.jsp.tags.validators.Customizable.
 */
package privaza.jsp.tags.validators;

/**
 * This class is meant to be used for the case when a particular class does
 * not implement an interface
 * 
 */


public class UnImplementedException extends Exception
  {
      private String interfaceName, className;  
        public UnImplementedException(String in_interfaceName, String in_className)
        {
	  interfaceName = in_interfaceName;
	  className = in_className;
	
        }

        public String getMessage() 
        {
	  return className + " does not Implement " + interfaceName;
        }
 

  } // UnImplementedException
