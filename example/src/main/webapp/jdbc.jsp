<%@ page contentType="text/html;charset=UTF-8" import="java.sql.*,javax.sql.rowset.*,org.netbeans.jsptags.example.*" %>
<%@ taglib uri="urn:org.netbeans.jsptags" prefix="j" %>
<%
  String query = "SELECT NAME, PRICE FROM ITEM ORDER BY NAME";
  Connection connection = ExampleData.connect();
  try {
    pageContext.setAttribute("scrollable", connection.createStatement(
        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY).executeQuery(query));
    pageContext.setAttribute("forwardOnly", connection.createStatement().executeQuery(query));
    CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
    rowSet.populate(connection.createStatement().executeQuery(query));
    pageContext.setAttribute("rowSet", rowSet);
%>
<html><head><title>JDBC results</title></head><body>
<h2>A scrollable result set</h2>
<ul id="scrollable"><j:iterator results="scrollable" indexVar="scrollIndex"><li>${scrollIndex}: <j:field name="NAME">-</j:field>, <j:field index="1">-</j:field></li></j:iterator></ul>
<h2>A forward-only result set: each column's name and value</h2>
<ul id="forwardOnly"><j:iterator results="forwardOnly"><li><j:fieldIterator><j:field op="name">-</j:field>=<j:field>-</j:field>; </j:fieldIterator></li></j:iterator></ul>
<h2>A RowSet, in reverse</h2>
<ul id="rowSet"><j:iterator results="rowSet" direction="reverse"><li><j:field name="NAME">-</j:field></li></j:iterator></ul>
</body></html>
<%
  } finally {
    connection.close();
  }
%>
