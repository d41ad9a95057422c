package org.netbeans.jsptags.results;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reflective bean access for result rows. With a prototype Class, every row is assumed to share
 * its properties and the prototype caches answer. Otherwise descriptors are looked up by each
 * row's class and cached in propertyDescriptorsArrayCache.
 */
public class BeanResultsSupport {

  /**
   * True if this class is assuming a bean structure for all rows and
   * operating on that basis.
   */
  protected boolean homogeneousBeanAssumption;

  /**
   * If there is a bean prototype, keep track of it here.
   */
  protected Class beanPrototype;

  /**
   * The property descriptors of the prototype, keyed on field name.
   */
  protected Hashtable prototypeCache;

  /**
   * If there is a prototype, cache the number of fields in it to avoid constant
   * recomputations.
   */
  protected int prototypeNumFields = -1;

  /**
   * The cache of field names for the prototype, if any.
   */
  protected String[] prototypeFieldNames;

  /**
   * The cache of field types for the prototype, if any.
   */
  protected Class[] prototypeFieldTypes;

  /**
   * The cache of bean property descriptors for the prototype, if any.
   */
  protected PropertyDescriptor[] prototypePropertyDescriptors;

  /**
   * The introspected bean info for the prototype, if any.
   */
  protected BeanInfo prototypeBeanInfo;

  /**
   * Cache of property descriptor arrays, keyed on the Class type of the rows.
   */
  protected Hashtable propertyDescriptorsArrayCache;

  public BeanResultsSupport() {
    homogeneousBeanAssumption = false;
    // The default is already true, so no reset happens here; the cache is created on the next
    // line.
    setIgnoreClassProperty(true);
    resetPropertyDescriptorsArrayCache();
  }

  public BeanResultsSupport(Class beanPrototype) {
    homogeneousBeanAssumption = true;
    setIgnoreClassProperty(true);
    resetPropertyDescriptorsArrayCache();
    this.beanPrototype = beanPrototype;
    // Must come after the cache is created, because introspectPrototype fills it through
    // getBeanPropertyDescriptors.
    introspectPrototype(beanPrototype);
  }

  private void resetPropertyDescriptorsArrayCache() {
    propertyDescriptorsArrayCache = new Hashtable();
  }

  public boolean isAssumedHomogeneous() {
    return homogeneousBeanAssumption;
  }

  private boolean ignoreClassProperty = true;

  public boolean ignoreClassProperty() {
    return ignoreClassProperty;
  }

  public boolean getIgnoreClassProperty() {
    return ignoreClassProperty;
  }

  public void setIgnoreClassProperty(boolean ignoreClassProperty) {
    boolean old = this.ignoreClassProperty;
    this.ignoreClassProperty = ignoreClassProperty;
    // Cached arrays reflect the old class-property setting, so a change discards them all and
    // reads the prototype again.
    if (old != ignoreClassProperty) {
      resetPropertyDescriptorsArrayCache();
      if (beanPrototype != null) {
        introspectPrototype(beanPrototype);
      }
    }
  }

  protected void introspectPrototype(Class prototype) {
    // Any failure is swallowed. Fields assigned before it keep their values and the rest stay
    // unset, e.g. prototypeNumFields stays -1.
    try {
      prototypeBeanInfo = Introspector.getBeanInfo(prototype);
      prototypeCache = new Hashtable();
      prototypePropertyDescriptors = getBeanPropertyDescriptors(prototype);
      prototypeNumFields = prototypePropertyDescriptors.length;
      prototypeFieldNames = new String[prototypeNumFields];
      prototypeFieldTypes = new Class[prototypeNumFields];
      // Index i in the names, types and descriptors always refers to the same property, in
      // descriptor order.
      for (int i = 0; i < prototypeNumFields; i++) {
        String fieldName = prototypePropertyDescriptors[i].getName();
        prototypeCache.put(fieldName, prototypePropertyDescriptors[i]);
        prototypeFieldNames[i] = fieldName;
        prototypeFieldTypes[i] = prototypePropertyDescriptors[i].getPropertyType();
      }
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
    }
  }

  public boolean beanHasField(String fieldName) {
    return prototypeCache.get(fieldName) != null;
  }

  public boolean beanHasField(Object proto, String fieldName) {
    // A null or empty name gives false before any introspection.
    if (fieldName == null || fieldName.equals("")) {
      return false;
    }
    return getBeanProperty(proto, fieldName) != null;
  }

