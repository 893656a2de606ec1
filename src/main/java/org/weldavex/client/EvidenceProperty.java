/*
 * Attribute editor tied to the Evidence configuration entry. Text is parsed into an Evidence, and
 * edited value arrays are built into one.
 */
package org.weldavex.client;

public class EvidenceProperty extends AbstractAttrEditor {

  protected String getConfigName() {
	return "Evidence";
  }

  protected String getEditorTitle() {
	return "Evidence edit";
  }
  
  protected AttrValue parseValue(String reps) {
	return new Evidence(reps);
  }
  
  protected AttrValue formatValues(String[] values) {
	return new Evidence(values);
  }	
}
