<%@ page import="java.util.Enumeration, weblogic.servlet.security.Utils" %>
<html>
<body>
<h1>Received</h1>
<p>Query string: <%= Utils.encodeXSS(String.valueOf(request.getQueryString())) %></p>
<ul>
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); ) {
     String name = (String) names.nextElement(); %>
  <li><%= Utils.encodeXSS(name) %> = <%= Utils.encodeXSS(request.getParameter(name)) %></li>
<% } %>
</ul>
</body>
</html>
