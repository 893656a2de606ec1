/*
 * Base for actions that show a popup menu. actionPerformed records the triggering event, and
 * perform shows a menu anchored at offset 10,10 on that event's source. Subclasses supply the
 * popup listener and the applicability rule.
 */
package org.weldavex.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

public abstract class PopupAction extends InohAction {

	protected ActionEvent lastEvent;
	
	// ポップアップメニューのリスナーはサブクラスが生成する
	protected TypeChangeAction typeChangeAction = createPopupListener();

	public PopupAction(String name, Icon icon, boolean throwNPE) {
		super(name, icon);
	}

	public void actionPerformed(ActionEvent e) {
		lastEvent = e;
		super.actionPerformed(e);
	}

	public boolean perform() {
		if (!isApplicable()) {
			return false;
		}
		return showPopupMenu();
	}

	/**
	 * Depends on actionPerformed having stored lastEvent, because the menu's anchor component
	 * comes from its source.
	 */
	protected boolean showPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.addPopupMenuListener(typeChangeAction);
		menu.show((Component)getLastEvent().getSource(), 10, 10);
		return true;
	}

	protected abstract TypeChangeAction createPopupListener();
	
	public abstract boolean isApplicable();

	protected ActionEvent getLastEvent() {
		return lastEvent;
	}
}
