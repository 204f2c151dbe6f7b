/*
 * Prints the error messages collected by the enclosing Summary tag: it looks up the Vector that
 * Summary stored in page scope under its name and writes each message on its own line inside a
 * colored FONT block, preceded by the header text when present. Nothing is printed when the vector
 * is missing or empty, and the body is always evaluated.
 */
package privaza.jsp.tags.validators;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * ErrorSummary.java
 *
 * 
 */


public class ErrorSummary extends TagSupport
{

  private String color;

  public void setColor(String in_color) 	
  {
    color = in_color;
  }

  public String getColor()
  {
    // The default is written back into the field, so later calls return it too.
    if ( color == null || "".equals(color) ) color = "#CC0000"; // RGB for Red
    return color;
  }


  public int doStartTag() throws JspException
  {
    Summary  p = (Summary) findAncestorWithClass(this,Summary.class);
    if( p == null )
    {
      throw new JspTagException("Tag can be used only with the Summary tag as parent");
    }
    String name = p.getName();
    Vector v = (Vector) pageContext.getAttribute(name);
    if(v== null) return EVAL_BODY_INCLUDE;

    try
    {
    // so I expect that the vector has exactly all the error messages held in it
    JspWriter out = pageContext.getOut();
    String headerText = (String) pageContext.getAttribute("headerText");
    if(v.size() > 0 )
    {
    out.println("<FONT COLOR=" + getColor() + ">");
    if ( headerText != null && !"".equals(headerText) ) out.println(headerText + "<br>");
    for(int i=0;i<v.size();i++)
    {
      out.println( (String) v.elementAt(i) );
      out.println("<br>");   
    }
    out.println("</FONT>");
    }
    }
    catch(IOException ioe)
    {
      throw new JspTagException(ioe.getMessage());
    }
    return EVAL_BODY_INCLUDE;
  }

}
