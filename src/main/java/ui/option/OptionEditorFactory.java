/*
 * Creates OptionVisitor editors for option items, optionally with attributes, using a settable
 * Localizer.
 */
package ui.option;

import java.util.Map;

public interface OptionEditorFactory {

	public Localizer getModel();
	
	public void setModel( Localizer model ); 
	
	public OptionVisitor createEditor(AbstractOptionItem item);
	
	public OptionVisitor createEditor(AbstractOptionItem item, Map attributes);
	
}
