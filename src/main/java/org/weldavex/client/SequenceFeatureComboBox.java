/*
 * Combo box for sequence-feature values. Its popup is a SequenceFeatureCreator, and text is parsed
 * into a SequenceFeature.
 */
package org.weldavex.client;

import com.jidesoft.combobox.PopupPanel;

public class SequenceFeatureComboBox extends AbsMultiValueComboBox {

  public PopupPanel createPopupComponent() {
	  return new SequenceFeatureCreator();
  }

  protected AttrValue createObject( String reps ) {
	return new SequenceFeature( reps );
  }
}
