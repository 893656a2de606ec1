/*
 * Lays out a grouped diagram automatically. runAlgorithm reads the diagram's execution policy and
 * lays out the children of each collected top-level group inside a temporary group graph. When no
 * node is selected, it then lays out the whole diagram, and it finishes by routing edges in
 * postProcess. Each style runs through a wrapper that is called three times per target: once with
 * GLOBAL_STAGE, where LOCAL_FIX and ASIS_FIX groups are expanded during the run and collapsed
 * afterwards, and twice with FIXED_STAGE, where a GroupNodeCompactor joins grouped graphs.
 * Attribute values come from getInheritedAttribute, which follows INHERIT up the hierarchy to the
 * diagram options.
 */
package org.weldavex.layout;

import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohAttr;

import y.slotmap.NodeMap;
import y.slotmap.EdgeMap;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import y.b.m;
import app.layout.NumericValue;
import app.layout.Layouter;
import app.layout.EdgeLayoutUtils;
import layout.hierarchic.sequencing.ClassicHierarchicLayouter;
import layout.hierarchic.sequencing.GivenLayersLayerer;
import layout.hierarchic.sequencing.LayerAssigner;
import app.layout.PortDataKeys;
import app.layout.LayoutGraphAdapter;
import app.path.Point2;
import ui.option.OptionHandler;
import graph.view.AbstractNodeView;
import graph.view.Graph2DView;
import graph.view.hierarchy.GroupNodeRealizer;
import graph.view.hierarchy.AutoBoundsInstaller;

/** 
 * Base of the INOH auto layout modules.
 */
public abstract class LayoutBase extends y.b.g 
{
	// Layout Stage
	public static final String LAYOUT_KEY						= "LAYOUT";
	public static final String EDGE_TYPE_KEY					= "EDGETYPE";
	public static final String NODE_TYPE_KEY					= "NODETYPE";
	/**
	 * Stage tags passed as layoutStage and compared with compareTo. GLOBAL_STAGE expands fixed
	 * groups for the run. FIXED_STAGE adds the compactor on grouped graphs. ASIS_STAGE, read only
	 * by runHierarchicLayout, takes layers from a caller-supplied map.
	 */
	public static final String GLOBAL_STAGE						= "GLOBALSTAGE";
	public static final String FIXED_STAGE						= "FIXEDSTAGE";
	public static final String ASIS_STAGE						= "ASIS_STAGE";

	private static final int SPACING_UNIT						= 100;
	private static final String GRID_KEY                		= "GRID";

	// Execution Policy
	public static int execPolicy = 0;

	//
	protected String layoutName;

	/**
	 * Grouping hierarchy of the graph
	 */
	private graph.view.hierarchy.HierarchyManager hierarchy	= null;

	/**
	 * Constructor
	 */
	public LayoutBase(
		String name, 
		String edgeType, 
		String nodeType
	)
	{
		super(name, edgeType, nodeType);
	}

	/**
	 * 
	 */
	public void setHierarchy(graph.view.hierarchy.HierarchyManager hierarchy) 
	{
		// runAlgorithm and the helpers it calls read this field without a null check, so it must
		// be set before any layout is started.
		this.hierarchy 		= hierarchy;
	}
	
	public graph.view.hierarchy.HierarchyManager getHierarchy()
	{
		return hierarchy;
	}

	/**
	 * No Layout Parameter Now
	 */
	public OptionHandler getOptions() 
	{ 
		// Returns null, so this accessor yields no option handler; createOptionHandler builds one
		// instead.
		return null;
	} 
	
	public OptionHandler createOptionHandler()
	{
		OptionHandler returnHandler = new OptionHandler(getName2());
		// The handler that is returned starts with the superclass name from getName2 and is then
		// renamed to "Auto Layout".
		OptionHandler layoutOptionHandler = new OptionHandler(getName2());
		layoutOptionHandler.setName("Auto Layout");
	
		return layoutOptionHandler; 
	}

