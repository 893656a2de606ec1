/*
 * Runs the INOH layout over the current view. layout() picks a path from execPolicy, and in the
 * usual path it hands each Process-styled node to a per-node MoveNodeInvoker step, an
 * EdgeBundleLayout built in the constructor. The constructor also fills the EdgeKindResolver style
 * table. runAlgorithm runs the base algorithm first and then, if set, the extra layouter.
 */
package org.weldavex.layout;

import java.awt.Insets;

import org.weldavex.client.InohAttr;

import y.slotmap.Node;
import app.layout.Layouter;
import app.layout2.k;
import app.layout2.m;
import ui.option.OptionHandler;
import graph.view.hierarchy.GroupNodeRealizer;

public class LayoutContext extends LayoutBase {

	/**
	 * The per-node step, built once per context and reused for each Process node.
	 */
	MoveNodeInvoker layoutStep;

	/** The layouter named by -layouter; it runs on the graph after the INOH layout. */
	public Layouter layouter;

	public LayoutContext(String layoutName) {
		this("Auto Layouter", "", "INOH Layouter", layoutName);
	}

	public LayoutContext(String label, String description, String category, String layoutName){
		super(label, description, category);
		this.layoutName = layoutName;
		layoutStep = new EdgeBundleLayout();
		// This must run before layout(), because getStyle reads the static map, which is null
		// until this call; each new context rebuilds it.
		EdgeKindResolver.initStyles();
	}

	public void runAlgorithm(){
		super.runAlgorithm();
		if (layouter != null) a(layouter, false);
	}

	public void layout(){
		graph.view.Graph2D view = getView();

		if(execPolicy == 1){
			return;
		}
		// With execPolicy 3 the per-node step is skipped. The diagram's EDGE_ROUTING option picks
		// class k for ORTHOGONAL or m for ORGANIC, and any other value does nothing.
		if(execPolicy == 3){
			InohAttr a = AttributeAccess.getDiagramOption();
			if(a.getValue("EDGE_ROUTING").compareTo("ORTHOGONAL") == 0){
				k o = new k();
				OptionHandler h = o.getOptions();
				// The layout runs when there are no options or when showEditor() returns true.
				if (h == null || h.showEditor() != false) {
					o.performLayout(view);
				} // if
			}else if(a.getValue("EDGE_ROUTING").compareTo("ORGANIC") == 0){
				m o = new m();
				OptionHandler h = o.getOptions();
				if (h == null || h.showEditor() != false) {
					o.performLayout(view);
				} // if
			}
			return;
		}

		if(EdgeKindResolver.alwaysTrue(view) || EdgeKindResolver.alwaysFalse(view)){
			if(EdgeKindResolver.alwaysTrue(view)){
				y.slotmap.NodeCursor nc = view.nodes();
				for (;nc.ok(); nc.next()){
					Node current = nc.node();
					if(getHierarchy().getParentNode(current) == null){
						if(EdgeKindResolver.getStyle(view,current).equals("Process")){
							layoutStep.layoutNode(this, view, current);
						}
					}
				}
			}else{
				y.slotmap.NodeCursor nc = view.nodes();
				for (;nc.ok(); nc.next()){
					Node current = nc.node();
					if(view.isSelected(current)){
						if(EdgeKindResolver.getStyle(view,current).equals("Process")){
							layoutStep.layoutNode(this, view, current);
						}
					}
				}
			}
		}else{
			graph.view.hierarchy.HierarchyManager hm = getHierarchy();
			y.slotmap.NodeCursor nc = view.nodes();
			for (;nc.ok(); nc.next()){
				Node current = nc.node();
				if(EdgeKindResolver.getStyle(view,current).equals("Process")){
					layoutStep.layoutNode(this, view, current);
				}
				if(hm.isGrouped(current)){
					GroupNodeRealizer nr = (GroupNodeRealizer)view.getRealizer(current);
					nr.setBorderInsets(new Insets(2,2,2,2));
				}
			}
		}

	}
}
