package org.weldavex.client;

import java.util.HashMap;
import java.util.Set;

/**
 * Holds one InohAttr per key. Getters return null or zero when the key has none, and setters
 * create the attribute on first use.
 */
public class AttributeStore extends y.d.w {

    //  Map to store InohAttr's
    protected HashMap attributes;


    public AttributeStore() {
        attributes = new HashMap();
    }


    public InohAttr getAttribute(Object aKey) {
        return (InohAttr) attributes.get(aKey);
    }


    /**
     * Stores the attribute object for the key.
     *
     */
    public void setAttribute(Object aKey, InohAttr aValue) {
        attributes.put(aKey, aValue);
    }


    /**
     * Returns null when the key has no attribute.
     */
    public String getAttributeValue(Object aKey, String aField) {
        InohAttr attr = getAttribute(aKey);
        if (attr == null) {
            return (String) null;
        }
        return attr.getValue(aField);
    }


    /**
     * Sets a value of the attribute, creating the attribute if missing.
     *
     */
    public void setAttributeValue(Object aKey, String aField, String aValue) {
        ensureAttribute(aKey, getAttribute(aKey)).setValue(aField, aValue);
    }


    /**
     * A missing attribute reads as 0.0. Only a stored value can raise NumberFormatException; the
     * float and int getters behave the same way.
     */
    public double getAttributeDouble(Object aKey, String aField) throws NumberFormatException {
        InohAttr attr = getAttribute(aKey);
        if (attr == null) {
            return 0.0;
        } else {
            return attr.getValueDouble(aField);
        }
    }


    public void setAttributeDouble(Object aKey, String aField, double aValue) {
        ensureAttribute(aKey, getAttribute(aKey)).setValueDouble(aField, aValue);
    }


    public float getAttributeFloat(Object aKey, String aField) throws NumberFormatException {
        InohAttr attr = getAttribute(aKey);
        if (attr == null) {
            return 0.0f;
        } else {
            return attr.getValueFloat(aField);
        }
    }


    public void setAttributeFloat(Object aKey, String aField, float aValue) {
        ensureAttribute(aKey, getAttribute(aKey)).setValueFloat(aField, aValue);
    }


    public int getAttributeInt(Object aKey, String aField) throws NumberFormatException {
        InohAttr attr = getAttribute(aKey);
        if (attr == null) {
            return 0;
        } else {
            return attr.getValueInt(aField);
        }
    }


    public void setAttributeInt(Object aKey, String aField, int aValue) {
        ensureAttribute(aKey, getAttribute(aKey)).setValueInt(aField, aValue);
    }


    /**
     * Stores a new empty InohAttr on first use so the value setters never fail on an unknown key.
     * Returns the instance actually held in the map.
     */
    private InohAttr ensureAttribute(Object aKey, InohAttr aObject) {
        if (aObject == null) {
            aObject = new InohAttr();
            setAttribute(aKey, aObject);
        }
        return aObject;
    }


    /**
     * HashMap.entrySet is backed by the map, so removing through it changes this store.
     */
    public Set getEntries() {
        return attributes.entrySet();
    }


    public String getDebugString(Object aKey) {
        StringBuilder result = new StringBuilder();
        if (aKey == null) {
            result.append("key is null.\n");
            return result.toString();
        }
        InohAttr attr = getAttribute(aKey);
        if (attr == null) {
            result.append("Can't get attribute.\n");
            return result.toString();
        }
        result.append(attr.toDebugString());
        return result.toString();
    }


}
