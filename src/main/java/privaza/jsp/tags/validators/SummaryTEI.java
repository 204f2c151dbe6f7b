/*
 * Declares two scripting variables visible from the start of the Summary tag: a Vector named by
 * the name attribute, or errorVector when absent, and the String headerText, matching what
 * Summary.doStartTag stores.
 */
package privaza.jsp.tags.validators;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * SummaryTEI.java
 *
 * 
 */


public class SummaryTEI extends TagExtraInfo
  { // SummaryTEI

    public VariableInfo[] getVariableInfo(TagData data) 
    {
	VariableInfo[] vi = new VariableInfo[2];
	vi[0] = new VariableInfo((data.getAttributeString("name") == null) ? "errorVector" : data.getAttributeString("name") , 
	    "java.util.Vector", true, VariableInfo.AT_BEGIN);
	vi[1] = new VariableInfo("headerText" , "java.lang.String", true, VariableInfo.AT_BEGIN);
        return vi;
    }

  } // SummaryTEI
