/*
 * Drives server-side validation for a page: doStartTag checks whether the request posts back to
 * the same page, rebuilds the posted validators from their wlhidden parameters, runs them, and
 * either forwards a fully valid request and skips the page or exposes the error messages to the
 * body. FormTag takes form names from the counter and sets statePrinted, and ErrorSummary reads
 * the error vector from page scope. doEndTag resets isValid after a forward or writes the
 * wlPageName field that makes the next post be validated.
 */
package privaza.jsp.tags.validators;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import weblogic.servlet.security.Utils;

/**
 * Summary.java
 *
 *
 *
 */


public class Summary extends TagSupport
  {  // Summary

      // fields

      /**
       * isValid is set at the end of processValidation()
       */
      private boolean isValid;
      /**
       * Counter FormTag uses to name unnamed forms; release resets it to 0.
       */
      private int hiddenFieldCount;

      private Vector validators ;
      private Vector errorVector ;
      /**
       * Set by FormTag.doEndTag once it has written wlPageName, so doEndTag here does not write a
       * second one.
       */
      boolean statePrinted = false; 



      private boolean addQueryParams;
      private boolean doProcess = false;
      static boolean debug = false;
      /**
       * Matches a path that starts with // or a URI scheme such as http:, or has a segment equal
       * to .., WEB-INF or META-INF in any case ended by ;, / or the end; /WEB-INF/a.jsp and
       * a/../b.jsp match, next.jsp does not.
       */
      private static final Pattern OUTSIDE_APPLICATION =
          Pattern.compile("^(//|[A-Za-z][A-Za-z0-9+.-]*:)|(?i)(^|/)(\\.\\.|WEB-INF|META-INF)(;|/|$)");

      
      private String redirectPage, name,headerText; 
      private String formName, formAction;

      public Summary()
      {
	  this.isValid = false;
	  this.validators = new Vector();
          this.errorVector = new Vector();
        
      }

      /** Set methods get called by the container now */

      public void setName(String in_name) 
      {
	  name = in_name;
      }
      public void setHeaderText(String in_headerText) 
      {
	  headerText = in_headerText;
      }
      public void setRedirectPage(String in_redirectPage) 
      {
	  redirectPage = in_redirectPage;
      }
	
      public void setAddQueryParams(boolean in_addQueryParams) 
      {
	  addQueryParams = in_addQueryParams;
      }

      public boolean doProcessValidation() 
      {
	return doProcess;
      }

      public String getFormName()
      {
        return formName;
      }

      public String getName()
      {
        return name;
      }

      public int doStartTag() throws JspTagException
      {
      try
      {
	if(debug) p("doStartTag of :" + ((HttpServletRequest)pageContext.getRequest()).getRequestURI());
	processValidation();

	// set state only if there were no validation failures
 
	if(this.isValid)
	{
			
	    // if a valid request, then do a processRedirect
	    processRedirect();
	    // The body is skipped because the request has already been forwarded or redirected.
	    return SKIP_BODY;
	}

	// Same default name SummaryTEI declares, so the scripting variable and ErrorSummary find the
	// vector.
	if(name == null)
	  name = "errorVector";
	pageContext.setAttribute(name,this.errorVector, PageContext.PAGE_SCOPE); 
	if(this.headerText == null) headerText = "";
	pageContext.setAttribute("headerText",this.headerText, PageContext.PAGE_SCOPE); 	      
	return EVAL_BODY_INCLUDE;

     }
     catch(Exception ex) 
      {
	if(debug) ex.printStackTrace();
	throw new JspTagException(ex.getMessage());
      }

     }

  public int doEndTag() throws JspTagException
  {
  if(this.isValid)
    { 
	this.isValid = false;
     
	// Resetting here makes a reused instance start the next request as invalid; SKIP_PAGE stops
	// the rest of the page after the forward.
	return SKIP_PAGE;
    }
   

    try
    {
	if(debug) p("doEndTag of" + ((HttpServletRequest)pageContext.getRequest()).getRequestURI());

	HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
	String stateTxt = "<INPUT TYPE=\"hidden\" NAME=\"wlPageName\" VALUE=\"" + Utils.encodeXSS(req.getRequestURI()) + "\"> ";

	
	if(!statePrinted) pageContext.getOut().write(stateTxt);	
        return EVAL_PAGE; 
 
      }
      catch(Exception ex)
      {
	throw new JspTagException(ex.getMessage());
      }

  }
   public void release()
   {
     if(debug) p("release() ");
     this.isValid = false;
     name = "";
     redirectPage = "";
     hiddenFieldCount	= 0;
     
     this.validators.removeAll(validators);
     this.validators = null; // could be garbage collected..	

     formAction = null;
     formName = null;
     addQueryParams = false;
   }



  /**
   * Reconstructs the validators from the hidden "wlhidden*" request
   * parameters written by the validator tags.
   */
  void initializeValidators() throws Exception
  {
     if(debug) p("initializeValidators");

    // Posted by FormTag from its action attribute; processRedirect prefers it over redirectPage.
    String postedAction = pageContext.getRequest().getParameter("wlRedirectPage");

    formName = pageContext.getRequest().getParameter("wlFormName");

    // At least one target must exist, though an empty posted action still passes and falls back to
    // redirectPage.
    if(redirectPage == null && postedAction == null) 
      throw new IllegalArgumentException("Either the redirectPage attribute must be set on the summary tag OR the formTag must be used with a valid action attribute withing the summary tag");

    if( postedAction != null && !"".equals(postedAction) )
    {
      if(!isApplicationPage(postedAction))
        throw new IllegalArgumentException("action attribute of the Form tag must be legal");
      formAction = Utils.encodeXSS(postedAction);
    }
    
    Enumeration parameterNames = pageContext.getRequest().getParameterNames();
    String parameterName;
    Validatable validator;
    while(parameterNames.hasMoreElements())
    {
      parameterName = (String) parameterNames.nextElement();
      // Each parameter named wlhidden* is one serialized validator; the order of parameter names
      // sets the order validators run and errors are listed.
      if( parameterName.startsWith("wlhidden") )
      {
        validator = constructObject(pageContext.getRequest().getParameter(parameterName));
        if( validator != null ) validators.addElement(validator);
      }
    }
 

  }
  /**
   * Whether a posted page stays in this web application as the request dispatcher reads it:
   * no scheme or host, no ".." and no WEB-INF or META-INF folder.
   */
  private static boolean isApplicationPage(String page) throws UnsupportedEncodingException
  {
    // Only the part before the first ? is checked, after UTF-8 decoding and turning backslashes
    // into slashes, so %2e%2e/x.jsp and ..\x.jsp both read as ../x.jsp and are rejected.
    String path = URLDecoder.decode(page.split("\\?", 2)[0], "UTF-8").replace('\\', '/');
    return !OUTSIDE_APPLICATION.matcher(path).find();
  }

  Validatable constructObject(String hiddenData) throws Exception
  {
    // the class is only initialized and instantiated if it is a Validatable
    Class validatorClass = Class.forName(hiddenData.substring(hiddenData.indexOf("className=") + "className=".length(),hiddenData.indexOf(Validatable.SEPERATOR)),false,pageContext.getPage().getClass().getClassLoader());
    if(!Validatable.class.isAssignableFrom(validatorClass))
      throw new ClassCastException(validatorClass.getName() + " does not implement Validatable");
    Validatable v = (Validatable) validatorClass.newInstance();
    // The blank instance is only a decoder; the object decodeHiddenField returns is what gets
    // kept.
    return v.decodeHiddenField(hiddenData);

  }



    public synchronized void incrementCount() 
    {
	hiddenFieldCount++;
    }

    public int getCount() 
    {
	return hiddenFieldCount;
    }


    /**
     * Forwards (or redirects) a valid request to the form action or,
     * if none was posted, to the redirectPage attribute, optionally
     * appending the wlQueryString parameter.
     */
    int processRedirect() throws ServletException, IOException
    {
	if(debug) p("processRedirect");

	String path = "";
        boolean formTagUsed = true; // true indicates that action was specified in the Form tag

	// A posted form action wins; otherwise redirectPage is used, and formTagUsed only picks which
	// attribute the error message below names.
	if(formAction != null && !(formAction.equals("")) ) path = formAction;
        else
        {
          if(getFormName() == null) formTagUsed = false;
          path = (redirectPage == null) ? "" : redirectPage;
        }

	if(addQueryParams)
	{
	    String queryString = pageContext.getRequest().getParameter("wlQueryString");
	     if(queryString != null)
	     {
	     // Appends with & when the path already has a ? past its first character, else with ?; the
	     // decoded query string passes through Utils.encodeXSS first.
	     path = path + ((path.indexOf("?") > 0 ) ? "&" : "?") + Utils.encodeXSS(URLDecoder.decode(queryString, "UTF-8"));
	     }
       }
	// forward the request
	
       if(!isValid) return EVAL_PAGE;

       if("".equals(path)) 
       {
	  String msg = "";
          if(formTagUsed) msg = "action attribute of the Form tag must be legal";
	  else msg = "redirectPage attribute of the summary tag must be legal ";
          throw new IllegalArgumentException(msg);
       }

       // A forward is used whenever the container gives a dispatcher; sendRedirect is the fallback
       // only when it returns null.
       RequestDispatcher rd = pageContext.getRequest().getRequestDispatcher(path);

       if(rd != null) 
       {
           rd.forward(pageContext.getRequest(), pageContext.getResponse());
       }
       else
       {
           ((HttpServletResponse) pageContext.getResponse()).sendRedirect(path);
       }
       return SKIP_PAGE;
    }



    void processValidation() throws Exception
    {
	if(debug) p("processValidation");

	// Both vectors are cleared first so nothing from an earlier request carries over and only
	// validators rebuilt from this request run.
	errorVector.removeAllElements();
	validators.removeAllElements();
	if(checkDoProcessValidation() == false) { this.isValid  = false; return; }

	Validatable validator;
	boolean lvalid;
	initializeValidators();

        for(Enumeration e = validators.elements(); e.hasMoreElements(); )
	{

	    validator = (Validatable) e.nextElement();
	    lvalid = validator.validate(pageContext.getRequest());
	    validator.setIsValid(lvalid);
	    if(!lvalid)
	    {
		errorVector.addElement(validator.getErrorMessage());
	    }
	    
	}

       // isValid is set true only when no validator failed; doEndTag and release are what set it
       // back to false.
       if(errorVector.isEmpty()) this.isValid = true;
	
    }
    private boolean checkDoProcessValidation()
    {
	String postedPage = pageContext.getRequest().getParameter("wlPageName");
    	String requestedPage = ((HttpServletRequest)pageContext.getRequest()).getRequestURI();
	// A first visit has no wlPageName parameter, so nothing is validated until the page posts
	// back.
	if(postedPage == null || requestedPage == null ) { doProcess = false; return false; }

	String doValidate = pageContext.getRequest().getParameter("wlDoValidate");

	if(doValidate != null && doValidate.equalsIgnoreCase("false") )
	{
	  doProcess = false;
	  return false;
	}
	
	// The posted page must equal the request URI ignoring case and surrounding spaces;
	// wlDoValidate=false, in any case, turns validation off for a post.
	if(requestedPage.trim().equalsIgnoreCase(postedPage.trim()))
	{
	     doProcess = true;
             return true;
	}
	else { doProcess = false; return false; }
    }

    public Validatable register(Validatable v)
    {

     // contains uses each validator's equals, so a second tag with the same field and message gets
     // back the instance already registered instead of adding a duplicate.
     if(validators.contains(v) == false)
     {
       validators.addElement(v);
       return v;
     }
     else
     {
       int index=0;
       for(int i=0;i<validators.size();i++)
       {
         if(v.equals(validators.elementAt(i)))
         {
           index = i; break;
         }
       }
       if(index == -1) return null;
       else 
       {
         return (Validatable) validators.elementAt(index);
       }
     }

    }


    static void p(String x) 
    {
	System.out.println("[Summary]" + x);
    }

}
