<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,org.netbeans.jsptags.example.*,org.netbeans.jsptags.persistence.PersistenceConnectionHandler" %>
<%@ taglib uri="urn:org.netbeans.jsptags" prefix="j" %>
<%@ taglib uri="urn:org.netbeans.jsptags.persistence" prefix="jdo" %>
<%@ include file="WEB-INF/connection.jspf" %>
<%
  // The query's parameter minPrice (?min=, 5 if not given), as one object, or with ?form= as a
  // map or an array.
  Integer minPrice = Integer.valueOf(request.getParameter("min") == null ? "5" : request.getParameter("min"));
  if ("map".equals(request.getParameter("form"))) {
    pageContext.setAttribute("minPrice", Collections.singletonMap("minPrice", minPrice));
  } else if ("array".equals(request.getParameter("form"))) {
    pageContext.setAttribute("minPrice", new Object[] { minPrice });
  } else {
    pageContext.setAttribute("minPrice", minPrice);
  }
%>
<html><head><title>JDO tags</title></head><body>
<jdo:persistenceManager id="pm" connection="itemsDb" scope="request">
<jdo:query id="byPrice" persistenceManager="pm" persistenceManagerScope="request"
    className="org.netbeans.jsptags.example.Item" filter="price > minPrice"
    declareParameters="int minPrice" parameters="minPrice" ordering="name ascending"
    resultsId="items" resultsScope="request"/>
<h2>Items that cost more than ${param.min == null ? 5 : param.min}</h2>
<ul id="items"><j:iterator results="items" resultsScope="request"><li><j:field name="name">-</j:field>: <j:field name="price">-</j:field></li></j:iterator></ul>
<%
  // ?action= raises the price of the first item by one; what happens to the change shows on the
  // next request.
  List found = (List) request.getAttribute("items");
  if (request.getParameter("action") != null && !found.isEmpty()) {
    Item first = (Item) found.get(0);
    first.setPrice(first.getPrice() + 1);
  }
%>
<p id="action"><j:switch>
  <j:case test="${param.action == 'commit'}"><jdo:persistenceManager id="pm" scope="request" status="ok">committed</jdo:persistenceManager></j:case>
  <j:case test="${param.action == 'rollback'}"><jdo:persistenceManager id="pm" scope="request" status="error">rolled back</jdo:persistenceManager></j:case>
  <j:case test="${param.action == 'cleanup'}">committed when the request ends</j:case>
</j:switch></p>
</jdo:persistenceManager>
</body></html>
