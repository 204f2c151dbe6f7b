/*
 * Stand-in for WebLogic's weblogic.servlet.security.Utils, which no registry serves.
 * It holds only the member the tags call. Its callers put the result into HTML attribute
 * values and into forward paths and query strings, so it escapes the four characters that
 * end an attribute or open a tag and leaves every other character, '&' included, as it is.
 */
package weblogic.servlet.security;

public class Utils
{
  public static String encodeXSS(String text)
  {
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
