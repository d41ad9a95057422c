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
<p id="nestedSwitch"><j:switch>
  <j:case test="${param.a == '1'}">A1[<j:switch><j:case test="${param.b == '1'}">B1</j:case><j:default>Bd</j:default></j:switch>]</j:case>
  <j:case test="${param.a == '2'}">A2</j:case>
  <j:default>Ad</j:default>
</j:switch></p>
<p id="nestedChoose"><j:choose>
  <j:when test="${param.a == '1'}">W1[<j:choose><j:when test="${param.b == '1'}">V1</j:when><j:otherwise>Vo</j:otherwise></j:choose>]</j:when>
  <j:when test="${param.a == '2'}">W2</j:when>
  <j:otherwise>Wo</j:otherwise>
</j:choose></p>
<p id="chooseInOtherwise"><j:choose>
  <j:when test="${param.a == '1'}">W1</j:when>
  <j:otherwise>Wo[<j:choose><j:when test="${param.b == '1'}">V1</j:when><j:otherwise>Vo</j:otherwise></j:choose>]</j:otherwise>
</j:choose></p>
<p id="loneCase"><j:case test="${true}">lone case</j:case></p>
</body></html>
