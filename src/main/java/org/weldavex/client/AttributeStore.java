/*
 * Keeps one InohAttr per key object in a HashMap and layers typed field access over it. The
 * getters look up the key's attribute and return null or zero when none is stored; otherwise they
 * delegate to InohAttr's string, double, float or int accessors. The setters go through
 * ensureAttribute, which creates and stores an empty InohAttr on first write, so a later read of
 * the same key finds the value.
 */
package org.weldavex.client;

import java.util.HashMap;
import java.util.Set;

public class AttributeStore extends app.graph.util.AbstractMapper {

    //  Map to store InohAttr's
    protected HashMap attributes;


    public AttributeStore() {
        attributes = new HashMap();
    }


    public InohAttr getAttr(Object aKey) {
        return (InohAttr) attributes.get(aKey);
    }


    /**
     * Stores the attribute object for the key.
     *
     */
    public void setAttr(Object aKey, InohAttr aValue) {
        attributes.put(aKey, aValue);
    }


    /**
     * An unknown key yields null rather than an exception, so callers cannot tell a missing
     * attribute from a field that InohAttr reports as null.
     */
    public String getValue(Object aKey, String aField) {
        InohAttr attr = getAttr(aKey);
        if (attr == null) {
            return (String) null;
        }
        return attr.getValue(aField);
    }


    /**
     * Sets a value of the attribute, creating the attribute if missing.
     *
     */
    public void setValue(Object aKey, String aField, String aValue) {
        ensureAttribute(aKey, getAttr(aKey)).setValue(aField, aValue);
    }


    /**
     * A missing key gives 0.0 without any parsing; a NumberFormatException can only arise from
     * InohAttr converting a stored field.
     */
    public double getDoubleValue(Object aKey, String aField) throws NumberFormatException {
        InohAttr attr = getAttr(aKey);
        if (attr == null) {
            return 0.0;
        } else {
            return attr.getValueDouble(aField);
        }
    }


    public void setValue(Object aKey, String aField, double aValue) {
        ensureAttribute(aKey, getAttr(aKey)).setValueDouble(aField, aValue);
    }


    /**
     * Same pattern as getDoubleValue: 0.0f when the key has no attribute.
     */
    public float getAttributeFloat(Object aKey, String aField) throws NumberFormatException {
        InohAttr attr = getAttr(aKey);
        if (attr == null) {
            return 0.0f;
        } else {
            return attr.getValueFloat(aField);
        }
    }


    public void setAttributeFloat(Object aKey, String aField, float aValue) {
        ensureAttribute(aKey, getAttr(aKey)).setValueFloat(aField, aValue);
    }


    /**
     * Same pattern again: 0 when the key has no attribute.
     */
    public int getAttributeInt(Object aKey, String aField) throws NumberFormatException {
        InohAttr attr = getAttr(aKey);
        if (attr == null) {
            return 0;
        } else {
            return attr.getValueInt(aField);
        }
    }


    public void setValue(Object aKey, String aField, int aValue) {
        ensureAttribute(aKey, getAttr(aKey)).setValueInt(aField, aValue);
    }


    /**
     * Returns aObject when it is non-null; otherwise it stores a new empty InohAttr under aKey and
     * returns that. The setter therefore writes into the stored instance. Example: setValue(node,
     * "x", 3) on an empty store creates the entry, then calls setValueInt on it.
     */
    private InohAttr ensureAttribute(Object aKey, InohAttr aObject) {
        if (aObject == null) {
            aObject = new InohAttr();
            setAttr(aKey, aObject);
        }
        return aObject;
    }


    /**
     * Returns the HashMap's own entry-set view, so removing entries through it changes this store.
     */
    public Set getEntries() {
        return attributes.entrySet();
    }


    /**
     * Produces a one-line explanation when the key is null or has no attribute; otherwise it
     * returns the attribute's own debug text.
     */
    public String toDebugString(Object aKey) {
        StringBuilder result = new StringBuilder();
        if (aKey == null) {
            result.append("key is null.\n");
            return result.toString();
        }
        InohAttr attr = getAttr(aKey);
        if (attr == null) {
            result.append("Can't get attribute.\n");
            return result.toString();
        }
        result.append(attr.toDebugString());
        return result.toString();
    }


}
