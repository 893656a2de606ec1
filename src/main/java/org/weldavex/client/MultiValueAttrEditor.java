/*
 * Multi-value attribute editor that parses and formats values as MultiValue under the default
 * configuration name.
 */
package org.weldavex.client;

public class MultiValueAttrEditor extends AbstractAttrEditor {

    protected String getConfigName() {
        return "_default_";
    }
    protected String getEditorTitle() {
        return "Multi value edit";
    }

    protected AttrValue parseValue(String string) {
        return new MultiValue(string);
    }
    protected AttrValue formatValues(String[] string) {
        return new MultiValue(string);
    }
}
