/*
 * A link browser panel initialized with initPanel("ExternalDB"); the setupItem hook runs after
 * that and is empty here.
 */
package org.weldavex.client;

import javax.swing.Icon;

public class ExternalDbItem extends LinkBrowserPanel
{
	public ExternalDbItem(String linkContent, Icon icon)
	{
		super(linkContent, icon);
		initPanel("ExternalDB");
		setupItem();
	}

	protected void setupItem()
	{
	}
}
