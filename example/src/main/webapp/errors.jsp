<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,org.netbeans.jsptags.example.*,org.netbeans.jsptags.persistence.PersistenceConnectionHandler" %>
<%@ taglib uri="urn:org.netbeans.jsptags" prefix="j" %>
<%@ taglib uri="urn:org.netbeans.jsptags.persistence" prefix="jdo" %>
<%@ include file="WEB-INF/connection.jspf" %>
<%
  pageContext.setAttribute("list", ExampleData.items());
  pageContext.setAttribute("iterator", ExampleData.items().iterator());
  pageContext.setAttribute("notFactory", "not a connection factory");
%>
<html><head><title>Errors</title></head><body>
<%-- Each ?fail= fails in its own way; the container shows the tag's message. --%>
<j:switch>
  <j:case test="${param.fail == 'noResults'}"><j:iterator results="missing">-</j:iterator></j:case>
  <j:case test="${param.fail == 'unknownField'}"><j:iterator results="list"><j:field name="weight">-</j:field></j:iterator></j:case>
  <j:case test="${param.fail == 'reverse'}"><j:iterator results="iterator" direction="reverse">-</j:iterator></j:case>
  <j:case test="${param.fail == 'noConnection'}"><jdo:persistenceManager id="pm" connection="missing" scope="request"/></j:case>
  <j:case test="${param.fail == 'notFactory'}"><jdo:persistenceManager id="pm" connection="notFactory" connectionScope="page" scope="request"/></j:case>
  <j:case test="${param.fail == 'status'}">
    <%-- The change made before the failing tag is rolled back when the request ends. --%>
    <jdo:persistenceManager id="pm" connection="itemsDb" scope="request">
      <jdo:query id="all" persistenceManager="pm" persistenceManagerScope="request"
          className="org.netbeans.jsptags.example.Item" ordering="name ascending" resultsId="items" resultsScope="page"/>
      <% Item first = (Item) ((List) pageContext.getAttribute("items")).get(0); first.setPrice(first.getPrice() + 100); %>
      <jdo:persistenceManager id="pm" scope="request" status="done"/>
    </jdo:persistenceManager>
  </j:case>
  <j:case test="${param.fail == 'commit'}">
    <%-- A price below 0 breaks the table's check: the commit when the request ends fails. --%>
    <jdo:persistenceManager id="pm" connection="itemsDb" scope="request">
      <jdo:query id="all" persistenceManager="pm" persistenceManagerScope="request"
          className="org.netbeans.jsptags.example.Item" ordering="name ascending" resultsId="items" resultsScope="page"/>
      <% ((Item) ((List) pageContext.getAttribute("items")).get(0)).setPrice(-1); %>
    </jdo:persistenceManager>
  </j:case>
  <j:case test="${param.fail == 'parameters'}">
    <jdo:persistenceManager id="pm" connection="itemsDb" scope="request">
      <jdo:query id="q" persistenceManager="pm" persistenceManagerScope="request"
          className="org.netbeans.jsptags.example.Item" declareParameters="int minPrice" resultsId="items"/>
    </jdo:persistenceManager>
  </j:case>
  <j:case test="${param.fail == 'className'}">
    <jdo:persistenceManager id="pm" connection="itemsDb" scope="request">
      <jdo:query id="q" persistenceManager="pm" persistenceManagerScope="request"
          className="org.netbeans.jsptags.example.Missing" resultsId="items"/>
    </jdo:persistenceManager>
  </j:case>
</j:switch>
</body></html>