	/**
	 * Runs the layout on the current graph.
	 */
	public void runAlgorithm() 
	{
		do__4(true);
		// The diagram-wide options. LAYOUTER is read from this same object again for the
		// whole-diagram pass further down.
		InohAttr layoutAttr = AttributeAccess.getDiagramOption();

		// Check Operate Mode
	   	String execPolicyStr	= layoutAttr.getValue("EXEC_POLICY");
	   	// Maps EXEC_POLICY to the static execPolicy. Missing or unknown text and "AutoLayout+Post"
	   	// give 0, and "AutoLayout Only" gives 1. "Post Only" (2) and "EdgeRouting" (3) return at
	   	// once, so for them nothing is laid out or post-processed here. Because the field is
	   	// static, the value is shared by every LayoutBase instance.
	   	if ( execPolicyStr == null){
			execPolicy	= 0;
	   	}
		else if ( execPolicyStr.compareTo("AutoLayout+Post") == 0 ) {
			execPolicy	= 0;
		}
		else if ( execPolicyStr.compareTo("AutoLayout Only") == 0 ) {
			execPolicy	= 1;	
		}
		else if ( execPolicyStr.compareTo("Post Only") == 0 ) {
			execPolicy	= 2;
			return;	
		}	
		else if ( execPolicyStr.compareTo("EdgeRouting") == 0 ) {
			execPolicy	= 3;
			return;	
		}	
		else {
			execPolicy	= 0;
		}
   		// Base InohGraph
   		System.out.println("==========================================================");
   		System.out.println("INOH Graph Layouting ...");  
		// The graph being edited. For each group, its contents are moved out into a temporary
		// group graph, laid out there, and moved back.
		graph.view.Graph2D sameLevelGraph = getView();
		
		// Check Status of Selection
		boolean isSelected = false;
		// Any selected node switches the run to selection mode. Only the collected groups are laid
		// out, and the whole-diagram pass is skipped.
		if ( sameLevelGraph.selectedNodes().size() == 0 ) {
			System.out.println("NO SELECTED NODES. LAYOUT ALL.");
		}
		else {
			System.out.println("EXIST SELECTED NODES. LAYOUT SELECTED AREA."); 
			isSelected = true;
		}
   		
		// (2) Layout Grouping Hierarchy
		NodeCollector nodeCollector = new NodeCollector(isSelected, 
		                                           sameLevelGraph,
		                                           hierarchy);
		// The returned list drives the per-group loop below. Each entry is treated as a group
		// whose descendants get their own layout.
		NodeList2 layoutNodeList = nodeCollector.collectTopLevelNodes();		
		System.out.println("LayoutNodeList = " + layoutNodeList);
         
		// Unselect All. 	
		sameLevelGraph.unselectAll();

		// Check Selection Mode.
		if ( isSelected ) {

			// If Selected Area Contains No Nodes, Return.
			if ( layoutNodeList.isEmpty() ) {
				// With a selection that yields no nodes there is nothing to lay out. Without a
				// selection, an empty list simply skips the loop and goes on to the whole-diagram
				// pass.
				System.out.println( "LAYOUT TARGET EMPTY. RETURN." );
				return;
			}
		}

		// (3) Layout Local Grouping Hierarchy
		int groupNodeCount = 0;
		// The graph's current view, cast to Graph2DView; it is used to refresh and fit the display
		// after each step.
		Graph2DView parentGraph 	= (Graph2DView) sameLevelGraph.getCurrentView();
		graph.view.Graph2D groupGraph 		= null;
		Node groupNode  	= null;
     	y.slotmap.NodeCursor nodeCursor = layoutNodeList.nodes();
     	// The for header has no step, so the cursor is advanced by hand on both paths: in the skip
     	// branch and at the end of the body.
     	for ( ; nodeCursor.ok(); ) {

    		// Prepare Layouter
    		groupNodeCount++;
     		System.out.println("--------------------------------------");
     		System.out.println("Group Node Layouting..." + nodeCursor.node());

	     	//
	   		if ( hierarchy.getChildNodes(nodeCursor.node()).size() <= 1 ) {
	   			// A group with zero or one child is not laid out, moved or post-processed; the
	   			// loop goes straight to the next group.
	   			System.out.println("Number of Children <= 1; Skip and Continue.");
	   			nodeCursor.next();
	   			continue;
	        } 

   			// Collect Target Nodes
   			NodeList2 targetNodeList = new NodeList2();
			// Gathers the descendants to move. It descends into nested groups except those whose
			// own AUTO_LAYOUT is LOCAL_FIX or ASIS_FIX; those are added as single nodes.
			collectLayoutNodes(targetNodeList, nodeCursor.node());
			System.out.println("Target Node List = " + targetNodeList);     
     		
			//
			graph.view.Graph2D layoutGraph;
	   		
     		// Remember Current Group Node Position & Size;
     		Point2 centreGroupNodePos = new Point2(sameLevelGraph.getCenterX(nodeCursor.node()), sameLevelGraph.getCenterY(nodeCursor.node())); 
			
    		// Move the target nodes into a new group node
    		groupNode   = hierarchy.insertNodeIn(sameLevelGraph);
    		// The group's centre was captured just before this. A new temporary group node is
    		// created in sameLevelGraph and the targets are moved into it, so the layouters run on
    		// its inner graph without touching the rest of the diagram.
    		hierarchy.moveNodesInto(targetNodeList, groupNode);
    		
    		//
    		layoutGraph = new graph.view.Graph2D();
			// layoutGraph becomes the inner graph of the temporary group; the Graph2D built on the
			// line before is replaced.
			layoutGraph = (graph.view.Graph2D) hierarchy.getGroupGraph(groupNode);
			System.out.println("Target SubGraph = " + layoutGraph); 
			
			// Select & Execute a Layout Algorithm
			String ls = getInheritedAttribute(hierarchy, nodeCursor.node(), "LAYOUTER");
			
			// LAYOUTER is resolved for this group and follows INHERIT up to the diagram options. A
			// value that matches none of the four names runs no layouter, but the nodes are still
			// shifted, moved back and post-processed below.
			if( ls.compareTo("ORGANIC") == 0 ) { 
				System.out.println("# layout 1");
				runOrganicLayout(GLOBAL_STAGE, nodeCursor.node(), sameLevelGraph, layoutGraph);
				System.out.println("# layout 2");
				runOrganicLayout(FIXED_STAGE,  nodeCursor.node(), sameLevelGraph, layoutGraph);
				runOrganicLayout(FIXED_STAGE,  nodeCursor.node(), sameLevelGraph, layoutGraph);
			} 
			else if( ls.compareTo("SMART_ORGANIC") == 0 ) { 
				System.out.println("# layout 1");
				runSmartOrganicLayout(GLOBAL_STAGE, nodeCursor.node(), sameLevelGraph, layoutGraph);
				System.out.println("# layout 2");
				runSmartOrganicLayout(FIXED_STAGE,  nodeCursor.node(), sameLevelGraph, layoutGraph);
				runSmartOrganicLayout(FIXED_STAGE,  nodeCursor.node(), sameLevelGraph, layoutGraph);
			}
			else if( ls.compareTo("HIERARCHICAL_BASED") == 0 ) {
				// Dummy edges connect the endpoints' ancestors so the hierarchic layouter sees
				// relations between groups. They are removed after the three passes and before
				// adjustEventEdges runs.
				y.slotmap.EdgeList tmpEdgeList = addDummyEdges(layoutGraph, hierarchy);
				System.out.println("# layout 1");
				// null is passed as layerMap because only ASIS_STAGE reads it. The layer map that
				// the call returns is not kept here.
				runHierarchicLayout(
					null,
					GLOBAL_STAGE, 
					nodeCursor.node(), 
					sameLevelGraph, 
					layoutGraph);
				System.out.println("# layout 2");
				runHierarchicLayout(
					null,
					FIXED_STAGE, 
					nodeCursor.node(), 
					sameLevelGraph, 
					layoutGraph);
				runHierarchicLayout(
					null,
					FIXED_STAGE, 
					nodeCursor.node(), 
					sameLevelGraph, 
					layoutGraph);
				removeDummyEdges(layoutGraph, tmpEdgeList);
				// Runs after the dummy edges are gone, so the first in-edge and out-edge it reads
				// for each event node are real edges.
				adjustEventEdges(nodeCursor.node(), sameLevelGraph, layoutGraph);
				// These calls print marker lines only. The message must be non-null, because
				// debugLog calls toString on it.
				debugLog(901, "");
				debugLog(902, "");
			}
			else if( ls.compareTo("ORTHOGONAL") == 0 ) {
				System.out.println("# layout 1");
				runOrthogonalLayout(GLOBAL_STAGE, nodeCursor.node(), sameLevelGraph, layoutGraph);
				System.out.println("# layout 2");
				runOrthogonalLayout(FIXED_STAGE,  nodeCursor.node(), sameLevelGraph, layoutGraph);
				runOrthogonalLayout(FIXED_STAGE,  nodeCursor.node(), sameLevelGraph, layoutGraph);
			}
 
			// Configure Group Node 
			Rectangle2D bb = layoutGraph.getBoundingBox();
			// Shifts every laid-out node, with its internal edge paths, so that the bounding box's
			// top-left lands on the group's old centre. Example: a box at (-40, 10) and a centre
			// at (300, 200) give a shift of (340, 190).
			EdgeLayoutUtils.moveNodesWithInternalEdges(
				layoutGraph,
				layoutGraph.nodes(), 
				-bb.getX() + centreGroupNodePos.xCoord,
				-bb.getY() + centreGroupNodePos.yCoord);
				
			// Move Nodes Into Original Position In Graph.
      		hierarchy.moveNodesToGraph(layoutGraph, targetNodeList);

      		//
      		sameLevelGraph.removeNode(groupNode);
 			// With the temporary group removed, the targets are placed back under the original
 			// group node from the cursor.
 			hierarchy.placeNodesUnder(targetNodeList, nodeCursor.node());
			AbstractNodeView view1 = sameLevelGraph.getRealizer(nodeCursor.node());
			Object maptoedges1 	= null;
			Object mapedgestologicalrealizers 
									= new Point2(sameLevelGraph.getCenterX(nodeCursor.node()), sameLevelGraph.getCenterY(nodeCursor.node()));          
			// Only a GroupNodeRealizer is touched: auto bounds are switched on and its current
			// insets are assigned back to it. Any other realizer is left unchanged.
			if ( view1 instanceof GroupNodeRealizer ) {
				GroupNodeRealizer groupView = (GroupNodeRealizer)view1;
				groupView.setAutoBoundsEnabled(true);
				groupView.setAutoBoundsInsets(groupView.getAutoBoundsInsets());
			}
    	
    		//
    		postProcess(sameLevelGraph, 
    		            0, 
	                           layoutGraph,
	                           parentGraph);
    		// postProcess, called above with mode 0, reroutes edges whose routing resolves to
    		// ORTHOGONAL or ORGANIC. The view is refreshed before the next group is handled.
    		parentGraph.updateView();
    		nodeCursor.next();

		}
		
		// Check if Nodes Are Selected.
		if ( isSelected ) {
			// In selection mode only the collected groups are laid out; the rest of the diagram
			// keeps its positions.
			return;
		}
		
		// (4) Layout Main Diagram.
		System.out.println("--------------------------------------");
		System.out.println("Diagram Layouting ......");

		// (1) Expand Fixed Nodes
     	groupNodeCount 	= 0;
		groupNode 		= null;     	
     	nodeCursor = sameLevelGraph.nodes();
     	for(; nodeCursor.ok();) {
     		
     		//
     		if ( hierarchy.isGrouped(nodeCursor.node()) ){

    			//
    			String autoLayoutTag = 
    				getInheritedAttribute(hierarchy, nodeCursor.node(), "AUTO_LAYOUT");
    	    	// AUTO_LAYOUT is resolved through INHERIT. For LOCAL_FIX or ASIS_FIX,
    	    	// unfixNodeRecursive clears the selection flag on the group and on all of its
    	    	// descendants.
    	    	if( autoLayoutTag.compareTo("LOCAL_FIX") == 0 ||
    	    	    autoLayoutTag.compareTo("ASIS_FIX") == 0 ){		    	    	    
    				unfixNodeRecursive(sameLevelGraph, nodeCursor.node());
    	    	}
    	    }
     		nodeCursor.next();
    	}
		
		//
      	if ( layoutAttr.getValue("LAYOUTER").compareTo("ORGANIC") == 0 ) {
    		// The diagram pass uses the diagram's own LAYOUTER value. It passes null as the
    		// parent, so every attribute lookup inside the wrappers reads the diagram options, and
    		// sameLevelGraph is both the reference graph and the graph laid out.
    		runOrganicLayout(GLOBAL_STAGE, null, sameLevelGraph, sameLevelGraph);
    		runOrganicLayout(FIXED_STAGE,  null, sameLevelGraph, sameLevelGraph);
    		runOrganicLayout(FIXED_STAGE,  null, sameLevelGraph, sameLevelGraph);    	
      	} 
      	else if ( layoutAttr.getValue("LAYOUTER").compareTo("SMART_ORGANIC") == 0 ) {
    		runSmartOrganicLayout(GLOBAL_STAGE, null, sameLevelGraph, sameLevelGraph);
    		runSmartOrganicLayout(FIXED_STAGE,  null, sameLevelGraph, sameLevelGraph);
    		runSmartOrganicLayout(FIXED_STAGE,  null, sameLevelGraph, sameLevelGraph);    	
    	} 
    	else if ( layoutAttr.getValue("LAYOUTER").compareTo("HIERARCHICAL_BASED") == 0 ) {
    		y.slotmap.EdgeList tmpEdgeList = addDummyEdges(sameLevelGraph, hierarchy);
    		runHierarchicLayout(null,
    		                    GLOBAL_STAGE, 
    		                    null, 
    		                    sameLevelGraph, 
    		                    sameLevelGraph);
            runHierarchicLayout(null,                         
                                FIXED_STAGE,  
                                null, 
                                sameLevelGraph, 
                                sameLevelGraph);
            runHierarchicLayout(null,
    		                    FIXED_STAGE,  
    		                    null, 
    		                    sameLevelGraph, 
    		                    sameLevelGraph);   
    		removeDummyEdges(sameLevelGraph, tmpEdgeList);
    		adjustEventEdges(null, sameLevelGraph, sameLevelGraph);  
    	}
    	else if ( layoutAttr.getValue("LAYOUTER").compareTo("ORTHOGONAL") == 0 ) {
    		runOrthogonalLayout(GLOBAL_STAGE, null, sameLevelGraph, sameLevelGraph);
    		runOrthogonalLayout(FIXED_STAGE,  null, sameLevelGraph, sameLevelGraph);
    		runOrthogonalLayout(FIXED_STAGE,  null, sameLevelGraph, sameLevelGraph);    	
    	}

     	sameLevelGraph.unselectAll();
     	// The final post-process uses mode 1 and passes sameLevelGraph as both graphView and the
     	// graph whose edges are routed.
     	postProcess(sameLevelGraph, 
     	            1, 
                            sameLevelGraph,
                            parentGraph);		   	
     }  
    
