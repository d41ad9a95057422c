<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib uri="urn:org.netbeans.jsptags" prefix="j" %>
<html><head><title>Conditional tags</title></head><body>
<p id="if"><j:if test="${!empty param.pick}">picked ${param.pick}</j:if></p>
<p id="choose"><j:choose>
  <j:when test="${param.pick == 'a'}">when a</j:when>
  <j:when test="${param.pick == 'a' || param.pick == 'b'}">when b</j:when>
  <j:otherwise>otherwise</j:otherwise>
</j:choose></p>
<p id="switch"><j:switch>
  <j:case test="${param.pick == 'a'}">case a</j:case>
  <j:case test="${param.pick == 'b'}" break="false">case b without break</j:case>
  <j:case test="${param.pick == 'c'}">case c</j:case>
  <j:default>default</j:default>
</j:switch></p>
</body></html>