  public int beanNumFields() {
    return prototypeNumFields;
  }

  public int beanNumFields(Object bean) {
    try {
      return getBeanPropertyDescriptors(bean).length;
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      e.printStackTrace();
    }
    // -1 signals that introspection failed.
    return -1;
  }

  public String[] getBeanFieldNames() {
    return prototypeFieldNames;
  }

  public String[] getBeanFieldNames(Object bean) {
    try {
      PropertyDescriptor[] pDescriptors = getBeanPropertyDescriptors(bean);
      String[] names = new String[pDescriptors.length];
      for (int i = 0; i < pDescriptors.length; i++) {
        names[i] = pDescriptors[i].getName();
      }
      return names;
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      e.printStackTrace();
    }
    return null;
  }

  public Class[] getBeanFieldTypes() {
    return prototypeFieldTypes;
  }

  public Class[] getBeanFieldTypes(Object bean) {
    try {
      PropertyDescriptor[] pDescriptors = getBeanPropertyDescriptors(bean);
      Class[] types = new Class[pDescriptors.length];
      for (int i = 0; i < pDescriptors.length; i++) {
        types[i] = pDescriptors[i].getPropertyType();
      }
      return types;
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      e.printStackTrace();
    }
    return null;
  }

  public PropertyDescriptor getBeanProperty(String fieldName) {
    return (PropertyDescriptor) prototypeCache.get(fieldName);
  }

  public PropertyDescriptor getBeanProperty(Object bean, String fieldName) {
    try {
      PropertyDescriptor[] pDescriptors = getBeanPropertyDescriptors(bean);
      for (int i = 0; i < pDescriptors.length; i++) {
        // A null fieldName throws here and is caught, giving null.
        if (fieldName.equals(pDescriptors[i].getName())) {
          return pDescriptors[i];
        }
      }
      return null;
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      e.printStackTrace();
    }
    return null;
  }

  public PropertyDescriptor getBeanProperty(int fieldIndex) {
    return prototypePropertyDescriptors[fieldIndex];
  }

  public PropertyDescriptor getBeanProperty(Object bean, int fieldIndex) {
    try {
      return getBeanPropertyDescriptors(bean)[fieldIndex];
    } catch (Exception e) {
      debug("BeanResultsSupport caught exception: " + e);
      e.printStackTrace();
    }
    return null;
  }

  public PropertyDescriptor[] getBeanPropertyDescriptors(Object bean) {
    // Looked up by runtime class, so each subclass gets its own cache entry.
    return getBeanPropertyDescriptors(bean.getClass());
  }

  // Collects the getter and setter methods whose names match the
  // property name of the given PropertyDescriptor.
  void findReadWritePropertyMethods(PropertyDescriptor p,
          MethodDescriptor[] pDescriptors,
          Vector readMethodCandidates, 
          Vector writeMethodCandidates) {
    // Matches by name only. "setFoo", "getFoo" and "isFoo" all decapitalize to "foo", while
    // "getURL" stays "URL" because two leading capitals are kept. Types are not checked here, so
    // every overload becomes a candidate.
    String propName = p.getName();
    for (int i = 0; i < pDescriptors.length; i++) {
      if (pDescriptors[i] == null) {
        continue;
      }
      String methodName = pDescriptors[i].getName();
      String possibleFieldName;
      boolean possibleWriteMethod = false;
      boolean possibleReadMethod = false;
      if (methodName.startsWith("set")) {
        possibleWriteMethod = true;
        possibleFieldName = methodName.substring(3);
      } else if (methodName.startsWith("get")) {
        possibleReadMethod = true;
        possibleFieldName = methodName.substring(3);
      } else if (methodName.startsWith("is")) {
        possibleReadMethod = true;
        possibleFieldName = methodName.substring(2);
      } else {
        continue;
      }
      possibleFieldName = Introspector.decapitalize(possibleFieldName);
      if (possibleFieldName.equals(propName)) {
        if (possibleWriteMethod) {
          debug("Collecting setter method : "+pDescriptors[i].getMethod().getName());
          writeMethodCandidates.add(pDescriptors[i].getMethod());
        } else if (possibleReadMethod) {
          debug("Collecting getter method : "+pDescriptors[i].getMethod().getName());
          readMethodCandidates.add(pDescriptors[i].getMethod());
        }
      }
    }
  }