 	/**
 	 * Moves event nodes half way towards the middle of their neighbours.
 	 */
 	public void adjustEventEdges(
 		Node parentNode, 
 		graph.view.Graph2D sameLevelGraph, 
 		graph.view.Graph2D layoutGraph
 	)
 	{
 		// Orientation : Top-Down or Left-Right ?
    	String orientationTag 	= 
    					getInheritedAttribute(hierarchy, parentNode, "ORIENTATION");
    	// A missing ORIENTATION key counts as no explicit tag.
    	if ( orientationTag == null ) orientationTag = "";
    	// orientation 1 moves the y coordinate and 0 moves x. An explicit ORIENTATION tag wins.
    	// Otherwise getPreferredOrientation decides, and its 0 (mostly downward edges) maps to 1
    	// here.
    	int orientation 		= 1;
    	if ( orientationTag.compareTo("TOP_TO_BOTTOM") == 0 ) {
    		orientation	= 1;
    	}
    	else if ( orientationTag.compareTo("LEFT_TO_RIGHT") == 0 ) {
    		orientation	= 0;
    	}
    	else if ( getPreferredOrientation(sameLevelGraph, 
    	                              layoutGraph) == 0 ) {
    		orientation = 1;
    	}
    	else {
    		orientation = 0;
    	}    	

 		// Adjust Children Nodes
 		y.slotmap.NodeCursor children = layoutGraph.nodes();
 		for(; children.ok();) {
			// getStyle is called with a node here. Only nodes whose style is EventRelation are
			// moved.
			String edgeType	= EdgeKindResolver.getStyle(layoutGraph, children.node());
			if ( edgeType.compareTo("EventRelation") == 0 ) {
				EdgeCursor e1 	= children.node().inEdges();
				EdgeCursor e2 	= children.node().outEdges();
				// An event node without both an in-edge and an out-edge has no pair of neighbours
				// to average, so it stays where it is.
				if ( e1.size() == 0 || e2.size() == 0 ) {
					children.next();
					continue;
				}
				// Only the first in-edge's source and the first out-edge's target are used,
				// whatever the number of edges.
				Node f		= e1.edge().source();
				Node t		= e2.edge().target();
				Point2 nPt	= new Point2(layoutGraph.getCenterX(children.node()), layoutGraph.getCenterY(children.node()));
				Point2 fPt	= new Point2(layoutGraph.getCenterX(f), layoutGraph.getCenterY(f));
				Point2 tPt	= new Point2(layoutGraph.getCenterX(t), layoutGraph.getCenterY(t));
				
				// The value passed on one axis is halfway between the node's centre and the
				// midpoint of its two neighbours' centres. Example: a node at x 100 with
				// neighbours at 0 and 300 gets midpoint 150 and the value (100 + 150) / 2 = 125.
				if ( orientation == 0 ) {
					layoutGraph.setLocation(children.node(), 
					                        (nPt.xCoord +
 											 (fPt.xCoord+tPt.xCoord)/2) / 2.0,
					                        nPt.yCoord
					                      );
				}
				else {
					layoutGraph.setLocation(children.node(),
					                        nPt.xCoord,
											(nPt.yCoord +
 											 (fPt.yCoord+tPt.yCoord)/2) / 2.0
					                      );
				}
			}
			children.next();
		}
 	}

  	/**
  	 * 
  	 */
  	public NodeMap runHierarchicLayout(
		NodeMap layerMap,
  		String layoutStage, 
		Node parentNode, 
		graph.view.Graph2D sameLevelGraph, 
  		graph.view.Graph2D layoutGraph
  	)
  	{
   		// Configures a ClassicHierarchicLayouter and runs it on layoutGraph, then returns the
   		// layer map it built. It returns null early when the parent's TYPE resolves to NODE and
   		// its AUTO_LAYOUT resolves to GLOBAL or ASIS_FIX.
   		System.out.println("Hierarchic Layouter Called");

   		// Configure Layout Parameter
   		ClassicHierarchicLayouter hierarchicLayouter	= new ClassicHierarchicLayouter();
		hierarchicLayouter.setLayoutStyle( (byte)1 );
   		hierarchicLayouter.setPathLayoutEnabled(true);
   		hierarchicLayouter.setMedianDummies(true);

   		// if the target is the local fixed node, ignore it
    	String groupTag = 
    			getInheritedAttribute(hierarchy, parentNode, "TYPE");
    	if( groupTag.compareTo("NODE") == 0 ) {
        	//
        	String autoLayoutTag = 
        			getInheritedAttribute(hierarchy, parentNode, "AUTO_LAYOUT");
        	if( autoLayoutTag.compareTo("GLOBAL") == 0 )
        	{
 	    		System.out.println("GLOBAL LAYOUT. IGNORE THIS GROUP NODE");
 	    		return null;	    	    	    		    				    	    				
    		}
    		else if( autoLayoutTag.compareTo("ASIS_FIX") == 0 ) {
   	    		System.out.println("AS IS FIX. IGNORE THIS GROUP NODE");
   	    		return null;	    	    	    		    				    	    				
    		}
        }

    	// 
    	NodeList2 fixedNodesList = new NodeList2();
		// Only the GLOBAL_STAGE pass expands LOCAL_FIX and ASIS_FIX groups; they are collapsed
		// again after the layout. In other stages the list stays empty and is not used.
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
		    // Fix Local Nodes
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

   		// Configure Layering Parameter
		hierarchicLayouter.setMinimalLayerDistance(
			Double.parseDouble(
	  			getInheritedAttribute(hierarchy, parentNode, "MIN_LAYER_DISTANCE")));

		// The three distances are inherited attribute strings parsed as doubles. A missing value
		// or a non-numeric one makes Double.parseDouble throw, which ends the call before any
		// layout runs.
		hierarchicLayouter.setMinimalNodeDistance(
			Double.parseDouble(
		   		getInheritedAttribute(hierarchy, parentNode, "MIN_NODE_DISTANCE")));

		hierarchicLayouter.setMinimalEdgeDistance(
			Double.parseDouble(
	  			getInheritedAttribute(hierarchy, parentNode, "MIN_EDGE_DISTANCE")));

		// 
		NodeMap layerMapNew = layoutGraph.createNodeMap();

		System.out.println("Node Number = " + layoutGraph.nodeCount());
		System.out.println("Edge Number = " + layoutGraph.edgeCount());

		// Layering
		if ( layoutStage.compareTo(ASIS_STAGE) == 0 )
		{
			// ASIS_STAGE hands the caller's layerMap to the layouter as the given layers.
			// layerMapNew then stays unfilled but is still returned.
			hierarchicLayouter.setLayeringStrategy((byte)6);	
   			layoutGraph.addDataProvider(GivenLayersLayerer.layerIdKey, layerMap);
   		}
   		else {
    		// Other stages compute layers with assignLayers into layerMapNew and register that map
    		// under GivenLayersLayerer.layerIdKey. The same strategy byte is set in both branches.
    		assignLayers(hierarchicLayouter, 
    					 sameLevelGraph, 
    					 layoutGraph, 
    					 layerMapNew);
       		hierarchicLayouter.setLayeringStrategy((byte)6);
			layoutGraph.addDataProvider(GivenLayersLayerer.layerIdKey, layerMapNew);
		}
  
	    // Orientation : Top-Down or Left-Right ?
    	String orientationTag 	= 
    					getInheritedAttribute(hierarchy, parentNode, "ORIENTATION");
    	// Without a recognised tag, getPreferredOrientation decides: 0 leads to the TOP_TO_BOTTOM
    	// setting and anything else to LEFT_TO_RIGHT. The byte passed to setPathSpacing follows
    	// that choice.
    	if ( orientationTag == null ) orientationTag = "";
    	if ( orientationTag.compareTo("TOP_TO_BOTTOM") == 0 ) {
   			debugLog(1, "TOP_TO_BOTTOM");
    		hierarchicLayouter.setPathSpacing( (byte)0 );
    	}
    	else if ( orientationTag.compareTo("LEFT_TO_RIGHT") == 0 ) {
   			debugLog(1, "LEFT_TO_RIGHT");
    		hierarchicLayouter.setPathSpacing( (byte)1 );
    	}
    	else if ( getPreferredOrientation(sameLevelGraph, 
    	                              layoutGraph) == 0 ) {
   			debugLog(1, "TOP_TO_BOTTOM");
    		hierarchicLayouter.setPathSpacing((byte)0);
    	}
    	else {
   			debugLog(1, "LEFT_TO_RIGHT");
    		hierarchicLayouter.setPathSpacing((byte)1);
    	}

		// === GroupNodeCompactor Setting ===
   		if ( graph.view.hierarchy.HierarchyManager.isGraphGrouped(layoutGraph) ) {
   			// 
			AutoBoundsInstaller groupNodeHideGroupLayouterStage = null;
    	    y.layout.grouping.GroupNodeCompactor compactor = null;
   			AutoBoundsInstaller groupNodeHideGroupLayouterStage2 = null;
    	    	
   			// (1) Group Layouter
     		groupNodeHideGroupLayouterStage = 
     			new AutoBoundsInstaller(layoutGraph);
     		// install is paired with the uninstall in the finally block below, and the compactor
     		// is removed there too. The graph and the layouter are therefore returned to their
     		// earlier state even if doLayout throws.
     		groupNodeHideGroupLayouterStage.install();
	
     		// (2) GroupNodeCompactor
     		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ||
     		     layoutStage.compareTo(ASIS_STAGE) == 0 ) {
     			// Unlike the other wrappers, this one also adds the compactor for ASIS_STAGE.
     			System.out.println("Fixed Group Layout Stage");
     			compactor = new y.layout.grouping.GroupNodeCompactor();
     			hierarchicLayouter.addPreLayouter(compactor);
     		}
     		else {
     			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
     		}
       		try {
       			// Do Layout Algorithm
	       		System.out.println("Do Layout Start");
				(new app.layout.DelegatingLayouter2(hierarchicLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.uninstall();
		   		}
		   		if ( compactor != null ) {
		   			hierarchicLayouter.removeLayouter(compactor);
		   		}
		   	}      	    	
   		}
   		else {
       		// Do Layout Algorithm
       		System.out.println("Do Layout Start");
			(new app.layout.DelegatingLayouter2(hierarchicLayouter)).doLayout(layoutGraph); 
	   		System.out.println("Do Layout End");
	   	}
   			
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	       	//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
		// Reset Edge Bends 
		EdgeLayoutUtils.clearAllBends(layoutGraph);

		//
		return layerMapNew;
  	}

