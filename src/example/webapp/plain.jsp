<%@ taglib uri="http://privaza/tags/validators" prefix="v" %>
<html>
<body>
<h1>Subscribe</h1>
<form method="post" action="plain.jsp">
<v:summary redirectPage="target.jsp">
  <v:errorSummary color="#0000CC"/>
  E-mail: <input name="email">
  <v:validator fieldToValidate="email" errorMessage="E-mail is required"
      validatorClass="privaza.jsp.tags.validators.RequiredFieldValidator">[email missing]</v:validator><br>
  <input type="submit" value="Send">
</v:summary>
</form>
</body>
</html>
