<%@ page contentType="text/html;charset=UTF-8" %>
<html><head><title>JSP tag library example</title></head><body>
<h1>JSP tag library example</h1>
<ul>
  <li><a href="conditional.jsp?pick=a">if, choose/when/otherwise, switch/case/default</a>
      (also <a href="conditional.jsp?pick=b">b</a>, <a href="conditional.jsp?pick=c">c</a>, <a href="conditional.jsp">none</a>)</li>
  <li><a href="beans.jsp">iterator, fieldIterator and field over a List, an array, a Vector and an Iterator</a></li>
  <li><a href="jdbc.jsp">iterator over JDBC result sets and a RowSet</a></li>
  <li><a href="jdo.jsp">JDO persistenceManager and query</a>:
      <a href="jdo.jsp?action=commit">commit</a>, <a href="jdo.jsp?action=rollback">roll back</a>,
      <a href="jdo.jsp?action=cleanup">commit at the end of the request</a></li>
  <li>errors: <a href="errors.jsp?fail=noResults">no results</a>, <a href="errors.jsp?fail=unknownField">unknown field</a>,
      <a href="errors.jsp?fail=reverse">reverse over an Iterator</a>, <a href="errors.jsp?fail=noConnection">no connection source</a>,
      <a href="errors.jsp?fail=notFactory">not a connection factory</a>, <a href="errors.jsp?fail=status">bad status</a>,
      <a href="errors.jsp?fail=parameters">parameters not given</a>, <a href="errors.jsp?fail=className">unknown class</a></li>
</ul>
</body></html>