  /**
   * Scan the list of passed in read and write (candidate) methods and set
   * whichever match the passed in PropertyDescriptor if they're not
   * yet set.
   * @param p        The PropertyDescriptor to scan for null values
   * @param readMethodCandidates List of method candidates for the Read method
   * @param writeMethodCandidates List of method candidates for the Write method
   */
  void setMatchingReadWritePropertyMethods(PropertyDescriptor p,
          Vector readMethodCandidates,
          Vector writeMethodCandidates) {
    // Only a property with exactly one accessor present is completed; one with neither is left as
    // it is.
    Method existingReadMethod = p.getReadMethod();
    Method existingWriteMethod = p.getWriteMethod();
    Method readMethod = null;
    Method writeMethod = null;
    if (existingReadMethod == null && existingWriteMethod == null) {
      return;
    }
    if (existingReadMethod == null && readMethodCandidates.size() > 0) {
      // A missing getter takes the first getter candidate. If the existing setter's parameter type
      // differs from that getter's return type, the first setter candidate whose parameter matches
      // is also installed.
      readMethod = (Method) readMethodCandidates.elementAt(0);
      Class type = readMethod.getReturnType();
      Class[] paramTypes = existingWriteMethod.getParameterTypes();
      if (type != paramTypes[0]) { // see if there are more
        for (int i = 0; i < writeMethodCandidates.size(); i++) {
          Method m = (Method) writeMethodCandidates.elementAt(i);
          if (type == (m.getParameterTypes())[0]) {
            writeMethod = m;
            break;
          }
        }
      }
    }
    if (existingWriteMethod == null && writeMethodCandidates.size() > 0) {
      // A missing setter is taken from candidates whose first parameter type is exactly the
      // getter's return type. No widening or boxing is considered.
      Class type = existingReadMethod.getReturnType();
      // see if there are more
      for (int i = 0; i < writeMethodCandidates.size(); i++) {
        Method m = (Method) writeMethodCandidates.elementAt(i);
        if (type == (m.getParameterTypes())[0]) {
          writeMethod = m;
          break;
        }
      }
    }
    // setWriteMethod and setReadMethod may throw IntrospectionException. A rejected accessor is
    // skipped and the descriptor keeps what it had.
    if (writeMethod != null) {
      try {
        debug("Setting new Write Method : "+writeMethod.getName()+
                       " param "+writeMethod.getParameterTypes()[0]);
        p.setWriteMethod(writeMethod);
      } catch (Exception e) {
        debug(e);
      }
    }
    if (readMethod != null) {
      try {
        debug("Setting new Read Method : "+readMethod.getName()+
                       " return "+readMethod.getReturnType());
        p.setReadMethod(readMethod);
      } catch (Exception e) {
        debug(e);
      }
    }
  }

  /**
   * Fills in missing read or write methods of the given property
   * descriptors from the method descriptors of the bean info.
   * @param bInfo The bean info to take the method descriptors from
   * @param pDescriptors The property descriptors to fix
   */
  void tryFixingNullReadWritePropertyMethods(BeanInfo bInfo, PropertyDescriptor[] pDescriptors) {
    // Properties that already have both accessors are skipped. The others are completed from the
    // methods the bean info lists.
    MethodDescriptor[] mDescriptors = bInfo.getMethodDescriptors();
    for (int i = 0; i < pDescriptors.length; i++) {
      Method readMethod = pDescriptors[i].getReadMethod();
      Method writeMethod = pDescriptors[i].getWriteMethod();
      Vector readMethodCandidates = new Vector();
      Vector writeMethodCandidates = new Vector();
      if (readMethod != null && writeMethod != null) {
        continue;
      }
      findReadWritePropertyMethods(pDescriptors[i], mDescriptors,
              readMethodCandidates, writeMethodCandidates);
      setMatchingReadWritePropertyMethods(pDescriptors[i],
              readMethodCandidates,
              writeMethodCandidates);
    }
  }