  	/**
  	 * 
  	 */
  	public void runOrganicLayout(
  		String layoutStage, 
		Node parentNode,
		graph.view.Graph2D sameLevelGraph, 
  		graph.view.Graph2D layoutGraph
  	)
  	{
   		// Follows the same flow as runHierarchicLayout but without layer assignment. It uses a
   		// size-aware ForceDirectedLayouter with spacing 20 and returns early for NODE groups whose
   		// AUTO_LAYOUT resolves to GLOBAL or ASIS_FIX.
   		System.out.println("Organic Layouter Called");

   		// Configure Layout Parameter
   		y.f.organic.ForceDirectedLayouter organicLayouter = new y.f.organic.ForceDirectedLayouter();
   		organicLayouter.setSizeAware(true);
   		organicLayouter.setSpacing(20);
	   	
   		// if the target is the local fixed node, ignore it
    	String groupTag = 
    			getInheritedAttribute(hierarchy, parentNode, "TYPE");
    	if( groupTag.compareTo("NODE") == 0 ) {
        	//
        	String autoLayoutTag = 
        			getInheritedAttribute(hierarchy, parentNode, "AUTO_LAYOUT");
        	if( autoLayoutTag.compareTo("GLOBAL") == 0 )
        	{
 	    		System.out.println("GLOBAL LAYOUT. IGNORE THIS GROUP NODE");
 	    		return;	    	    	    		    				    	    				
    		}
    		else if( autoLayoutTag.compareTo("ASIS_FIX") == 0 ) {
   	    		System.out.println("AS IS FIX. IGNORE THIS GROUP NODE");
   	    		return;	    	    	    		    				    	    				
    		}
        }
    	 
   		// Fix Local Nodes
    	NodeList2 fixedNodesList = null;
		// fixedNodesList stays null outside GLOBAL_STAGE. restoreFixedNodes is reached only in
		// GLOBAL_STAGE, where the list comes from fixLocalNodes, so it never receives null.
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

   		// === GroupNodeHidingLayouterStage, GroupNodeCompactor Setting ===
   		if ( graph.view.hierarchy.HierarchyManager.isGraphGrouped(layoutGraph) ) {
   			// 
			AutoBoundsInstaller groupNodeHideGroupLayouterStage = null;
    	    y.layout.grouping.GroupNodeCompactor compactor = null;
   			AutoBoundsInstaller groupNodeHideGroupLayouterStage2 = null;
    	    	
   			// (1) Group Layouter
     		groupNodeHideGroupLayouterStage = 
     			new AutoBoundsInstaller(layoutGraph);
     		groupNodeHideGroupLayouterStage.install();
	
     		// (2) GroupNodeCompactor
     		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ) {
     			// Here the compactor is added only for FIXED_STAGE; ASIS_STAGE does not get it.
     			System.out.println("Fixed Group Layout Stage");
     			compactor = new y.layout.grouping.GroupNodeCompactor();
     			organicLayouter.addPreLayouter(compactor);
     		}
     		else {
     			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
     		}
	     
       		try {
       			// Do Layout Algorithm
	       		System.out.println("Do Layout Start");
				(new app.layout.DelegatingLayouter2(organicLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.uninstall();
		   		}
		   		if ( compactor != null ) {
		   			organicLayouter.removeLayouter(compactor);
		   		}
		   	}      	    	
   		}
   		else {
       		// Do Layout Algorithm
       		System.out.println("Do Layout Start");
			(new app.layout.DelegatingLayouter2(organicLayouter)).doLayout(layoutGraph); 
	   		System.out.println("Do Layout End");
	   	}
	   	
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {

	       	//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
 		// Reset Edge Bends 
		EdgeLayoutUtils.clearAllBends(layoutGraph);
  	}
  	
  	/**
  	 * 
  	 */
  	public void runSmartOrganicLayout(
  		String layoutStage, 
		Node parentNode,
		graph.view.Graph2D sameLevelGraph, 
  		graph.view.Graph2D layoutGraph
  	)
  	{
   		// Differs from runOrganicLayout only in its settings: spacing 40 instead of 20, and
   		// setDeterministic(false). It prints the same log line.
   		System.out.println("Organic Layouter Called");

   		// Configure Layout Parameter
   		y.f.organic.ForceDirectedLayouter organicLayouter = new y.f.organic.ForceDirectedLayouter();

   		organicLayouter.setSizeAware(true);
   		organicLayouter.setDeterministic(false);
   		organicLayouter.setSpacing(40);
   	    	
   		// if the target is the local fixed node, ignore it
    	String groupTag = 
    			getInheritedAttribute(hierarchy, parentNode, "TYPE");
    	if( groupTag.compareTo("NODE") == 0 ) {
        	//
        	String autoLayoutTag = 
        			getInheritedAttribute(hierarchy, parentNode, "AUTO_LAYOUT");
        	if( autoLayoutTag.compareTo("GLOBAL") == 0 )
        	{
 	    		System.out.println("GLOBAL LAYOUT. IGNORE THIS GROUP NODE");
 	    		return;	    	    	    		    				    	    				
    		}
    		else if( autoLayoutTag.compareTo("ASIS_FIX") == 0 ) {
   	    		System.out.println("AS IS FIX. IGNORE THIS GROUP NODE");
   	    		return;	    	    	    		    				    	    				
    		}
        }
    	 
   		// Fix Local Nodes
    	NodeList2 fixedNodesList = null;
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

		// === GroupNodeHidingLayouterStage, GroupNodeCompactor Setting ===
		if ( graph.view.hierarchy.HierarchyManager.isGraphGrouped(layoutGraph) ) {
			// 
			AutoBoundsInstaller groupNodeHideGroupLayouterStage = null;
		    y.layout.grouping.GroupNodeCompactor compactor = null;
			AutoBoundsInstaller groupNodeHideGroupLayouterStage2 = null;
		    	
			// (1) Group Layouter
	 		groupNodeHideGroupLayouterStage = 
	 			new AutoBoundsInstaller(layoutGraph);
	 		groupNodeHideGroupLayouterStage.install();
	
	 		// (2) GroupNodeCompactor
	 		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ) {
	 			System.out.println("Fixed Group Layout Stage");
	 			compactor = new y.layout.grouping.GroupNodeCompactor();
	 			organicLayouter.addPreLayouter(compactor);
	 		}
	 		else {
	 			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
	 		}
	     
		   	try {
		   		// Do Layout Algorithm
		   		System.out.println("Do Layout Start");
		   		(new app.layout.DelegatingLayouter2(organicLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.uninstall();
		   		}
		   		if ( compactor != null ) {
		   			organicLayouter.removeLayouter(compactor);
		   		}
		   	}      	    	
		}
		else {
	   		// Do Layout Algorithm
	   		System.out.println("Do Layout Start");
			(new app.layout.DelegatingLayouter2(organicLayouter)).doLayout(layoutGraph); 
			System.out.println("Do Layout End");
		}
     		
	 		
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {

	   		//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
		// Reset Edge Bends 
		EdgeLayoutUtils.clearAllBends(layoutGraph);
 	}

  	/**
  	 * 
  	 */
  	public void runOrthogonalLayout(
  		String layoutStage, 
		Node parentNode,
		graph.view.Graph2D sameLevelGraph, 
  		graph.view.Graph2D layoutGraph
  	)
  	{
   		// Follows the same flow with a y.f.b.a_2 instance on which long_(true) is set. In
   		// FIXED_STAGE on a grouped graph, the compactor is passed to new_ before the run and to
   		// char_ in the finally block.
   		System.out.println("Orthogonal Layouter Called");

   		// Configure Layout Parameter
   		y.f.b.a_2 orthLayouter = new y.f.b.a_2();
   		orthLayouter.long_(true);

   		// if the target is the local fixed node, ignore it
    	String groupTag = 
    			getInheritedAttribute(hierarchy, parentNode, "TYPE");
    	if( groupTag.compareTo("NODE") == 0 ) {
        	//
        	String autoLayoutTag = 
        			getInheritedAttribute(hierarchy, parentNode, "AUTO_LAYOUT");
        	if( autoLayoutTag.compareTo("GLOBAL") == 0 )
        	{
 	    		System.out.println("GLOBAL LAYOUT. IGNORE THIS GROUP NODE");
 	    		return;	    	    	    		    				    	    				
    		}
    		else if( autoLayoutTag.compareTo("ASIS_FIX") == 0 ) {
   	    		System.out.println("AS IS FIX. IGNORE THIS GROUP NODE");
   	    		return;	    	    	    		    				    	    				
    		}
        }
    	 
   		// Fix Local Nodes
    	NodeList2 fixedNodesList = null;
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

   		// === GroupNodeHidingLayouterStage, GroupNodeCompactor Setting ===
   		if ( graph.view.hierarchy.HierarchyManager.isGraphGrouped(layoutGraph) ) {
   			// 
			AutoBoundsInstaller groupNodeHideGroupLayouterStage = null;
    	    y.layout.grouping.GroupNodeCompactor compactor = null;
   			AutoBoundsInstaller groupNodeHideGroupLayouterStage2 = null;
    	    	
   			// (1) Group Layouter
    		groupNodeHideGroupLayouterStage = 
     			new AutoBoundsInstaller(layoutGraph);
     		groupNodeHideGroupLayouterStage.install();
	
     		// (2) GroupNodeCompactor
     		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ) {
     			System.out.println("Fixed Group Layout Stage");
     			compactor = new y.layout.grouping.GroupNodeCompactor();
     			orthLayouter.new_(compactor);
     		}
     		else {
     			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
     		}
	     
       		try {
       			// Do Layout Algorithm
	       		System.out.println("Do Layout Start");
				(new app.layout.DelegatingLayouter2(orthLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.uninstall();
		   		}
		   		if ( compactor != null ) {
		   			orthLayouter.char_(compactor);
		   		}
		   	}      	    	
   		}
  		else {
       		// Do Layout Algorithm
       		System.out.println("Do Layout Start");
    		(new app.layout.DelegatingLayouter2(orthLayouter)).doLayout(layoutGraph); 
    		System.out.println("Do Layout End");
      	}
       		
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {

	       	//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
 		// Reset Edge Bends 
		EdgeLayoutUtils.clearAllBends(layoutGraph);
  	}

 	/**
	 * Assigns the layers used by the hierarchic layouter.
	 */
	private void assignLayers(
		ClassicHierarchicLayouter hierarchicLayouter, 
		graph.view.Graph2D sameLevelGraph, 
		LayoutGraphAdapter layoutGraph, 
		NodeMap layerMap
	)
	{
		// user defined edge type 
		EdgeKindResolver.initStyles();
		// The layer steps run in a fixed order: topological layering, then the control and logical
		// edge corrections, then sibling alignment around In and Out edges, then event nodes
		// placed between their neighbours. Each step overwrites entries in layerMap left by the
		// earlier ones.
		System.out.println("Calling Topological Layerer ....");
		
		// assign the layers, collecting the edges it reversed
		LayerAssigner edgeLayeringStage = 
			new LayerAssigner();
		// Each edge reported in this list is reversed back below with its port points reassigned,
		// so the loops that follow see it in its original direction.
		y.slotmap.EdgeList deletedEdges = new y.slotmap.EdgeList();
		edgeLayeringStage.applySequence(layoutGraph, layerMap, deletedEdges);
		
		// re-adjust the edge to be connected to node
		restoreEdgeBends(layoutGraph, deletedEdges);
		
		// == SET NODE TO PRESERVE THE LAYER OF EDGE == //
		// 1. Edge Type Loop
		System.out.println("-- Edge Loop -- ");
		System.out.println("Number of Edges : " + layoutGraph.edgeCount());
		EdgeCursor edges = layoutGraph.edges();
		for ( ; edges.ok(); ){
			
	  		// Type codes come from getEdgeTypeCode: 3 is Control and 4 is Logical_both. Only these
	  		// two start assignEdgeLayers.
	  		int edgeType = getEdgeTypeCode(sameLevelGraph, edges.edge());
	  	
			// handle only the control edges
			if ( edgeType == 3 || edgeType == 4 ){
				System.out.println("Found Control/Logical Edge : " + edges.edge());
				assignEdgeLayers(sameLevelGraph, layerMap, edges.edge(), layoutGraph);
			}
			edges.next();
		}

		// 2. Align the nodes connected by In / Out edges
		System.out.println("-- Node Loop -- ");

		y.slotmap.NodeCursor nodes = layoutGraph.nodes();
		for ( ; nodes.ok(); ){
			EdgeCursor inEdge  = nodes.node().inEdges();
			EdgeCursor outEdge = nodes.node().outEdges();
			
	  		int inCount = 0, inLayer = 0;
			for ( int k = 0; k < inEdge.size(); k++ ){

				int edgeType = getEdgeTypeCode(sameLevelGraph, inEdge.edge());
				if ( edgeType == 1 ) {
					inCount++;
					//layer of the first incoming node
					if ( inCount == 1 ){ // from, to
						inLayer = layerMap.getInt(inEdge.edge().source());
					}
					else{ // 2nd and later
						layerMap.setInt(inEdge.edge().source(), inLayer);
					}
				}
				inEdge.begin();
			}
	
			// count the outgoing edges 
			int outCount = 0, outLayer = 0;
			for ( int k = 0; k < outEdge.size(); k++ ){
				y.slotmap.Edge myEdge = outEdge.edge();
				int edgeType = getEdgeTypeCode(sameLevelGraph, myEdge);
				
				if ( edgeType == 2 ){
					outCount++;
					//layer of the first outgoing node
					if ( outCount == 1 ){ // from, to
						outLayer = layerMap.getInt(myEdge.target());
					}
					else{ // 2nd and later
						layerMap.setInt(myEdge.target(), outLayer);
					}
				}
				outEdge.begin();
			}
			nodes.next();
		}

		// == END OF LAYERING == //

		// 3. Event Edge: in the middle of two edges
		nodes = layoutGraph.nodes();
		for ( ; nodes.ok(); ){

			String edgeType  = EdgeKindResolver.getStyle(sameLevelGraph, nodes.node());
			// Neighbours are lifted to their highest ancestors outside the event node's groups.
			// The event node then takes the integer mean of their two layers, rounded toward zero.
			// Example: layers 2 and 5 put it on layer 3.
			if ( edgeType.compareTo("EventRelation") == 0 ) {
				EdgeCursor e1 = nodes.node().inEdges();
				EdgeCursor e2 = nodes.node().outEdges();
	
				// skip event nodes without in- or out-edges
				if ( e1.size() == 0 || e2.size() == 0 ){
					nodes.next();
					continue;
				}			

				// find the parent 			
				Node f = findParentOutside(nodes.node(), e1.edge().source());
				Node t = findParentOutside(nodes.node(), e2.edge().target());				
				int  f_layer = layerMap.getInt(f);
				int  t_layer = layerMap.getInt(t);

				// put the event node on the intermediate layer
				layerMap.setInt(nodes.node(), (f_layer + t_layer) / 2);
			}
			nodes.next();
		}
	}
	
	/**
	 * 
	 */	
	private void assignEdgeLayers(
		graph.view.Graph2D sameLevelGraph, 
		NodeMap layerMap, 
		y.slotmap.Edge edge, 
		LayoutGraphAdapter layoutGraph
	)
	{
		// Source & Target
		Node source = edge.source();
		// Before comparing layers, a control or logical out-edge of target is handled recursively,
		// so the chain beyond target is adjusted before source moves.
		Node target = edge.target();

		// Get the out edges of next node
		EdgeCursor nextnodeedges = target.outEdges();
		for ( int k = 0; k < nextnodeedges.size(); k++ ){
			y.slotmap.Edge nextedge = nextnodeedges.edge();
			int  edgeType = getEdgeTypeCode(sameLevelGraph, nextedge);

			// if the next edge is control/logical edge, recursively
			if ( edgeType == 3 || edgeType == 4 ){
				assignEdgeLayers(sameLevelGraph, layerMap, nextedge, layoutGraph);
			}
			nextnodeedges.begin();
		}

		// == Re-calculate the layers == // 
		int target_layer = layerMap.getInt(target);
		int source_layer = layerMap.getInt(source);
		
		// When the layers differ, source and every node propagateLayerShift reaches from it move
		// by target minus source. target is excluded in advance, so it keeps its layer. Example:
		// source on 1 and target on 4 moves source by 3, onto layer 4.
		if ( source_layer != target_layer ){
			
			// == prohibit from re-calculation
			NodeList2 nodelist = new NodeList2();
			nodelist.add(target);
			propagateLayerShift(sameLevelGraph, layoutGraph, nodelist,
							layerMap, source, (target_layer - source_layer));
		}
	}
	
	/**
	 * 
	 */	
	private void propagateLayerShift(
		graph.view.Graph2D sameLevelGraph, 
		LayoutGraphAdapter layoutGraph, 
		NodeList2 tobe_excluded, 
		NodeMap layerMap, 
		Node node, 
		int  shift
	)
	{
		//.if already contained, skip it !
		if ( tobe_excluded.contains(node) ) return;
		// The node is marked before the zero-shift check, so a zero shift still blocks later
		// visits to it.
		tobe_excluded.add(node);

		if ( shift == 0 ) return;
		
		// == re-calculate the layer == //
		int  nodelayer = layerMap.getInt(node);
		layerMap.setInt(node, nodelayer + shift);

		// == for the out edges == //
		EdgeCursor nodeedges = node.outEdges();
		// Control and logical out-edges are not followed, so a shift does not run along another
		// control chain.
		for ( int k = 0; k < nodeedges.size(); k++ ){
			y.slotmap.Edge nextedge = nodeedges.edge();
			int  edgeType = getEdgeTypeCode(sameLevelGraph, nextedge);

			// .. avoid the recurrence of Control Edge
			if ( edgeType == 3 || edgeType == 4 ){
				nodeedges.begin();
				continue;
			}
			Node target   = nextedge.target();
			propagateLayerShift(sameLevelGraph, layoutGraph, 
								tobe_excluded, layerMap, target, shift);
			nodeedges.begin();
		}

		// == for the parent node == //
		if ( hierarchy.getParentNode(node) != null && layerMap.getObject(hierarchy.getParentNode(node)) != null ){
	
			//. calculate the DELTA between itself and the parent node
			int  inverse_nodelayer 	= layerMap.getInt(hierarchy.getParentNode(node));
			// The parent moves by the shift plus its gap to the node's old layer, which puts it on
			// the node's new layer. It is visited only if it already has an entry in layerMap.
			// Example: a node on 4 shifted by 2 with its parent on 3 gives delta 1, so the parent
			// shifts by 3 onto layer 6.
			int  delta 		= nodelayer - inverse_nodelayer;

			//. shift
			propagateLayerShift(sameLevelGraph, layoutGraph, 
								tobe_excluded, layerMap, 
								hierarchy.getParentNode(node), (shift + delta));
		}
	}
	
	/**
	 * Get Orientation Of The Graph : 0 if most edges point downwards, else 1
	 */
	public static int getPreferredOrientation(
		graph.view.Graph2D sameLevelGraph, 
		LayoutGraphAdapter layoutGraph
	)
	{
		//
		int ldepth = 0;
		// ldepth counts edges that are more vertical than horizontal and run downward (target y
		// larger). wdepth counts edges that are more horizontal than vertical and run rightward.
		// Upward, leftward and exactly diagonal edges count for neither, and only type codes 1, 2,
		// 5 and 6 are considered.
		int wdepth = 0;

		// For All Edges
		int number_edges = layoutGraph.edgeCount(); 
		EdgeCursor edgeCursor = layoutGraph.edges();
		for(; edgeCursor.ok(); ) {
			// Configuration
			int type = getEdgeTypeCode(sameLevelGraph, edgeCursor.edge()); 
			// Only In/Out/Logical/Passing Edges
			if( type == 1 || type == 2 ||
			    type == 5 || type == 6 ) { 
				// Get Edge Node
				Node nodeFrom = edgeCursor.edge().source();
				Node nodeTo   = edgeCursor.edge().target();

				double xFrom  = layoutGraph.getCenterX(nodeFrom);
				double yFrom  = layoutGraph.getCenterY(nodeFrom); 
				double xTo    = layoutGraph.getCenterX(nodeTo);
				double yTo    = layoutGraph.getCenterY(nodeTo);
				
				// Top-DOWN?
				if ( Math.abs(yTo-yFrom) > Math.abs(xTo-xFrom) ) {
					if ( yTo-yFrom > 0 ) {
						ldepth++;
					}
				}
				
				// LEFT-RIGHT?
				else if ( Math.abs(xTo-xFrom) > Math.abs(yTo-yFrom) ) {
					if ( xTo-xFrom > 0 ) {
						wdepth++;
					}
				}
			}			
			edgeCursor.next(); 
		}
		
		//
		if ( ldepth > wdepth ) {
			// A tie, including a graph with no counted edges, returns 1. Example: three downward
			// and three rightward edges give 1.
			return 0;
		}
		else {
			return 1;
		}
	}
		
    /**
     * re-adjust the nodes of the deleted edges (Control edges)
     */     
   	private void restoreEdgeBends(
   		LayoutGraphAdapter layoutGraph, 
   		y.slotmap.EdgeList deletedEdgeList
   	)
    {
    	// re-adjust 
    	EdgeCursor cursor = deletedEdgeList.edges();
    	for ( ; cursor.ok(); ){
    			
    		// re-adjust the nodes 
    		y.slotmap.Edge edge = cursor.edge();
			// The source and target port points are read before reverseEdge and written back to
			// the same roles afterwards, while the bend list is set in reversed order.
			Point2 sortedSourcePoint = layoutGraph.getSourcePort(edge);
			Point2 sortedTargetPoint = layoutGraph.getTargetPort(edge);
    		layoutGraph.reverseEdge(edge);
			layoutGraph.setPathPoints(edge, layoutGraph.getEdgePathAsList(edge).reversed());
			layoutGraph.setSourcePort(edge, sortedSourcePoint);
			layoutGraph.setTargetPort(edge, sortedTargetPoint);
    		
			// .. next
			cursor.next();
    	}
    }

 	/**
 	 *
 	 */
 	private void setLayerRecursive(
  		graph.view.Graph2D view, 
  		NodeMap layerMap, 
  		Node node,
  		int layerNumber
  	)
 	{
  		int originalLayerNumber = layerMap.getInt(node); 
  		layerMap.setInt(node, layerNumber);

    	// Out Edges Of The Node.
    	EdgeCursor children = node.outEdges();
		for ( int i = 0; i < children.size(); 
		      ++i, children.begin() ) {
	 		Node extraChild = children.edge().target(); 
    		setLayerRecursive(
    			view, 
    			layerMap, 
    			extraChild,
    			layerMap.getInt(extraChild) + (layerNumber - originalLayerNumber));
		}
 	}

 	/**
 	 *
 	 */
 	private void unfixNodeRecursive(
  		graph.view.Graph2D view,  
  		Node parentNode
  	)
 	{
		// Only the selection flag is changed. It is cleared on this node and, for groups, on every
		// descendant, depth first.
		view.setSelected(parentNode,false);
    	if ( hierarchy.isGrouped(parentNode) ) {
    		y.slotmap.NodeCursor nodeCursor = hierarchy.getChildNodes(parentNode);
    		for(; nodeCursor.ok();) {
    			// Recursive Call 
    			unfixNodeRecursive(view, nodeCursor.node());
    			nodeCursor.next();
    		}    
    	}	
 	}
 
    /**
     * return the edge type as int code
     * unknown type : 0
     */
    private static int getEdgeTypeCode(
		graph.view.Graph2D view, 
		y.slotmap.Edge e){
    	
    	// Style codes are In 1, Out 2, Control 3, Logical_both 4, Logical 5 and Passing 6, with 0
    	// for anything else. The edge option TYPE_OF_EDGE then overrides them: IN_TYPE gives 1,
    	// OUT_TYPE 2 and CONTROL_TYPE 3, while USE_DEFAULT or any other value keeps the style
    	// code. Example: a Passing edge marked CONTROL_TYPE yields 3.
    	int code = 0;
		String edgeKind = EdgeKindResolver.getStyle(view, e);

		// convert the edge-type to int code
 		if ( edgeKind.equals("In") )
 			code = 1;
 		else if ( edgeKind.equals("Out") )
 			code = 2;
 		else if ( edgeKind.equals("Control") )
 			code = 3;
 		else if ( edgeKind.equals("Logical_both") )
 			code = 4;
 		else if ( edgeKind.equals("Logical") )
 			code = 5;
 		else if ( edgeKind.equals("Passing") )
 			code = 6;

 		// BTW, we need to check if the override option is set
 		InohAttr attr = AttributeAccess.getEdgeOption(e);
 		String specialType = attr.getValue("TYPE_OF_EDGE");
 		
 		// case 1. default
 		if ( specialType.compareTo("USE_DEFAULT") == 0){
 			// do nothing
 		}
 		else if ( specialType.compareTo("IN_TYPE") == 0 )
 			code = 1;
 		else if ( specialType.compareTo("OUT_TYPE") == 0)
 			code = 2;
 		else if ( specialType.compareTo("CONTROL_TYPE") == 0)
 			code = 3;
 		
 		//. done
		return code;		
    }
    
    /**
     * Compute Center Of Given Node List
     */
	private Point2 computeCenter(
		graph.view.Graph2D view, 
		y.slotmap.NodeCursor nodeCursor
	)
	{
		// Reset Center Point.
		double x = 0.0;
		double y = 0.0;
		
		// Temporary Variables To Extract Node Attributes.
		Point2 centrePoint;
		
		// For Each Node
		for ( nodeCursor.node() ; nodeCursor.ok() ; nodeCursor.next() ) {
			// Get Node Position
			centrePoint = new Point2(view.getCenterX(nodeCursor.node()), view.getCenterY(nodeCursor.node()));
			x += centrePoint.xCoord;
			y += centrePoint.yCoord;
		}
		
		// Compute Average Center Position
		return new Point2(x/nodeCursor.size(), y/nodeCursor.size());
	}  

    /** 
     * 
     */
    private void collectLayoutNodes(
    	NodeList2 targetNodeList, 
    	Node parentNode
    )
    {
     	// Walks depth first and adds every child. A group whose own AUTO_LAYOUT is LOCAL_FIX or
     	// ASIS_FIX is added without its contents; any other group, INHERIT included, is followed
     	// by its descendants.
     	y.slotmap.NodeCursor childCursor = hierarchy.getChildNodes(parentNode);
		for ( ; childCursor.ok(); ){
			if ( hierarchy.isGrouped(childCursor.node()) ){
		 		
				// see the layout tag.
				InohAttr attr = AttributeAccess.getNodeOption(childCursor.node());
				String tag 	  = attr.getValue("AUTO_LAYOUT");
				
				// if it has fixed state ( LOCAL_FIX, ASIS_FIX ), do not descend into it.
				if ( tag.compareTo("LOCAL_FIX") == 0 || tag.compareTo("ASIS_FIX") == 0 ){
					targetNodeList.addLast(childCursor.node());
				}
				else{
					targetNodeList.addLast(childCursor.node());
					collectLayoutNodes(targetNodeList, childCursor.node());
				}
			}
			else{
				targetNodeList.addLast(childCursor.node());
			}
			childCursor.next();
		}
    }
    
	/*
	 * Get the inherited attribute
	 */ 	
	private String getInheritedAttribute(
		graph.view.hierarchy.HierarchyManager hierarchy, 
		Node node, 
		String attrName
	)
	{
		// A null node reads the diagram options. Otherwise the node's own value is used, and
		// INHERIT continues at its parent. A top-level node set to INHERIT returns the literal
		// "INHERIT". Example: a node set to INHERIT under a parent set to LEFT_TO_RIGHT yields
		// LEFT_TO_RIGHT.
		String returnValue;
		
		//
		if ( node == null ) {
			InohAttr layoutAttr = AttributeAccess.getDiagramOption();
			returnValue = layoutAttr.getValue(attrName);
		}
		else {
			InohAttr nodeAttr = AttributeAccess.getNodeOption(node);
			returnValue = nodeAttr.getValue(attrName);
			if( returnValue.compareTo("INHERIT") == 0 ) {
				if ( hierarchy.getParentNode(node) != null ) {
	    			return getInheritedAttribute(hierarchy, hierarchy.getParentNode(node), attrName);				
				}			
			}
		}

		//
		return returnValue;
	}
		
	/**
	 * 
	 */
	private void debugLog(int code, Object msg) 
	{
		// flag is a local constant set to true, so every call prints.
		boolean flag = true;
		
		if ( flag ) {
			System.out.println("DEBUG(" + code + ") >" + msg.toString());
		}
	}
    		    	    		    				    	    				
	/**
	 * Operate Edge
	 */
	private y.slotmap.EdgeList addDummyEdges(
		graph.view.Graph2D graph, 
		graph.view.hierarchy.HierarchyManager hierarchy
	)
	{
		// For every edge except control and logical ones, createDummyEdges adds edges among the
		// endpoints and their ancestors. All edges created are returned so that removeDummyEdges
		// can delete them after the hierarchic passes.
		int nodeNumber  = graph.nodeCount();
		int edgeNumber  = graph.edgeCount();
		System.out.println("ADD DUMMY EDGE");

		//
		y.slotmap.EdgeList  edgelist = new y.slotmap.EdgeList();
		y.slotmap.EdgeList  Pre_edgelist = new y.slotmap.EdgeList();
		Node source, target;
		
		EdgeCursor allEdges = graph.edges();
		for ( ; allEdges.ok(); ){
			source = allEdges.edge().source();
			target = allEdges.edge().target();
	
			int edgeType = getEdgeTypeCode(graph, allEdges.edge());
			if ( edgeType == 3 || edgeType == 4 ){
				allEdges.next();
				continue;
			}

			// Add All Edges
			y.slotmap.EdgeList tmp = createDummyEdges(graph, hierarchy, source, target);
			edgelist = addAllEdges(edgelist, tmp);

			allEdges.next();
		}
		
		allEdges = Pre_edgelist.edges();
		for ( ; allEdges.ok(); ){
			source = allEdges.edge().source();
			target = allEdges.edge().target();
			edgelist.add(graph.createEdge(source, target));
			
			allEdges.next();
		}
	
		return edgelist;
	}

	/**
	 * Operate Edge
	 */
	private y.slotmap.EdgeList createDummyEdges(
		graph.view.Graph2D graph, 
		graph.view.hierarchy.HierarchyManager hierarchy,
		Node source, 
		Node target
	)
	{
		// An edge source→target is added when neither node contains the other and no edge joins
		// them in either direction. The method then recurses with source's parent and with
		// target's parent, so every pairing of an ancestor-or-self of each endpoint is tried. The
		// original pair itself gets no dummy, because its real edge already exists, and pairs
		// reached twice are skipped the second time.
		y.slotmap.EdgeList tmpList = new y.slotmap.EdgeList();
		
		// Ancestor Check
		if( !hierarchy.isAncestor(source, target) && 
		    !hierarchy.isAncestor(target, source) ) {
		    if ( !hasEdgeBetween(graph, source, target) )
		    	tmpList.add(graph.createEdge(source, target));
		} 
		
		if ( hierarchy.getParentNode(source) != null )
			tmpList=addAllEdges(tmpList,
							createDummyEdges(graph, 
											 hierarchy,
											 hierarchy.getParentNode(source),
											 target));
		if ( hierarchy.getParentNode(target) != null )
			tmpList=addAllEdges(tmpList,
							createDummyEdges(graph, 
											 hierarchy, 
											 source,
											 hierarchy.getParentNode(target)));

		return tmpList;
	}
	
	/**
	*
	*/	
	private void removeDummyEdges(
		graph.view.Graph2D graph, 
		y.slotmap.EdgeList dummy_edgelist
	)
	{
		System.out.println("REMOVE DUMMY EDGE");
		
		EdgeCursor cursor = dummy_edgelist.edges();
		for (; cursor.ok(); ){
			graph.removeEdge(dummy_edgelist.popEdge());
			cursor.next();
		}
	}
	
	/**
	*
	*/	
	private boolean hasEdgeBetween(
		graph.view.Graph2D graph, 
		Node source, 
		Node target
	)
	{
		// Checks both directions: an out-edge of source that ends at target, or an in-edge of
		// source that starts at target.
		EdgeCursor ecOut = source.outEdges();	// out
		
		while ( ecOut.ok() ){			
			if ( ecOut.edge().target() == target ){ // pre-check
				return true;
			}
			ecOut.next();
		}
		
		EdgeCursor ecIn = source.inEdges();	// in
		while ( ecIn.ok() ){
			if ( ecIn.edge().source() == target ){ // pre-check
				return true;
			}
			ecIn.next();
		}	
		
		return false;
	}

	/**
	 *
	 */	
	private y.slotmap.EdgeList addAllEdges(
		y.slotmap.EdgeList list, 
		y.slotmap.EdgeList extra)
	{
		// Pops every entry of extra onto the end of list, leaving extra empty. list is changed in
		// place and also returned.
		while ( !extra.isEmpty() ){
			list.addLast(extra.pop());
		}
		return list;
	}
	
	/**
	 *
	 */	
	private void postProcess(
		graph.view.Graph2D graphView,
		int operatingMode,
		graph.view.Graph2D sameLevelGraph,
		Graph2DView parentGraph)
	{
		// Port maps holding the same NumericValue for both ends of every edge are installed around
		// the mode-dependent block, then removed and disposed. After that, edges resolving to
		// ORTHOGONAL are routed by translator, and then edges resolving to ORGANIC by layouter3.
		System.out.println("Post Process: Port Constraints, Edge Routing.");
		// A final copy of sameLevelGraph that the anonymous mappers below can read.
		final graph.view.Graph2D selectionGraph = sameLevelGraph;

		// Add All Edges
		EdgeMap sourcePortMap = sameLevelGraph.createEdgeMap();
		EdgeMap targetPortMap = sameLevelGraph.createEdgeMap();

		EdgeCursor edgeCursor = sameLevelGraph.edges();
		for(; edgeCursor.ok();) {
			sourcePortMap.setObject(edgeCursor.edge(), NumericValue.of((byte)0));
			targetPortMap.setObject(edgeCursor.edge(), NumericValue.of((byte)0));
			edgeCursor.next();
		}

		// Set
		sameLevelGraph.removeDataProvider(PortDataKeys.SOURCE_PORT_KEY);
		sameLevelGraph.removeDataProvider(PortDataKeys.TARGET_PORT_KEY);
		sameLevelGraph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, sourcePortMap);
		sameLevelGraph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, targetPortMap);

		if ( operatingMode == 99 ) {
	        InohAttr attr = AttributeAccess.getDiagramOption();
	        String layout = attr.getValue("EDGE_ROUTING");
			if( layout.compareTo("ORTHOGONAL") == 0 ) {
				y.b.k sl = new y.b.k();
				sl.getOptions();
				sl.performLayout(sameLevelGraph);
			} else if( layout.compareTo("ORGANIC") == 0 ) {
				m sl = new m();
				sl.getOptions();
				sl.performLayout(sameLevelGraph);
			}
			//
			parentGraph.updateView();
			parentGraph.fitContent();
		}
		sameLevelGraph.removeDataProvider(PortDataKeys.SOURCE_PORT_KEY);
		sameLevelGraph.removeDataProvider(PortDataKeys.TARGET_PORT_KEY);
		sameLevelGraph.disposeEdgeMap(sourcePortMap);
		sameLevelGraph.disposeEdgeMap(targetPortMap);
	
		parentGraph.updateView();

     	// Attribute : EDGE_ROUTE
    	InohAttr attr = AttributeAccess.getDiagramOption();

    	y.b.k layouter1 = null;
    	y.f.j.w layouter2 = null;
    	y.f.j.y_2 layouter3 = null;
    	m layouter4 = null;
    	
    	// Orthogonal edge routing.
    	layouter1 = new y.b.k();
    	y.f.j.w translator 
    		= new y.f.j.w();                                
    	layouter1.for__3(translator);
    	// Selection marks which edges get routed. It is cleared, then set on each edge whose
    	// resolveEdgeRouting result is ORTHOGONAL, and the SELECTED_EDGES provider reports exactly
    	// that set.
    	sameLevelGraph.unselectAll();

		// == Orthogonal Routing == //
     	// Judge Type Is Orthogonal
     	boolean isOrthogonal = false;
     	EdgeCursor orthogonalEdgeCursor = sameLevelGraph.edges();
     	for( ; orthogonalEdgeCursor.ok(); 
     	       orthogonalEdgeCursor.next()) {
     		// Set
     		if( resolveEdgeRouting(graphView,
     		                       sameLevelGraph,
     		                       attr,
     		                       orthogonalEdgeCursor.edge()).compareTo("ORTHOGONAL") == 0 )
			{
     			isOrthogonal = true;
     			sameLevelGraph.setSelected(orthogonalEdgeCursor.edge(), true);
     		}
     	}
     	translator.g((byte)2);
     
		// Route only the selected edges.
		app.graph.util.AbstractMapper selectedEdgesMapper2 = 
		new app.graph.util.AbstractMapper()
		{
			// Reads the selection state at call time, so the edge set follows the marks made just
			// above.
			public boolean getBoolean(Object object)
			{ 
				// Downcast
				y.slotmap.Edge edge = (y.slotmap.Edge)object;
				return selectionGraph.isSelected(edge);
			}
		};
		
		if ( isOrthogonal == true ) {
			// Fresh empty port maps are installed for this run only. Both maps and all three
			// providers are removed and disposed after doLayout.
			EdgeMap sourcePortMap2 = sameLevelGraph.createEdgeMap();
			EdgeMap targetPortMap2 = sameLevelGraph.createEdgeMap();
			sameLevelGraph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, sourcePortMap2); 
			sameLevelGraph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, targetPortMap2); 	
			
			sameLevelGraph.addDataProvider(
				Layouter.SELECTED_EDGES, 
				selectedEdgesMapper2
			);
			
			translator.doLayout(sameLevelGraph);

			sameLevelGraph.removeDataProvider(PortDataKeys.SOURCE_PORT_KEY);
			sameLevelGraph.removeDataProvider(PortDataKeys.TARGET_PORT_KEY);
			sameLevelGraph.removeDataProvider(Layouter.SELECTED_EDGES);
			sameLevelGraph.disposeEdgeMap(sourcePortMap2); 
			sameLevelGraph.disposeEdgeMap(targetPortMap2); 
		}
					
