<%@ page contentType="text/html;charset=UTF-8" import="java.util.*,org.netbeans.jsptags.example.*" %>
<%@ taglib uri="urn:org.netbeans.jsptags" prefix="j" %>
<%
  List<Item> items = ExampleData.items();
  pageContext.setAttribute("list", items);
  pageContext.setAttribute("array", items.toArray());
  pageContext.setAttribute("vector", new Vector<Item>(items));
  pageContext.setAttribute("iterator", items.iterator());
  // what ?source= names (list, array or vector) is shown under "source"; the list if none
  pageContext.setAttribute("source", items);
%>
<html><head><title>Bean results</title></head><body>
<h2>A List: named fields, row number and passes</h2>
<ul id="list"><j:iterator results="list" indexVar="listIndex" iterationsVar="listPasses"><li>${listIndex}/${listPasses}: <j:field name="name">-</j:field> costs <j:field name="price">-</j:field></li></j:iterator></ul>
<h2>An array: indexed fields, and a field named by its body</h2>
<ul id="array"><j:iterator results="array"><li><j:field index="0" op="name">-</j:field>=<j:field index="0">-</j:field>, <j:field name="_fromBody_">price</j:field></li></j:iterator></ul>
<h2>A Vector: each field's name and value</h2>
<ul id="vector"><j:iterator results="vector" resultsScope="page"><li><j:fieldIterator><j:field op="name">-</j:field>=<j:field>-</j:field>; </j:fieldIterator></li></j:iterator></ul>
<h2>Each field's name and the passes of fieldIterator, on every row</h2>
<ul id="fieldPasses"><j:iterator results="list"><li><j:fieldIterator iterationsVar="fieldPass"><j:field op="name">-</j:field>${fieldPass} </j:fieldIterator></li></j:iterator></ul>
<h2>An Iterator: the row object</h2>
<ul id="iterator"><j:iterator results="iterator" currentObjectVar="item"><li>${item.name}</li></j:iterator></ul>
<h2>The first two rows (nextN)</h2>
<ul id="nextN"><j:iterator results="list" type="nextN" n="2"><li><j:field name="name">-</j:field></li></j:iterator></ul>
<h2>In reverse, from the last row and from row 1</h2>
<ul id="reverse"><j:iterator results="array" direction="reverse" indexVar="reverseIndex"><li>${reverseIndex}: <j:field name="name">-</j:field></li></j:iterator></ul>
<ul id="reverseStart"><j:iterator results="vector" direction="reverse" start="1"><li><j:field name="name">-</j:field></li></j:iterator></ul>
<h2>From row 2 (start)</h2>
<ul id="start"><j:iterator results="list" start="2"><li><j:field name="name">-</j:field></li></j:iterator></ul>
<h2>The results that ?source= names</h2>
<ul id="source"><j:iterator results="source"><li><j:field name="name">-</j:field></li></j:iterator></ul>
</body></html>
