/*
 * Link browser panel initialized with initPanel("OntologyViewer"); its setup hook runs afterwards
 * and is empty here.
 */
package org.weldavex.client;

import javax.swing.Icon;

public class OntologyViewerItem extends LinkBrowserPanel
{
	public OntologyViewerItem(String keyword, Icon icon)
	{
		super(keyword, icon);
		initPanel("OntologyViewer");
		setup();
	}

	protected void setup()
	{
	}
}
