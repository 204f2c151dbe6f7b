/*
 * Drives the example JSP pages end to end over real HTTP against one embedded Tomcat started for
 * the whole class. Each test GETs a page and scrapes its hidden inputs through hiddenFields. It
 * may alter them, posts them back with user fields through post or signUp, then checks the
 * returned HTML for error boxes, per-field markers or the forwarded target's output. All helpers
 * build on base, so startExample must run before any of them.
 */
package privaza.jsp.tags.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Uses the example pages over HTTP as a browser would: reads a page, then posts back every
 * hidden input it holds, plus the user's fields.
 */
public class ExamplePagesTest
{
  /**
   * Allows one optional space before each '='; group 1 is the name, word characters only, and
   * group 2 the raw value up to the next double quote. For example, NAME="wlFormName"
   * VALUE="wlform0" gives wlFormName and wlform0. Matching is case sensitive, so lowercase markup
   * is not scraped.
   */
  private static final Pattern HIDDEN =
      Pattern.compile("<INPUT TYPE ?=\"hidden\" NAME=\"(\\w+)\" VALUE ?=\"([^\"]*)\"");

  private static Tomcat tomcat;
  private static String base;

  @BeforeClass
  public static void startExample() throws Exception
  {
    // Port 0 lets the system pick a free port, so the real one is read back from the started
    // connector.
    tomcat = ExampleServer.start(0);
    base = "http://localhost:" + tomcat.getConnector().getLocalPort();
  }

  @AfterClass
  public static void stopExample() throws Exception
  {
    tomcat.stop();
    tomcat.destroy();
  }

