/*
 * Base for actions that are never applicable while the application is in reduced mode, and that
 * otherwise defer to the inherited check.
 */
package org.weldavex.client.action;

import javax.swing.Icon;

import org.weldavex.client.InohApp;

public abstract class AppAction extends InohAction {
	
	protected AppAction(String text, Icon icon) {
		super(text, icon);
	}
	
	public boolean isApplicable() {
		InohApp app = InohApp.getApp();
		// not applicable on reduced mode
		if(app.isReducedMode()) {
			return false;
		}else{
			return super.isApplicable();
		}
	}

}