		// == Organic Routing == //
		layouter4 = new m();
     	layouter3 = new y.f.j.y_2();
     	// Clearing the selection drops the orthogonal marks, so this pass routes only ORGANIC
     	// edges. SIMPLE edges are routed by neither pass.
     	sameLevelGraph.unselectAll();
     	// Judge Type Is Organic
     	boolean isOrganic = false;
     	EdgeCursor organicEdgeCursor = sameLevelGraph.edges();
     	for( ; organicEdgeCursor.ok(); 
     	       organicEdgeCursor.next()) {
     		// Get Map Type
     		if( resolveEdgeRouting(graphView,
     		                       sameLevelGraph,
     		                       attr,
     		                       organicEdgeCursor.edge()).compareTo("ORGANIC") == 0 ) {
     			isOrganic = true;
     			sameLevelGraph.setSelected(organicEdgeCursor.edge(), true);
     		}
     	}     
     	
		// Route only the selected edges.
		app.graph.util.AbstractMapper selectedEdgesMapper3 = 
		new app.graph.util.AbstractMapper()
		{
			public boolean getBoolean(Object object)
			{ 
				// Downcast
				y.slotmap.Edge edge = (y.slotmap.Edge)object;
				return selectionGraph.isSelected(edge);
			}
		};
		