  public PropertyDescriptor[] getBeanPropertyDescriptors(Class beanClass) {
    PropertyDescriptor[] pDescriptors =
            (PropertyDescriptor[]) propertyDescriptorsArrayCache.get(beanClass);
    // A failed introspection is not cached and returns null, so it is retried on the next call.
    if (pDescriptors == null) {
      try {
        BeanInfo bInfo = Introspector.getBeanInfo(beanClass);
        pDescriptors = bInfo.getPropertyDescriptors();
        if (ignoreClassProperty()) {
          pDescriptors = elideClassProperty(pDescriptors);
        }
        // The completed descriptors are what get cached and returned on later calls.
        tryFixingNullReadWritePropertyMethods(bInfo, pDescriptors);
        propertyDescriptorsArrayCache.put(beanClass, pDescriptors);
      } catch (IntrospectionException e) {
        debug("BeanResultsSupport caught exception: " + e);
      }
    }
    return pDescriptors;
  }

  // Weed out the bogus 'class' field if present.
  public PropertyDescriptor[] elideClassProperty(
          PropertyDescriptor[] pDescriptors) {
    // The result is shorter only when a "class" property is present; otherwise the input array
    // itself is returned. For example, [class, id, name] gives [id, name].
    Vector v = new Vector(pDescriptors.length - 1);
    boolean foundClass = false;
    for (int i = 0; i < pDescriptors.length; i++) {
      if ("class".equals(pDescriptors[i].getName())) {
        foundClass = true;
      } else {
        v.addElement(pDescriptors[i]);
      }
    }
    if (!foundClass) {
      return pDescriptors;
    }
    PropertyDescriptor[] nuList = new PropertyDescriptor[pDescriptors.length - 1];
    v.toArray(nuList);
    return nuList;
  }

  // Given an instance and a field name, return its inspected value.
  public Object getBeanFieldValue(Object bean, String fieldName) {
    try {
      PropertyDescriptor p;
      // Under the prototype assumption, the prototype descriptor is used and the row's own class
      // is never inspected.
      if (homogeneousBeanAssumption) {
        p = getBeanProperty(fieldName);
      } else {
        p = getBeanProperty(bean, fieldName);
      }
      if (p == null) {
        return null;
      }
      // A property without a getter, or a failing call, is caught here and gives null.
      return p.getReadMethod().invoke(bean);
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      debug(e);
      return null;
    }
  }

  // Given an instance and a field index, return its inspected value.
  public Object getBeanFieldValue(Object bean, int fieldIndex) {
    try {
      PropertyDescriptor p;
      if (homogeneousBeanAssumption) {
        // An index outside the prototype's fields throws and is caught, giving null.
        p = getBeanProperty(fieldIndex);
      } else {
        p = getBeanProperty(bean, fieldIndex);
      }
      if (p == null) {
        return null;
      }
      return p.getReadMethod().invoke(bean);
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      debug(e);
      return null;
    }
  }

  public String getBeanFieldName(int fieldIndex) {
    return prototypeFieldNames[fieldIndex];
  }

  // Given an instance, and a field index, return the field name.
  public String getBeanFieldName(Object bean, int fieldIndex) {
    try {
      PropertyDescriptor p = getBeanProperty(bean, fieldIndex);
      if (p == null) {
        return null;
      }
      return p.getName();
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      debug(e);
      return null;
    }
  }

  // Given an instance, a field name, and a value,
  // call the write method to set the value.
  public void setBeanFieldValue(Object bean, String fieldName, Object value) {
    try {
      PropertyDescriptor p;
      if (homogeneousBeanAssumption) {
        p = getBeanProperty(fieldName);
      } else {
        p = getBeanProperty(bean, fieldName);
      }
      if (p == null) {
        return;
      }
      // A property without a setter, or a value the setter cannot take, throws; the exception is
      // caught and the write is dropped silently.
      p.getWriteMethod().invoke(bean, value);
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      debug(e);
    }
  }

  // Given an instance, a field index, and a value,
  // call the write method to set the value.
  public void setBeanFieldValue(Object bean, int fieldIndex, Object value) {
    try {
      PropertyDescriptor p;
      if (homogeneousBeanAssumption) {
        p = getBeanProperty(fieldIndex);
      } else {
        p = getBeanProperty(bean, fieldIndex);
      }
      if (p == null) {
        return;
      }
      p.getWriteMethod().invoke(bean, value);
    } catch (Exception e) {
      debug("BeanCollectionResults caught exception: " + e);
      debug(e);
    }
  }

  /**
   * Debug output is discarded.
   */
  void debug(String s) {
  }

  void debug(Exception e) {
  }

}
