package org.weldavex.client;

/**
 * Attribute editor whose values are stored as MultiValue, built either from a single string or
 * from an array of strings.
 */
public class MultiValueAttrEditor extends AbstractAttrEditor {

    protected String getDefaultKey() {
        return "_default_";
    }
    protected String getTitle() {
        return "Multi value edit";
    }

    protected AttrValue createValue(String string) {
        return new MultiValue(string);
    }
    protected AttrValue createValue(String[] string) {
        return new MultiValue(string);
    }
}
