/*
 * Writes an HTML form that posts back to the JSP it appears on, so the enclosing Summary tag can
 * validate the post there. doStartTag opens the form, naming it from the Summary's counter when no
 * name is set; doEndTag closes it after hidden fields carrying the page URI, form name, target
 * page and accumulated query string, then marks the Summary's state as printed.
 */
package privaza.jsp.tags.validators;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import weblogic.servlet.security.Utils;

public class FormTag extends TagSupport 
{
  /**
   * release restores POST; action is not the HTML form action but the page Summary forwards to
   * after a valid post.
   */
  private String method = "POST";
  private String action = "";  
  private String name;    

  public void setName(String name) 
  {
    this.name = name;
  }

  public void setAction(String action) 
  {
    this.action = action;
  }


  public void setMethod(String method) 
  {
    this.method= method;
  }

   
  public String getName() 
  {
    if(name == null ) return "";
    return name;
  }
  
  public int doStartTag() throws JspTagException
  {
    HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();

    // retrieve the jsp name from the called URL
    String jsp = Utils.encodeXSS(req.getRequestURI());
    // Keeps only the last path segment, so a request for /app/pages/order.jsp gives
    // action="order.jsp", a post back to the same page.
    jsp = jsp.substring(jsp.lastIndexOf("/") + 1, jsp.length());

    // Construct a name from the parent's counter, if the name is not set
    if (name == null || name.equals("")) {
      Summary parent = (Summary) findAncestorWithClass(this, Summary.class);
      if (parent == null) {
        throw new JspTagException("FormTag can be used only with the Summary tag as parent");
      }
      // Unnamed forms get wlform0, wlform1 and so on, in the order they start within one Summary.
      name = "wlform" + parent.getCount();
      parent.incrementCount();
    }
    StringBuffer sb = new StringBuffer("<form");

    if ((name != null) && (!"".equals(name))) {    
      sb.append(" name=\"");
      sb.append(name);
      sb.append("\"");
    }

    sb.append(" method=\"");
    sb.append(method);
    sb.append("\" action=\"");
    sb.append(jsp);
    sb.append("\" >");

    try {
      pageContext.getOut().write(sb.toString());
    }
    catch (IOException i) {
      throw new JspTagException(i.getMessage());
    }
    return EVAL_PAGE;
  }


  public int doEndTag() throws JspTagException {
    Summary parent = (Summary) findAncestorWithClass(this, Summary.class);
    if (parent == null) {
      throw new JspTagException("FormTag can be used only with the Summary tag as parent");
    }
    HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
    // retrieve the current jsp name
    StringBuffer sb = new StringBuffer();
    sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlPageName\" VALUE=\"");
    sb.append(Utils.encodeXSS(req.getRequestURI()) + "\">\n");
    sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlFormName\" VALUE=\"");
    sb.append(getName());
    sb.append("\">\n");

    sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlRedirectPage\" VALUE=\"");
    // Summary reads this as wlRedirectPage and checks it with isApplicationPage before forwarding
    // to it.
    sb.append(action);
    sb.append("\">\n");


    // wlQueryString carries the original query string across posts, so that
    // it is not dropped when one of the validators fails.
    // Format of query string:
    // URLEncoder.encode(req.getQueryString() + & + URLDecoder.decode(wlQueryString))

    String requestQueryString = req.getQueryString(); // always from a GET

    String postedQueryString = req.getParameter("wlQueryString");
    if(postedQueryString != null)
    try { postedQueryString = URLDecoder.decode(postedQueryString,"UTF-8"); }
    catch(UnsupportedEncodingException e)
    {
	postedQueryString = URLDecoder.decode(postedQueryString);
    }

    StringBuffer aBuffer = new StringBuffer();
  
    if( requestQueryString != null) 
    {
	// The GET query string comes first and the decoded posted one follows after "&"; id=5 with a
	// posted mode%3Dedit gives id=5&mode=edit.
	if(postedQueryString == null) aBuffer.append(requestQueryString);
	else 
	{
	    aBuffer.append(requestQueryString);
	    aBuffer.append("&");
	    aBuffer.append(postedQueryString);
	}
        
    }
    else
    {
	if(postedQueryString != null) aBuffer.append(postedQueryString);
    }
    String queryString = aBuffer.toString();

    // aBuffer.toString() is never null, so the field is always written, with an empty value when
    // neither source has a query string.
    if(queryString != null) 
    { 
	// The combined string is encoded once, so id=5&mode=edit is stored as id%3D5%26mode%3Dedit and
	// arrives as a single parameter value.
	try { queryString = URLEncoder.encode(queryString, "UTF-8");  }
        catch(UnsupportedEncodingException e )
	{
	   queryString = URLEncoder.encode(queryString);
	}
	sb.append("<INPUT TYPE=\"hidden\" NAME=\"wlQueryString\" VALUE=\"");
	sb.append(queryString );
	sb.append("\">\n");
    }


    sb.append("</form>");
    try {
      pageContext.getOut().write(sb.toString());
    }
    catch (IOException i) {
      throw new JspTagException(i.getMessage());
    }
    // Tells Summary.doEndTag not to write its own wlPageName field, since one was written above.
    parent.statePrinted = true;
    return EVAL_PAGE;
  }

  /**
   * Releases the tag so that it may be used by another page,
   * execting whatever is necessary to be done for lifetime of a
   * tag instance.  
   */
  public void release() 
  {
    // An empty name makes the next doStartTag take a fresh name from the Summary counter.
    name = "";
    method = "POST";
    action = "";
  }

}
