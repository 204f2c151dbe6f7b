<%@ taglib uri="http://privaza/tags/validators" prefix="v" %>
<html>
<body>
<h1>Sign up</h1>
<v:summary name="errors" headerText="Please correct the following:" addQueryParams="true">
  <v:errorSummary/>
  <v:form action="target.jsp">
    Name: <input name="username">
    <v:validator fieldToValidate="username" errorMessage="Name is required"
        validatorClass="privaza.jsp.tags.validators.RequiredFieldValidator">[name missing]</v:validator><br>
    Age: <input name="age">
    <v:validator fieldToValidate="age" expression="[0-9]+" errorMessage="Age must be digits only"
        validatorClass="privaza.jsp.tags.validators.RegExpValidator">[age not digits]</v:validator><br>
    Password: <input type="password" name="first"><br>
    Again: <input type="password" name="second">
    <v:validator fieldToValidate="second,first" errorMessage="Passwords do not match"
        validatorClass="privaza.jsp.tags.validators.CompareValidator">[passwords differ]</v:validator><br>
    <input type="submit" value="Send">
  </v:form>
</v:summary>
</body>
</html>