  /** GETs the path, or POSTs the form body to it; returns the page, error pages included. */
  private static String fetch(String path, String formBody) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
    // A null body means GET; asking for the output stream with doOutput set turns the request into
    // a POST.
    if (formBody != null) {
      connection.setDoOutput(true);
      connection.getOutputStream().write(formBody.getBytes("UTF-8"));
    }
    // For a status of 400 or above, getInputStream throws, so the body is read from the error
    // stream and tests can assert on error pages.
    InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
        : connection.getErrorStream();
    // The \A delimiter matches only at the start of input, so next returns the whole body as one
    // token; an empty body has no token and gives "".
    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
    return scanner.hasNext() ? scanner.next() : "";
  }

  /** The hidden inputs of the page at path, in page order, their values HTML-unescaped. */
  private static Map<String, String> hiddenFields(String path) throws IOException
  {
    // The insertion order is the page order that the first test asserts; a repeated name keeps its
    // first position but takes its last value.
    Map<String, String> fields = new LinkedHashMap<String, String>();
    Matcher m = HIDDEN.matcher(fetch(path, null));
    while (m.find()) {
      // &amp; is undone last, so an escaped entity such as &amp;lt; becomes the text &lt; and not
      // <.
      fields.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">")
          .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
    }
    return fields;
  }

  /** Posts the hidden fields and the user's fields, given as name, value pairs. */
  private static String post(String path, Map<String, String> hidden, String... userFields)
      throws IOException
  {
    // Copying leaves the caller's map unchanged; a user field whose name is already present keeps
    // that place but takes the user's value.
    Map<String, String> fields = new LinkedHashMap<String, String>(hidden);
    // userFields must alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
    // on the last name.
    for (int i = 0; i < userFields.length; i += 2) {
      fields.put(userFields[i], userFields[i + 1]);
    }
    StringBuilder body = new StringBuilder();
    for (Map.Entry<String, String> field : fields.entrySet()) {
      body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
          .append(URLEncoder.encode(field.getValue(), "UTF-8")).append('&');
    }
    return fetch(path, body.toString());
  }

  /** The hidden fields of the sign-up form, with text replaced in each. */
  private static Map<String, String> tampered(String text, String replacement) throws IOException
  {
    Map<String, String> hidden = hiddenFields("/form.jsp");
    for (Map.Entry<String, String> field : hidden.entrySet()) {
      // setValue changes values during iteration, which is allowed because no key is added or
      // removed.
      field.setValue(field.getValue().replace(text, replacement));
    }
    return hidden;
  }

  /** Posts the sign-up form read from path with these values. */
  private static String signUp(String path, String username, String age, String first,
      String second) throws IOException
  {
    // The hidden fields come from path, which may carry a query string, but the post always goes
    // to /form.jsp.
    return post("/form.jsp", hiddenFields(path),
        "username", username, "age", age, "first", first, "second", second);
  }

  /** What errorSummary wrote in the given colour. */
  private static String errorBox(String page, String color)
  {
    // The box runs from its opening FONT tag up to the next </FONT>; if there is no box, the
    // assertion fails with the whole page as its message.
    int start = page.indexOf("<FONT COLOR=" + color + ">");
    assertTrue(page, start >= 0);
    return page.substring(start, page.indexOf("</FONT>", start));
  }

  @Test
  public void firstGetWritesTheFormAndItsHiddenFields() throws Exception
  {
    String page = fetch("/form.jsp", null);
    assertTrue(page, page.contains("<form name=\"wlform0\" method=\"POST\" action=\"form.jsp\" >"));
    // a pooled summary goes on counting from its last use
    List<String> names = new ArrayList<String>(hiddenFields("/form.jsp").keySet());
    // The expected names are built from whatever number the first one carries, so wlhidden5 gives
    // wlhidden5, wlhidden6 and wlhidden7.
    int first = Integer.parseInt(names.get(0).substring("wlhidden".length()));
    assertEquals(Arrays.asList("wlhidden" + first, "wlhidden" + (first + 1), "wlhidden" + (first + 2),
        "wlPageName", "wlFormName", "wlRedirectPage", "wlQueryString"), names);
    assertFalse(page, page.contains("<FONT"));
    assertFalse(page, page.contains("[name missing]"));
  }

  @Test
  public void badPostsShowTheErrorsOfTheFieldsThatFail() throws Exception
  {
    // A single space counts as a missing name, "x" is not digits and "a" differs from "b", so
    // three validators fail at once.
    String page = signUp("/form.jsp", " ", "x", "a", "b");
    String box = errorBox(page, "#CC0000");
    for (String text : new String[] {"Please correct the following:", "Name is required",
        "Age must be digits only", "Passwords do not match"}) {
      assertTrue(text, box.contains(text));
    }
    for (String marker : new String[] {"[name missing]", "[age not digits]", "[passwords differ]"}) {
      assertTrue(marker, page.contains(marker));
    }
    page = signUp("/form.jsp", " ", "42", "pw", "pw");
    // once: the later validator that reuses the pooled tag handler skips its body
    assertEquals(page, 2, page.split("\\[name missing\\]", -1).length);
  }

  @Test
  public void goodPostIsForwardedToTheFormAction() throws Exception
  {
    signUp("/form.jsp", " ", "x", "a", "b"); // the errors of an earlier post are not kept
    String page = signUp("/form.jsp", "Ann", "42", "pw", "pw");
    assertTrue(page, page.contains("<h1>Received</h1>"));
    assertTrue(page, page.contains("<li>username = Ann</li>"));
    assertTrue(page, page.contains("<li>age = 42</li>"));
  }

  @Test
  public void queryStringOfTheFirstGetReachesTheTarget() throws Exception
  {
    // The query string of the first GET travels in the hidden fields, so the target sees id and x
    // although the post URL has none.
    String page = signUp("/form.jsp?id=7&x=1", "Ann", "42", "pw", "pw");
    assertTrue(page, page.contains("<li>id = 7</li>"));
    assertTrue(page, page.contains("<li>x = 1</li>"));
  }

  @Test
  public void regExpValidatorMatchesTheWholeValueAndPassesAnEmptyOne() throws Exception
  {
    // "42x" starts with digits yet fails, so the pattern must cover the whole value.
    assertTrue(signUp("/form.jsp", "Ann", "42x", "pw", "pw").contains("[age not digits]"));
    assertTrue(signUp("/form.jsp", "Ann", "", "pw", "pw").contains("<h1>Received</h1>"));
  }

  @Test
  public void compareValidatorComparesUnlessTheFirstNamedFieldIsEmpty() throws Exception
  {
    // A mismatch fails, while an empty second field skips the comparison and lets the post
    // through.
    assertTrue(signUp("/form.jsp", "Ann", "42", "pw", "px").contains("[passwords differ]"));
    // equal values pass: goodPostIsForwardedToTheFormAction
    assertTrue(signUp("/form.jsp", "Ann", "42", "pw", "").contains("<h1>Received</h1>"));
  }

  @Test
  public void pageWithoutFormTagValidatesAndForwardsToRedirectPage() throws Exception
  {
    // An empty email fails and the summary is written in blue; a valid post is forwarded to the
    // hidden redirect page.
    String page = post("/plain.jsp", hiddenFields("/plain.jsp"), "email", "");
    assertTrue(errorBox(page, "#0000CC").contains("E-mail is required"));
    assertTrue(page, page.contains("[email missing]"));
    page = post("/plain.jsp", hiddenFields("/plain.jsp"), "email", "ann@example.org");
    assertTrue(page, page.contains("<li>email = ann@example.org</li>"));
  }

  @Test
  public void postWithDoValidateFalseIsNotValidated() throws Exception
  {
    Map<String, String> hidden = hiddenFields("/form.jsp");
    // Adds a field that the page does not write; the form comes back with no box or marker
    // although username is empty and age is not digits.
    hidden.put("wlDoValidate", "false");
    String page = post("/form.jsp", hidden, "username", "", "age", "x");
    assertTrue(page, page.contains("<h1>Sign up</h1>"));
    assertFalse(page, page.contains("<FONT"));
    assertFalse(page, page.contains("[name missing]"));
  }

  @Test
  public void badHiddenFieldsAndAMissingTargetAreReported() throws Exception
  {
    // A class that does not implement Customizable put in the validator's class field must be
    // rejected by name.
    assertTrue(post("/form.jsp", tampered(RequiredFieldValidator.class.getName(), "java.lang.String"))
        .contains("java.lang.String does not Implement privaza.jsp.tags.validators.Customizable"));
    // Cutting the compare list to one name must be reported as malformed.
    assertTrue(post("/form.jsp", tampered("second,first", "second")).contains(
        "fieldToValidate must be of the form fieldToBeCompared, fieldToBeComparedAgainst"));
    String secret = "WEB-INF/classes/META-INF/privaza-validators.tld";
    // Forwarding the valid post to a path under WEB-INF must be refused as an illegal form action.
    assertTrue(post("/form.jsp", tampered("target.jsp", secret), "username", "Ann", "age", "42",
        "first", "pw", "second", "pw").contains("action attribute of the Form tag must be legal"));

    Map<String, String> hidden = hiddenFields("/form.jsp");
    hidden.remove("wlRedirectPage");
    assertTrue(post("/form.jsp", hidden).contains(
        "Either the redirectPage attribute must be set on the summary tag"));
  }

  @Test
  public void tagsRefuseToRunOutsideASummary() throws Exception
  {
    try {
      // A handler created outside a page has no enclosing summary, so doStartTag must throw
      // JspException; the empty catch accepts it.
      new ErrorSummary().doStartTag();
      fail("errorSummary ran without a summary");
    } catch (JspException expected) {
    }
    try {
      new CustomValidator().doStartTag();
      fail("validator ran without a summary");
    } catch (JspException expected) {
    }
  }
}
