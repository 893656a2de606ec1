package org.weldavex.client;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * INOH attribute map
 *
 */
public class InohAttr extends LinkedHashMap implements Cloneable {

  /**
   * Get value of an attribute
   *
   * @param inAttrName input attribute name
   *
   * @return value of an attribute, null = not found, "" = no value
   */
  public String getValue(String inAttrName) {
    // Only String keys and values can get in, because put() casts both, so this cast cannot fail.
    // Null means the key is absent or holds null.
    String val = (String)get(inAttrName);
    return val;
  } /* end of getValue() */

  /**
   * Set value of an attribute
   *
   * @param attrName attribute name
   * @param val value
   */
  public void setValue(String attrName, String val) {
    // A null value is stored as is and reads back as null, the same as a missing key.
    put(attrName, val);
  } /* end of setValue() */

  /**
   * Get number value of an attribute with "String to number" convert.
   *
   * @param inAttrName input attribute name
   *
   * @return value of an attribute, 0 = not found
   */
  public double getValueDouble(String inAttrName) throws NumberFormatException {
    double num = 0.0;
    String val = getValue(inAttrName);
    // A missing key or "" gives 0. Text that does not parse throws NumberFormatException.
    if (!InohUtil.isEmpty(val)) num = InohUtil.strToDouble(val);
    return num;
  } /* end of getValueDouble() */

  /**
   * Set number value of an attribute with "Double to String" convert.
   *
   * @param attrName attribute name
   * @param val value
   */
  public void setValueDouble(String attrName, double val) {
    setValue(attrName, InohUtil.doubleToStr(val));
  } /* end of setValueDouble() */

  /**
   * Get number value of an attribute with "String to number" convert.
   *
   * @param inAttrName input attribute name
   *
   * @return value of an attribute, 0 = not found
   */
  public float getValueFloat(String inAttrName) throws NumberFormatException {
    float num = 0.0F;
    String val = getValue(inAttrName);
    // A missing key or "" gives 0. Text that does not parse throws NumberFormatException.
    if (!InohUtil.isEmpty(val)) num = InohUtil.strToFloat(val);
    return num;
  } /* end of getValueFloat() */

  /**
   * Set number value of an attribute with "Float to String" convert.
   *
   * @param attrName attribute name
   * @param val value
   */
  public void setValueFloat(String attrName, float val) {
    setValue(attrName, InohUtil.floatToStr(val));
  } /* end of setValueFloat() */

  /**
   * Get integer value of an attribute with "String to integer" convert.
   *
   * @param inAttrName input attribute name
   *
   * @return value of an attribute, 0 = not found
   */
  public int getValueInt(String inAttrName) throws NumberFormatException {
    int num = 0;
    String val = getValue(inAttrName);
    // Parsed in radix 10 without trimming, so " 12" throws NumberFormatException.
    if (!InohUtil.isEmpty(val)) num = InohUtil.strToInt(val);
    return num;
  } /* end of getValueInt() */

  /**
   * Set integer value of an attribute with "Integer to String" convert.
   *
   * @param attrName attribute name
   * @param val value
   */
  public void setValueInt(String attrName, int val) {
    setValue(attrName, InohUtil.intToStr(val));
  } /* end of setValueInt() */

  /**
   * Create a clone of this object
   *
   * @return cloned copy of this object
   */
  public InohAttr clone() {
    // The copy is built entry by entry rather than with super.clone(). The LinkedHashMap order
    // carries over because entries are put in iteration order.
    InohAttr newMap = new InohAttr();
    Set entrySet = this.entrySet();
    Iterator it = entrySet.iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      String attrName = (String)entry.getKey();
      String val = (String)entry.getValue();
      // Each non-null value is copied into a new String, so the clone shares no value objects
      // with this map.
      String newVal = (val == null) ? null : new String(val);
      newMap.put(attrName, newVal);
    }
    return newMap;
  } /* end of clone() */

  /**
   * Compare the values of InohAttr with the target
   *
   * @param target target InohAttr
   *
   * @return true if they are equal
   */
  public boolean equals(Object target) {
    // A plain Map with the same entries is never equal to an InohAttr. Insertion order is not
    // compared.
    if (!(target instanceof InohAttr)) return false;
    InohAttr attr = (InohAttr)target;

    // comparing with null is false
    if (attr == null) return false;

    // same object is true
    if (this == attr) return true;

    // size must same
    if (this.size() != attr.size()) return false;

    // key name and value must same
    Set entrySet = this.entrySet();
    Iterator it = entrySet.iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      String attrName = (String)(entry.getKey());
      String attrValue = (String)(entry.getValue());

      // not equal if key is empty
      if (InohUtil.isEmpty(attrName)) return false;

      String targetValue = (String)(attr.get(attrName));

      // A null value here matches both a null value and a missing key in the target.
      if (attrValue == null && targetValue == null) {
        continue;
      }
      if (attrValue == null && targetValue != null) {
        return false;
      }
      if (attrValue != null && targetValue == null) {
        return false;
      }
      if (!attrValue.equals(targetValue)) {
        return false;
      }
    }

    return true;
  } /* end of equals() */

  /**
   * Build debug string
   *
   * @return debug string
   */
  public String toDebugString() {
    StringBuilder builder = new StringBuilder();
    // Keys are listed in insertion order, one "key = ..., value = ..." line each.
    builder.append("size = " + this.size());
    builder.append("\n");
    Set keySet = this.keySet();
    Iterator it = keySet.iterator();
    while (it.hasNext()) {
      String attrName = (String)(it.next());
      String attrValue = (String)(this.get(attrName));
      builder.append("key = " + attrName);
      builder.append(", ");
      builder.append("value = " + attrValue);
      builder.append("\n");
    }
    return builder.toString();
  } /* end of toDebugString() */

  public Object get(Object key) {
    return super.get(key);
  }

  /**
   * Casting here makes any non-String key or value throw ClassCastException at insertion. That
   * keeps the String casts in the rest of the class valid.
   */
  public Object put(Object key, Object val) {
    return super.put((String)key, (String)val);
  }

  public Object remove(Object key) {
    return super.remove(key);
  }

} /* end of class InohAttr */
