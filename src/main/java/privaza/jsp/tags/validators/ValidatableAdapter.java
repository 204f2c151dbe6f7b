package privaza.jsp.tags.validators;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;

/**
 *   An adapter class for java beans that are required to 
 *   validate input of HTML elements.  
 */

public abstract class ValidatableAdapter implements Validatable, Serializable{

    //Contains the field that is being validated
    protected String fieldToValidate;

    //The error message associated with this instance
    protected String errorMessage;

    //The Validation status.
    protected boolean isValid;

    /**
     * Simple query for the status of the validation operation. 
     *
     * @return   true or false
     */
    public boolean isValid() {
        return isValid;
    }
    /**
     * This function sets the result of the validation operation
     */
    public void setIsValid(boolean isValid){
        this.isValid = isValid;
    }

    /**
     * Returns the error message that will be written out if valid = false
     * @return   String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Simple accessor
     * @return   String
     */
    public String getFieldToValidate() {
        return fieldToValidate;
    }

    // Debug output hook; does nothing.
    static void p(String s) {
    }

    //---------------------------- Members defined as implemented in this adapter [start]

    public String writeHiddenField(){
        // Passes an empty table, so only className, fieldToValidate and errorMessage are encoded.
        // The result ends with the characters that close the INPUT tag opened by getHiddenField.
        return defaultWriteHiddenField(new Hashtable());
    }
    /**
     * Default implementation decodes nothing and returns null.
     */
    public Validatable decodeHiddenField(String hiddenFieldValue)
    throws Exception {
        // Subclasses that rebuild themselves from the hidden field override this. Here null means
        // nothing was decoded.
        return null;
    }

    /**
     * This is where you implement your <Bean>.validate() operation.
     *
     */
    public abstract boolean validate(ServletRequest req) throws Exception;

    //---------------------------- Members defined as implemented in this adapter [end]

    /**
     * The expectation of this method is that one of the parameters is the field to be validated
     * @param fieldToValidate The fieldToValidate to set
     */
    public void setFieldToValidate(String fieldToValidate) {
        this.fieldToValidate = fieldToValidate;
    }

    /**
     * Set a custom error message. 
     * @param message must always be dequoted using attribdequote function.
     */
    public void setErrorMessage(String message) {
        // Stored dequoted. defaultWriteHiddenField encodes it again for the attribute.
        this.errorMessage = CustomizableAdapter.attributeDequote(message);
    }

    /**
     * Utility function for encoding an object such that it can be stored in a
     * hidden field.
     */
    public String defaultWriteHiddenField(Hashtable moreDataHashTable){

        //The final string that will be returned
        StringBuffer returnString = new StringBuffer("");

        // Example layout: className=pkg.X-wlsep-fieldToValidate=age-wlsep-errorMessage=Too
        // young-wlsep-">. Every value is terminated by the separator, and defaultDecodeHiddenField
        // relies on that.
        returnString.append("className=");
        returnString.append(getClass().getName());
        // Add the important part
        returnString.append(SEPERATOR);
        returnString.append("fieldToValidate=");
        // A null field comes back from attributeEncode as null, and StringBuffer then appends the
        // text "null".
        returnString.append(attributeEncode(fieldToValidate));
        returnString.append(SEPERATOR);
        returnString.append("errorMessage=");
        returnString.append(attributeEncode(errorMessage));

        //Check if we need to add more values
        if(moreDataHashTable != null) {
            String newFieldName = null;
            String newFieldValue = null;
            // Hashtable enumeration order is unspecified, so extra pairs appear in no fixed order.
            // Keys and values must be Strings, or the casts throw ClassCastException. Neither may
            // contain "-wlsep-", and keys may not contain "=", or decoding splits them in the
            // wrong place.
            for(
                Enumeration e=moreDataHashTable.keys() ; e.hasMoreElements() ;) {
                newFieldName = (String)e.nextElement();
                newFieldValue =(String) moreDataHashTable.get(newFieldName);
                returnString.append(SEPERATOR);
                returnString.append(attributeEncode(newFieldName)+"=");
                returnString.append(attributeEncode(newFieldValue));
            }
        }
        // A trail to indicate the condition
        returnString.append(SEPERATOR);
        // Closes the VALUE attribute and INPUT tag begun in ValidatableTagAdapter.getHiddenField.
        returnString.append("\">");
        return returnString.toString();
    }

    /**
     * Encodes a value for use inside a quoted HTML attribute.
     */
    private static String attributeEncode(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // One pass per character, so an '&' produced by an earlier replacement is never
            // escaped again. "=" and "-" pass through unchanged.
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Utility function for decoding an object that is
     * serialized as a string and embedded in a hidden field.  This function
     * returns a hashtable so that the caller can access the
     * other fields that might have been added to this string.
     * Whatever the user adds to this string must also be able to be
     * decoded by him.
     * warning: User added fields must not follow immediately after and "=" --
     * because the delimiter will not be recognized.
     */
    public Hashtable defaultDecodeHiddenField(String hiddenFieldValue) {
        Hashtable returnValue = new Hashtable();

        String fieldValue = hiddenFieldValue;
        String key = null;
        String value = null;
        // Each pass takes the key up to the first "=" and the value up to the next separator, then
        // drops that pair. Example: "a=1-wlsep-b=2-wlsep-\">" gives {a=1, b=2}, and the leftover
        // "\">" has no "=", which ends the loop. A "=" with no separator after it makes substring
        // throw, and a null argument throws NullPointerException.
        int keyValSeparator = fieldValue.indexOf("=");
        int valueEnd = fieldValue.indexOf(SEPERATOR);

        while(keyValSeparator >=0){
            key = fieldValue.substring(0,keyValSeparator);
            value = fieldValue.substring(keyValSeparator+1,valueEnd);
            // A repeated key keeps its last value.
            if((key !=null) &&(value != null))
                returnValue.put(key,value);

            fieldValue = fieldValue.substring(
                                                              valueEnd+SEPERATOR.length(),fieldValue.length());
            keyValSeparator = fieldValue.indexOf("=");
            valueEnd = fieldValue.indexOf(SEPERATOR);
        }
        return returnValue;
    }
}
