/*
 * Contract for an object holding diagram, node and edge option attributes, each with a setter, a
 * getter and a default getter, plus doOption returning a boolean.
 */
package org.weldavex.client;

public interface LayoutOptionHandler
{
	void setDiagramOption(InohAttr diagramOption);
	InohAttr getDiagramOption();
	InohAttr getDefaultDiagramOption();

	void setNodeOption(InohAttr nodeOption);
	InohAttr getNodeOption();
	InohAttr getDefaultNodeOption();

	void setEdgeOption(InohAttr edgeOption);
	InohAttr getEdgeOption();
	InohAttr getDefaultEdgeOption();

	boolean doOption();
}
