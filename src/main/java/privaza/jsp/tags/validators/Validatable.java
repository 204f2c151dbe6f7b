/*
 * Contract between validator tags and Summary: each validator checks a request, remembers its
 * result, and round-trips through a hidden field string.
 */
package privaza.jsp.tags.validators;

import javax.servlet.ServletRequest;

/**
 * Validatable.java
 *
 */


public interface Validatable
  {  //  Validatable

    /**
     * Summary.constructObject reads the class name up to the first occurrence of this marker.
     */
    public static final String SEPERATOR = "-wlsep-"; //Can be used for de-serialization
    public static final String ENCODED_SEPERATOR = "-wlsep-";
    public void setIsValid(boolean ok);
    public boolean isValid();
    public boolean validate(ServletRequest req) throws Exception;
    public String getFieldToValidate();
    public String getErrorMessage();
    public String writeHiddenField();
    public Validatable decodeHiddenField(String str) throws Exception; // returns a decoded clasname object

  } // Validatable