		if ( isOrganic == true ) {
			EdgeMap sourcePortMap3 = sameLevelGraph.createEdgeMap();
			EdgeMap targetPortMap3 = sameLevelGraph.createEdgeMap();
			sameLevelGraph.addDataProvider(PortDataKeys.SOURCE_PORT_KEY, sourcePortMap3); 
			sameLevelGraph.addDataProvider(PortDataKeys.TARGET_PORT_KEY, targetPortMap3); 	
			
			sameLevelGraph.addDataProvider(
				Layouter.SELECTED_EDGES, 
				selectedEdgesMapper3
			);
			
			layouter3.doLayout(sameLevelGraph);

			sameLevelGraph.removeDataProvider(PortDataKeys.SOURCE_PORT_KEY);
			sameLevelGraph.removeDataProvider(PortDataKeys.TARGET_PORT_KEY);
			sameLevelGraph.removeDataProvider(Layouter.SELECTED_EDGES);
			sameLevelGraph.disposeEdgeMap(sourcePortMap3); 
			sameLevelGraph.disposeEdgeMap(targetPortMap3); 
		}
		
		//
		parentGraph.fitContent();
		parentGraph.updateView();
		parentGraph.fitContent();
	}

	/**
	 * Fix Local Nodes
	 */
	private NodeList2 fixLocalNodes(graph.view.Graph2D graph) 
	{
		// Each grouped node whose own AUTO_LAYOUT is LOCAL_FIX or ASIS_FIX is expanded and
		// recorded. restoreFixedNodes later collapses exactly those nodes after the GLOBAL_STAGE
		// run.
		NodeList2 returnValue = new NodeList2();
		
		// For All
	     y.slotmap.NodeCursor allNodeCursor = graph.nodes();
	     for(; allNodeCursor.ok(); ) {
	    		if( hierarchy.isGrouped(allNodeCursor.node())) {
 	    			InohAttr nodeAttr 		= AttributeAccess.getNodeOption(allNodeCursor.node());
 	    	    	String autoLayoutTag = nodeAttr.getValue("AUTO_LAYOUT");
	 	    	    if( autoLayoutTag.compareTo("LOCAL_FIX") == 0 ||
	 	    	    	autoLayoutTag.compareTo("ASIS_FIX") == 0) {
	 	    			// Fix It.
	 	    			hierarchy.expandNode(allNodeCursor.node());
	 	    		// Save Node List.
	 	    			returnValue.add(allNodeCursor.node());
	 	    		} 		    						    	    	
	    		}    		
	    		allNodeCursor.next();
	    	}
	    	
	    return returnValue;
	}
	
	/**
	 * Restore Fixed Nodes
	 */
	private void restoreFixedNodes(graph.view.Graph2D graph, 
	                               NodeList2 fixedNodesList)
	{
		// Pops every entry, so the list is empty afterwards. Each node is collapsed, and a
		// GroupNodeRealizer gets auto bounds switched on with its current insets assigned back.
		for(; fixedNodesList.isEmpty() == false; ) {
			Node node = (Node)fixedNodesList.pop(); 
			hierarchy.collapseNode(node);
			AbstractNodeView view1 = graph.getRealizer(node);
			Object mappings 	= null;
			if ( view1 instanceof GroupNodeRealizer ) {
				GroupNodeRealizer groupView = (GroupNodeRealizer)view1;
				groupView.setAutoBoundsEnabled(true);
				groupView.setAutoBoundsInsets(groupView.getAutoBoundsInsets());
			}
		}
	}

	/**
	 * Resolves the routing style of an edge: its own setting, or the one
	 * inherited from the common parent or the layout.
	 */
	private String resolveEdgeRouting(graph.view.Graph2D graphView,
	                                  graph.view.Graph2D sameLevelGraph,
	                                  InohAttr attr,
	                                  y.slotmap.Edge edge)
	{
		// Get Each Node
 		InohAttr edgeAttr = AttributeAccess.getEdgeOption(edge);

 		//
 		InohAttr parentAttr = null;
 		// For an edge set to INHERIT, the common parent of both endpoints supplies EDGE_ROUTING
 		// when the hierarchy reports one; otherwise the diagram's EDGE_ROUTING is used. A parent
 		// set to INHERIT is not followed further and ends as SIMPLE. Example: edge INHERIT under a
 		// parent set to ORGANIC gives ORGANIC, even if the diagram says ORTHOGONAL.
 		NodeList2 nodeList = new NodeList2();
 		nodeList.add(edge.source());
 		nodeList.add(edge.target());
 		if( hierarchy.getCommonParent(nodeList) != null ) {
 			parentAttr = AttributeAccess.getNodeOption(hierarchy.getCommonParent(nodeList)); 			
 		}
 			
 		//
 		String value1 = edgeAttr.getValue("ROUTING"); 		
		if ( value1.compareTo("ORTHOGONAL") == 0 ||
		     (parentAttr != null && 
		      edgeAttr.getValue("ROUTING").compareTo("INHERIT") == 0 &&
		      parentAttr.getValue("EDGE_ROUTING").compareTo("ORTHOGONAL") == 0) ||
		     (parentAttr == null && 
		      edgeAttr.getValue("ROUTING").compareTo("INHERIT") == 0 &&
			  attr.getValue("EDGE_ROUTING").compareTo("ORTHOGONAL") == 0) ) {
			//
			return "ORTHOGONAL";
		}
		else if ( edgeAttr.getValue("ROUTING").compareTo("ORGANIC") == 0 ||
		     (parentAttr != null && 
		      edgeAttr.getValue("ROUTING").compareTo("INHERIT") == 0 &&
		      parentAttr.getValue("EDGE_ROUTING").compareTo("ORGANIC") == 0)||
		     (parentAttr == null && 
		      edgeAttr.getValue("ROUTING").compareTo("INHERIT") == 0 &&
			  attr.getValue("EDGE_ROUTING").compareTo("ORGANIC") == 0)) {
			//
			return "ORGANIC";
		}
		else if ( edgeAttr.getValue("ROUTING").compareTo("SIMPLE") == 0 || 
		     (parentAttr != null && 
		      edgeAttr.getValue("ROUTING").compareTo("INHERIT") == 0 &&
		      parentAttr.getValue("EDGE_ROUTING").compareTo("SIMPLE") == 0)||
		     (parentAttr == null && 
		      edgeAttr.getValue("ROUTING").compareTo("INHERIT") == 0 &&
			  attr.getValue("EDGE_ROUTING").compareTo("SIMPLE") == 0) ) {
			//
			return "SIMPLE";
		}
		else {
			return  "SIMPLE";
		}
	}

	/**
	 * Get the outermost ancestor of the given parent that does not contain the node.
	 */
	private Node findParentOutside(
		Node node, 
		Node parent
	)
	{
		// Get Next
		if ( hierarchy.getParentNode(parent) == null ) {
			// Climbs while the next ancestor does not contain node. Example: with groups A
			// containing B containing C, an event node directly in A, and parent C, B's parent A
			// contains the event node, so B is returned.
			return parent;
		}
		
		Node newNode = hierarchy.getParentNode(parent);
		if ( hierarchy.isAncestor(newNode, node) ) {
			return parent;
		}
		
		return findParentOutside(node, newNode);
	}
}
