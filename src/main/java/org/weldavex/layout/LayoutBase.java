package org.weldavex.layout;

import java.awt.geom.Rectangle2D;

import org.weldavex.client.InohAttr;

import y.a.l;
import y.a.o;
import y.a.w;
import y.a.x;
import y.a.y_2;
import y.b.m;
import app.layout.ad;
import app.layout.ap;
import app.layout.at;
import layout.hierarchic.sequencing.aj;
import app.layout.f_2;
import app.layout.j_2;
import app.path.s;
import ui.option.OptionHandler;
import graph.view.a5;
import graph.view.ab;
import graph.view.hierarchy.i;
import graph.view.hierarchy.k;

/** 
 * Base of the INOH auto layout modules.
 */
public abstract class LayoutBase extends y.b.g 
{
	// Layout Stage
	public static final String LAYOUT_KEY						= "LAYOUT";
	public static final String EDGE_TYPE_KEY					= "EDGETYPE";
	public static final String NODE_TYPE_KEY					= "NODETYPE";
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
	private y.view.hierarchy.a_2 hierarchy	= null;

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
	public void setHierarchy(y.view.hierarchy.a_2 hierarchy) 
	{
		this.hierarchy 		= hierarchy;
	}
	
	public y.view.hierarchy.a_2 getHierarchy()
	{
		return hierarchy;
	}

	/**
	 * No Layout Parameter Now
	 */
	public OptionHandler do__2() 
	{ 
		return null;
	} 
	
	public OptionHandler c()
	{
		OptionHandler returnHandler = new OptionHandler(char_());
		OptionHandler layoutOptionHandler = new OptionHandler(char_());
		layoutOptionHandler.setName("Auto Layout");
	
		return layoutOptionHandler; 
	}

	/**
	 * Runs the layout on the current graph.
	 */
	public void void_() 
	{
		do__4(true);
		InohAttr layoutAttr = AttributeAccess.getLayoutAttr();

		// Check Operate Mode
	   	String execPolicyStr	= layoutAttr.getValue("EXEC_POLICY");
	   	// A missing or unknown policy means the default, 0. "Post Only" and "EdgeRouting" only set
	   	// the policy and return before any layout.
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
		y.view.f sameLevelGraph = else_();
		
		// Check Status of Selection
		boolean isSelected = false;
		// With nothing selected the whole diagram is laid out; otherwise only the selected area.
		if ( sameLevelGraph.aB().new_() == 0 ) {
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
		w layoutNodeList = nodeCollector.collectTopLevelNodes();		
		System.out.println("LayoutNodeList = " + layoutNodeList);
         
		// Unselect All. 	
		sameLevelGraph.am();

		// Check Selection Mode.
		if ( isSelected ) {

			// If Selected Area Contains No Nodes, Return.
			if ( layoutNodeList.isEmpty() ) {
				System.out.println( "LAYOUT TARGET EMPTY. RETURN." );
				return;
			}
		}

		// (3) Layout Local Grouping Hierarchy
		int groupNodeCount = 0;
		ab parentGraph 	= (ab) sameLevelGraph.ai();
		y.view.f groupGraph 		= null;
		x groupNode  	= null;
     	y.a.e nodeCursor = layoutNodeList.null_();
     	for ( ; nodeCursor.do_(); ) {

    		// Prepare Layouter
    		groupNodeCount++;
     		System.out.println("--------------------------------------");
     		System.out.println("Group Node Layouting..." + nodeCursor.case_());

	     	//
	   		if ( hierarchy.do__4(nodeCursor.case_()).new_() <= 1 ) {
	   			System.out.println("Number of Children <= 1; Skip and Continue.");
	   			nodeCursor.if_();
	   			continue;
	        } 

   			// Collect Target Nodes
   			w targetNodeList = new w();
			collectLayoutNodes(targetNodeList, nodeCursor.case_());
			System.out.println("Target Node List = " + targetNodeList);     
     		
			//
			y.view.f layoutGraph;
	   		
     		// Remember Current Group Node Position & Size;
     		s centreGroupNodePos = sameLevelGraph.b(nodeCursor.case_()); 
			
    		// Move the target nodes into a new group node
    		groupNode   = hierarchy.byte__2(sameLevelGraph);
    		hierarchy.a(targetNodeList, groupNode);
    		
    		//
    		layoutGraph = new y.view.f();
			layoutGraph = (y.view.f) hierarchy.c(groupNode);
			System.out.println("Target SubGraph = " + layoutGraph); 
			
			// Select & Execute a Layout Algorithm
			String ls = getInheritedAttribute(hierarchy, nodeCursor.case_(), "LAYOUTER");
			
			// Each layouter runs one global pass with fixed groups held still, and then two passes
			// in the fixed stage, where groups are compacted.
			if( ls.compareTo("ORGANIC") == 0 ) { 
				System.out.println("# layout 1");
				runOrganicLayout(GLOBAL_STAGE, nodeCursor.case_(), sameLevelGraph, layoutGraph);
				System.out.println("# layout 2");
				runOrganicLayout(FIXED_STAGE,  nodeCursor.case_(), sameLevelGraph, layoutGraph);
				runOrganicLayout(FIXED_STAGE,  nodeCursor.case_(), sameLevelGraph, layoutGraph);
			} 
			else if( ls.compareTo("SMART_ORGANIC") == 0 ) { 
				System.out.println("# layout 1");
				runSmartOrganicLayout(GLOBAL_STAGE, nodeCursor.case_(), sameLevelGraph, layoutGraph);
				System.out.println("# layout 2");
				runSmartOrganicLayout(FIXED_STAGE,  nodeCursor.case_(), sameLevelGraph, layoutGraph);
				runSmartOrganicLayout(FIXED_STAGE,  nodeCursor.case_(), sameLevelGraph, layoutGraph);
			}
			else if( ls.compareTo("HIERARCHICAL_BASED") == 0 ) {
				// Dummy edges must be in place before layering and must come out before event
				// edges are adjusted, so that event positions use only real edges.
				y.a.a_2 tmpEdgeList = addDummyEdges(layoutGraph, hierarchy);
				System.out.println("# layout 1");
				runHierarchicLayout(
					null,
					GLOBAL_STAGE, 
					nodeCursor.case_(), 
					sameLevelGraph, 
					layoutGraph);
				System.out.println("# layout 2");
				runHierarchicLayout(
					null,
					FIXED_STAGE, 
					nodeCursor.case_(), 
					sameLevelGraph, 
					layoutGraph);
				runHierarchicLayout(
					null,
					FIXED_STAGE, 
					nodeCursor.case_(), 
					sameLevelGraph, 
					layoutGraph);
				removeDummyEdges(layoutGraph, tmpEdgeList);
				adjustEventEdges(nodeCursor.case_(), sameLevelGraph, layoutGraph);
				debugLog(901, "");
				debugLog(902, "");
			}
			else if( ls.compareTo("ORTHOGONAL") == 0 ) {
				System.out.println("# layout 1");
				runOrthogonalLayout(GLOBAL_STAGE, nodeCursor.case_(), sameLevelGraph, layoutGraph);
				System.out.println("# layout 2");
				runOrthogonalLayout(FIXED_STAGE,  nodeCursor.case_(), sameLevelGraph, layoutGraph);
				runOrthogonalLayout(FIXED_STAGE,  nodeCursor.case_(), sameLevelGraph, layoutGraph);
			}
 
			// Configure Group Node 
			Rectangle2D bb = layoutGraph.W();
			// Moves the layout so its bounding box's top-left lands on the saved centre; e.g. a
			// box at (-30, 10) with centre (200, 100) is shifted by (230, 90).
			at.a(
				layoutGraph,
				layoutGraph.F(), 
				-bb.getX() + centreGroupNodePos.if_,
				-bb.getY() + centreGroupNodePos.for_);
				
			// Move Nodes Into Original Position In Graph.
      		hierarchy.a(layoutGraph, targetNodeList);

      		//
      		sameLevelGraph.if_(groupNode);
 			hierarchy.int__4(targetNodeList, nodeCursor.case_());
			a5 view1 = sameLevelGraph.m(nodeCursor.case_());
			Object maptoedges1 	= null;
			Object mapedgestologicalrealizers 
									= sameLevelGraph.b(nodeCursor.case_());          
			if ( view1 instanceof i ) {
				i groupView = (i)view1;
				groupView.setAutoBoundsEnabled(true);
				groupView.setAutoBoundsInsets(groupView.O());
			}
    	
    		//
    		postProcess(sameLevelGraph, 
    		            0, 
	                           layoutGraph,
	                           parentGraph);
    		parentGraph.if_();
    		nodeCursor.if_();

		}
		
		// Check if Nodes Are Selected.
		if ( isSelected ) {
			return;
		}
		
		// (4) Layout Main Diagram.
		System.out.println("--------------------------------------");
		System.out.println("Diagram Layouting ......");

		// (1) Expand Fixed Nodes
     	groupNodeCount 	= 0;
		groupNode 		= null;     	
     	nodeCursor = sameLevelGraph.F();
     	for(; nodeCursor.do_();) {
     		
     		//
     		if ( hierarchy.d(nodeCursor.case_()) ){

    			//
    			String autoLayoutTag = 
    				getInheritedAttribute(hierarchy, nodeCursor.case_(), "AUTO_LAYOUT");
    	    	// Fixed groups are released again before the main diagram layout.
    	    	if( autoLayoutTag.compareTo("LOCAL_FIX") == 0 ||
    	    	    autoLayoutTag.compareTo("ASIS_FIX") == 0 ){		    	    	    
    				unfixNodeRecursive(sameLevelGraph, nodeCursor.case_());
    	    	}
    	    }
     		nodeCursor.if_();
    	}
		
		//
      	if ( layoutAttr.getValue("LAYOUTER").compareTo("ORGANIC") == 0 ) {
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
    		y.a.a_2 tmpEdgeList = addDummyEdges(sameLevelGraph, hierarchy);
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

     	sameLevelGraph.am();
     	postProcess(sameLevelGraph, 
     	            1, 
                            sameLevelGraph,
                            parentGraph);		   	
     }  
    
 	/**
 	 * Moves event nodes half way towards the middle of their neighbours.
 	 */
 	public void adjustEventEdges(
 		x parentNode, 
 		y.view.f sameLevelGraph, 
 		y.view.f layoutGraph
 	)
 	{
 		// Orientation : Top-Down or Left-Right ?
    	String orientationTag 	= 
    					getInheritedAttribute(hierarchy, parentNode, "ORIENTATION");
    	// Same rule as in the hierarchic layouter: 1 is top to bottom and 0 left to right. Without
    	// an explicit tag the current edge directions decide.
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
 		y.a.e children = layoutGraph.F();
 		for(; children.do_();) {
			String edgeType	= EdgeKindResolver.getNodeKind(layoutGraph, children.case_());
			if ( edgeType.compareTo("EventRelation") == 0 ) {
				y_2 e1 	= children.case_().long_();
				y_2 e2 	= children.case_().try_();
				// Event nodes with no in-edge or no out-edge are left as they are.
				if ( e1.new_() == 0 || e2.new_() == 0 ) {
					children.if_();
					continue;
				}
				x f		= e1.else_().j();
				x t		= e2.else_().h();
				s nPt	= layoutGraph.b(children.case_());
				s fPt	= layoutGraph.b(f);
				s tPt	= layoutGraph.b(t);
				
				// The node moves only along the flow axis, half way from its own place to the
				// midpoint of its first source and first target; e.g. 100 with ends at 0 and 300
				// gives 125.
				if ( orientation == 0 ) {
					layoutGraph.if__7(children.case_(), 
					                        (nPt.if_ +
 											 (fPt.if_+tPt.if_)/2) / 2.0,
					                        nPt.for_
					                      );
				}
				else {
					layoutGraph.if__7(children.case_(),
					                        nPt.if_,
											(nPt.for_ +
 											 (fPt.for_+tPt.for_)/2) / 2.0
					                      );
				}
			}
			children.if_();
		}
 	}

  	/**
  	 * 
  	 */
  	public l runHierarchicLayout(
		l layerMap,
  		String layoutStage, 
		x parentNode, 
		y.view.f sameLevelGraph, 
  		y.view.f layoutGraph
  	)
  	{
   		System.out.println("Hierarchic Layouter Called");

   		// Configure Layout Parameter
   		aj hierarchicLayouter	= new aj();
		hierarchicLayouter.else__2( (byte)1 );
   		hierarchicLayouter.long_(true);
   		hierarchicLayouter.F(true);

   		// if the target is the local fixed node, ignore it
    	String groupTag = 
    			getInheritedAttribute(hierarchy, parentNode, "TYPE");
    	if( groupTag.compareTo("NODE") == 0 ) {
        	//
        	String autoLayoutTag = 
        			getInheritedAttribute(hierarchy, parentNode, "AUTO_LAYOUT");
        	// GLOBAL and ASIS_FIX groups of TYPE NODE are not arranged locally; null is returned
        	// in place of a layer map.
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
    	w fixedNodesList = new w();
		// In the global stage, fixed groups are frozen and then restored after the layout.
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
		    // Fix Local Nodes
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

   		// Configure Layering Parameter
		hierarchicLayouter.h(
			Double.parseDouble(
	  			getInheritedAttribute(hierarchy, parentNode, "MIN_LAYER_DISTANCE")));

		hierarchicLayouter.f(
			Double.parseDouble(
		   		getInheritedAttribute(hierarchy, parentNode, "MIN_NODE_DISTANCE")));

		hierarchicLayouter.i(
			Double.parseDouble(
	  			getInheritedAttribute(hierarchy, parentNode, "MIN_EDGE_DISTANCE")));

		// 
		l layerMapNew = layoutGraph.J();

		System.out.println("Node Number = " + layoutGraph.R());
		System.out.println("Edge Number = " + layoutGraph.N());

		// Layering
		if ( layoutStage.compareTo(ASIS_STAGE) == 0 )
		{
			hierarchicLayouter.long__2((byte)6);	
   			layoutGraph.a(y.f.f.x.bQ, layerMap);
   		}
   		else {
    		assignLayers(hierarchicLayouter, 
    					 sameLevelGraph, 
    					 layoutGraph, 
    					 layerMapNew);
       		hierarchicLayouter.long__2((byte)6);
			layoutGraph.a(y.f.f.x.bQ, layerMapNew);
		}
  
	    // Orientation : Top-Down or Left-Right ?
    	String orientationTag 	= 
    					getInheritedAttribute(hierarchy, parentNode, "ORIENTATION");
    	if ( orientationTag.compareTo("TOP_TO_BOTTOM") == 0 ) {
   			debugLog(1, "TOP_TO_BOTTOM");
    		hierarchicLayouter.int__3( (byte)0 );
    	}
    	else if ( orientationTag.compareTo("LEFT_TO_RIGHT") == 0 ) {
   			debugLog(1, "LEFT_TO_RIGHT");
    		hierarchicLayouter.int__3( (byte)1 );
    	}
    	else if ( getPreferredOrientation(sameLevelGraph, 
    	                              layoutGraph) == 0 ) {
   			debugLog(1, "TOP_TO_BOTTOM");
    		hierarchicLayouter.int__3((byte)0);
    	}
    	else {
   			debugLog(1, "LEFT_TO_RIGHT");
    		hierarchicLayouter.int__3((byte)1);
    	}

		// === GroupNodeCompactor Setting ===
   		if ( y.view.hierarchy.a_2.new__2(layoutGraph) ) {
   			// 
			k groupNodeHideGroupLayouterStage = null;
    	    y.f.c.g compactor = null;
   			k groupNodeHideGroupLayouterStage2 = null;
    	    	
   			// (1) Group Layouter
     		groupNodeHideGroupLayouterStage = 
     			new k(layoutGraph);
     		groupNodeHideGroupLayouterStage.int_();
	
     		// (2) GroupNodeCompactor
     		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ||
     		     layoutStage.compareTo(ASIS_STAGE) == 0 ) {
     			System.out.println("Fixed Group Layout Stage");
     			compactor = new y.f.c.g();
     			hierarchicLayouter.new_(compactor);
     		}
     		else {
     			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
     		}
       		try {
       			// Do Layout Algorithm
	       		System.out.println("Do Layout Start");
				(new y.f.s(hierarchicLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.new_();
		   		}
		   		if ( compactor != null ) {
		   			hierarchicLayouter.char_(compactor);
		   		}
		   	}      	    	
   		}
   		else {
       		// Do Layout Algorithm
       		System.out.println("Do Layout Start");
			(new y.f.s(hierarchicLayouter)).doLayout(layoutGraph); 
	   		System.out.println("Do Layout End");
	   	}
   			
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	       	//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
		// Reset Edge Bends 
		at.do_(layoutGraph);

		//
		return layerMapNew;
  	}

  	/**
  	 * 
  	 */
  	public void runOrganicLayout(
  		String layoutStage, 
		x parentNode,
		y.view.f sameLevelGraph, 
  		y.view.f layoutGraph
  	)
  	{
   		System.out.println("Organic Layouter Called");

   		// Configure Layout Parameter
   		y.f.a.d organicLayouter = new y.f.a.d();
   		organicLayouter.byte__2((byte)0);
   		organicLayouter.case__2((byte)2);
   		organicLayouter.f(true);
   		organicLayouter.c(20.0);
   		organicLayouter.long_(true);
	   	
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
    	w fixedNodesList = null;
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

   		// === GroupNodeHidingLayouterStage, GroupNodeCompactor Setting ===
   		if ( y.view.hierarchy.a_2.new__2(layoutGraph) ) {
   			// 
			k groupNodeHideGroupLayouterStage = null;
    	    y.f.c.g compactor = null;
   			k groupNodeHideGroupLayouterStage2 = null;
    	    	
   			// (1) Group Layouter
     		groupNodeHideGroupLayouterStage = 
     			new k(layoutGraph);
     		groupNodeHideGroupLayouterStage.int_();
	
     		// (2) GroupNodeCompactor
     		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ) {
     			System.out.println("Fixed Group Layout Stage");
     			compactor = new y.f.c.g();
     			organicLayouter.new_(compactor);
     		}
     		else {
     			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
     		}
	     
       		try {
       			// Do Layout Algorithm
	       		System.out.println("Do Layout Start");
				(new y.f.s(organicLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.new_();
		   		}
		   		if ( compactor != null ) {
		   			organicLayouter.char_(compactor);
		   		}
		   	}      	    	
   		}
   		else {
       		// Do Layout Algorithm
       		System.out.println("Do Layout Start");
			(new y.f.s(organicLayouter)).doLayout(layoutGraph); 
	   		System.out.println("Do Layout End");
	   	}
	   	
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {

	       	//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
 		// Reset Edge Bends 
		at.do_(layoutGraph);
  	}
  	
  	/**
  	 * 
  	 */
  	public void runSmartOrganicLayout(
  		String layoutStage, 
		x parentNode,
		y.view.f sameLevelGraph, 
  		y.view.f layoutGraph
  	)
  	{
   		System.out.println("Organic Layouter Called");

   		// Configure Layout Parameter
   		y.f.a.b organicLayouter = new y.f.a.b();

   		organicLayouter.e(true);
   		organicLayouter.d(false);
   		organicLayouter.long_(true);
   		organicLayouter.try__3(40.0);
   		organicLayouter.case__2(0.5);
   		organicLayouter.char__3(1.0);
   	    	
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
    	w fixedNodesList = null;
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

		// === GroupNodeHidingLayouterStage, GroupNodeCompactor Setting ===
		if ( y.view.hierarchy.a_2.new__2(layoutGraph) ) {
			// 
			k groupNodeHideGroupLayouterStage = null;
		    y.f.c.g compactor = null;
			k groupNodeHideGroupLayouterStage2 = null;
		    	
			// (1) Group Layouter
	 		groupNodeHideGroupLayouterStage = 
	 			new k(layoutGraph);
	 		groupNodeHideGroupLayouterStage.int_();
	
	 		// (2) GroupNodeCompactor
	 		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ) {
	 			System.out.println("Fixed Group Layout Stage");
	 			compactor = new y.f.c.g();
	 			organicLayouter.new_(compactor);
	 		}
	 		else {
	 			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
	 		}
	     
		   	try {
		   		// Do Layout Algorithm
		   		System.out.println("Do Layout Start");
		   		(new y.f.s(organicLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.new_();
		   		}
		   		if ( compactor != null ) {
		   			organicLayouter.char_(compactor);
		   		}
		   	}      	    	
		}
		else {
	   		// Do Layout Algorithm
	   		System.out.println("Do Layout Start");
			(new y.f.s(organicLayouter)).doLayout(layoutGraph); 
			System.out.println("Do Layout End");
		}
     		
	 		
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {

	   		//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
		// Reset Edge Bends 
		at.do_(layoutGraph);
 	}

  	/**
  	 * 
  	 */
  	public void runOrthogonalLayout(
  		String layoutStage, 
		x parentNode,
		y.view.f sameLevelGraph, 
  		y.view.f layoutGraph
  	)
  	{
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
    	w fixedNodesList = null;
		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {
	    	fixedNodesList = fixLocalNodes(layoutGraph);
    	}

   		// === GroupNodeHidingLayouterStage, GroupNodeCompactor Setting ===
   		if ( y.view.hierarchy.a_2.new__2(layoutGraph) ) {
   			// 
			k groupNodeHideGroupLayouterStage = null;
    	    y.f.c.g compactor = null;
   			k groupNodeHideGroupLayouterStage2 = null;
    	    	
   			// (1) Group Layouter
    		groupNodeHideGroupLayouterStage = 
     			new k(layoutGraph);
     		groupNodeHideGroupLayouterStage.int_();
	
     		// (2) GroupNodeCompactor
     		if ( layoutStage.compareTo(FIXED_STAGE) == 0 ) {
     			System.out.println("Fixed Group Layout Stage");
     			compactor = new y.f.c.g();
     			orthLayouter.new_(compactor);
     		}
     		else {
     			System.out.println("Global Layout Stage (Except For LOCAL_FIX/ASIS_FIX)");
     		}
	     
       		try {
       			// Do Layout Algorithm
	       		System.out.println("Do Layout Start");
				(new y.f.s(orthLayouter)).doLayout(layoutGraph); 
		   		System.out.println("Do Layout End");
		   	}
		   	finally {
		   		// Return to Previous Environment.
		   		if ( groupNodeHideGroupLayouterStage != null ) {
		   			groupNodeHideGroupLayouterStage.new_();
		   		}
		   		if ( compactor != null ) {
		   			orthLayouter.char_(compactor);
		   		}
		   	}      	    	
   		}
  		else {
       		// Do Layout Algorithm
       		System.out.println("Do Layout Start");
    		(new y.f.s(orthLayouter)).doLayout(layoutGraph); 
    		System.out.println("Do Layout End");
      	}
       		
   		// Restore The Fixed Node Statues
   		if ( layoutStage.compareTo(GLOBAL_STAGE) == 0 ) {

	       	//
   			restoreFixedNodes(layoutGraph, 
			                  fixedNodesList); 			                   			     	
   		}
	     	
 		// Reset Edge Bends 
		at.do_(layoutGraph);
  	}

 	/**
	 * Assigns the layers used by the hierarchic layouter.
	 */
	private void assignLayers(
		aj hierarchicLayouter, 
		y.view.f sameLevelGraph, 
		j_2 layoutGraph, 
		l layerMap
	)
	{
		// user defined edge type 
		EdgeKindResolver.initialize();
		System.out.println("Calling Topological Layerer ....");
		
		// assign the layers, collecting the edges it reversed
		y.f.f.s edgeLayeringStage = 
			new y.f.f.s();
		y.a.a_2 deletedEdges = new y.a.a_2();
		// The layerer fills layerMap and collects the edges it reversed, whose end points are
		// restored next.
		edgeLayeringStage.a(layoutGraph, layerMap, deletedEdges);
		
		// re-adjust the edge to be connected to node
		restoreEdgeBends(layoutGraph, deletedEdges);
		
		// == SET NODE TO PRESERVE THE LAYER OF EDGE == //
		// 1. Edge Type Loop
		System.out.println("-- Edge Loop -- ");
		System.out.println("Number of Edges : " + layoutGraph.N());
		y_2 edges = layoutGraph.w();
		for ( ; edges.do_(); ){
			
	  		int edgeType = getEdgeTypeCode(sameLevelGraph, edges.else_());
	  	
			// handle only the control edges
			if ( edgeType == 3 || edgeType == 4 ){
				System.out.println("Found Control/Logical Edge : " + edges.else_());
				assignEdgeLayers(sameLevelGraph, layerMap, edges.else_(), layoutGraph);
			}
			edges.if_();
		}

		// 2. Align the nodes connected by In / Out edges
		System.out.println("-- Node Loop -- ");

		y.a.e nodes = layoutGraph.F();
		for ( ; nodes.do_(); ){
			y_2 inEdge  = nodes.case_().long_();
			y_2 outEdge = nodes.case_().try_();
			
	  		int inCount = 0, inLayer = 0;
			for ( int k = 0; k < inEdge.new_(); k++ ){

				int edgeType = getEdgeTypeCode(sameLevelGraph, inEdge.else_());
				// Every source of an "In" edge after the first is put on the layer of the first
				// source, so all inputs of a node share one layer.
				if ( edgeType == 1 ) {
					inCount++;
					//layer of the first incoming node
					if ( inCount == 1 ){ // from, to
						inLayer = layerMap.a(inEdge.else_().j());
					}
					else{ // 2nd and later
						layerMap.a(inEdge.else_().j(), inLayer);
					}
				}
				inEdge.char_();
			}
	
			// count the outgoing edges 
			int outCount = 0, outLayer = 0;
			for ( int k = 0; k < outEdge.new_(); k++ ){
				y.a.i myEdge = outEdge.else_();
				int edgeType = getEdgeTypeCode(sameLevelGraph, myEdge);
				
				// Targets of "Out" edges are aligned the same way, on the first target's layer.
				if ( edgeType == 2 ){
					outCount++;
					//layer of the first outgoing node
					if ( outCount == 1 ){ // from, to
						outLayer = layerMap.a(myEdge.h());
					}
					else{ // 2nd and later
						layerMap.a(myEdge.h(), outLayer);
					}
				}
				outEdge.char_();
			}
			nodes.if_();
		}

		// == END OF LAYERING == //

		// 3. Event Edge: in the middle of two edges
		nodes = layoutGraph.F();
		for ( ; nodes.do_(); ){

			String edgeType  = EdgeKindResolver.getNodeKind(sameLevelGraph, nodes.case_());
			if ( edgeType.compareTo("EventRelation") == 0 ) {
				y_2 e1 = nodes.case_().long_();
				y_2 e2 = nodes.case_().try_();
	
				// skip event nodes without in- or out-edges
				if ( e1.new_() == 0 || e2.new_() == 0 ){
					nodes.if_();
					continue;
				}			

				// find the parent 			
				x f = findParentOutside(nodes.case_(), e1.else_().j());
				x t = findParentOutside(nodes.case_(), e2.else_().h());				
				int  f_layer = layerMap.a(f);
				int  t_layer = layerMap.a(t);

				// put the event node on the intermediate layer
				layerMap.a(nodes.case_(), (f_layer + t_layer) / 2);
			}
			nodes.if_();
		}
	}
	
	/**
	 * 
	 */	
	private void assignEdgeLayers(
		y.view.f sameLevelGraph, 
		l layerMap, 
		y.a.i edge, 
		j_2 layoutGraph
	)
	{
		// Source & Target
		x source = edge.j();
		x target = edge.h();

		// Get the out edges of next node
		y_2 nextnodeedges = target.try_();
		// Control and logical-both edges leaving the target are handled first, depth first, so
		// layers further down the chain are settled before this edge's own gap is measured.
		for ( int k = 0; k < nextnodeedges.new_(); k++ ){
			y.a.i nextedge = nextnodeedges.else_();
			int  edgeType = getEdgeTypeCode(sameLevelGraph, nextedge);

			// if the next edge is control/logical edge, recursively
			if ( edgeType == 3 || edgeType == 4 ){
				assignEdgeLayers(sameLevelGraph, layerMap, nextedge, layoutGraph);
			}
			nextnodeedges.char_();
		}

		// == Re-calculate the layers == // 
		int target_layer = layerMap.a(target);
		int source_layer = layerMap.a(source);
		
		// Only a layer gap between the control edge's ends triggers a shift; the shift is target
		// minus source, e.g. source on layer 2 and target on layer 5 shift by 3.
		if ( source_layer != target_layer ){
			
			// == prohibit from re-calculation
			w nodelist = new w();
			nodelist.add(target);
			propagateLayerShift(sameLevelGraph, layoutGraph, nodelist,
							layerMap, source, (target_layer - source_layer));
		}
	}
	
	/**
	 * 
	 */	
	private void propagateLayerShift(
		y.view.f sameLevelGraph, 
		j_2 layoutGraph, 
		w tobe_excluded, 
		l layerMap, 
		x node, 
		int  shift
	)
	{
		//.if already contained, skip it !
		if ( tobe_excluded.contains(node) ) return;
		tobe_excluded.add(node);

		// With a zero shift the node is still marked visited, but nothing below it is touched.
		if ( shift == 0 ) return;
		
		// == re-calculate the layer == //
		int  nodelayer = layerMap.a(node);
		layerMap.a(node, nodelayer + shift);

		// == for the out edges == //
		y_2 nodeedges = node.try_();
		for ( int k = 0; k < nodeedges.new_(); k++ ){
			y.a.i nextedge = nodeedges.else_();
			int  edgeType = getEdgeTypeCode(sameLevelGraph, nextedge);

			// .. avoid the recurrence of Control Edge
			if ( edgeType == 3 || edgeType == 4 ){
				nodeedges.char_();
				continue;
			}
			x target   = nextedge.h();
			propagateLayerShift(sameLevelGraph, layoutGraph, 
								tobe_excluded, layerMap, target, shift);
			nodeedges.char_();
		}

		// == for the parent node == //
		if ( hierarchy.a(node) != null && layerMap.for_(hierarchy.a(node)) != null ){
	
			//. calculate the DELTA between itself and the parent node
			int  inverse_nodelayer 	= layerMap.a(hierarchy.a(node));
			// Delta is taken from the node's layer before the shift. With the node at 4, its
			// parent at 2 and a shift of 3, the parent gets shift 3 + 2 = 5, so it moves to 7, the
			// node's new layer.
			int  delta 		= nodelayer - inverse_nodelayer;

			//. shift
			propagateLayerShift(sameLevelGraph, layoutGraph, 
								tobe_excluded, layerMap, 
								hierarchy.a(node), (shift + delta));
		}
	}
	
	/**
	 * Get Orientation Of The Graph : 0 if most edges point downwards, else 1
	 */
	public static int getPreferredOrientation(
		y.view.f sameLevelGraph, 
		j_2 layoutGraph
	)
	{
		//
		int ldepth = 0;
		int wdepth = 0;

		// For All Edges
		int number_edges = layoutGraph.N(); 
		y_2 edgeCursor = sameLevelGraph.w();
		for(; edgeCursor.do_(); ) {
			// Configuration
			int type = getEdgeTypeCode(sameLevelGraph, edgeCursor.else_()); 
			// Only In/Out/Logical/Passing Edges
			if( type == 1 || type == 2 ||
			    type == 5 || type == 6 ) { 
				// Get Edge Node
				x nodeFrom = edgeCursor.else_().j();
				x nodeTo   = edgeCursor.else_().h();

				double xFrom  = layoutGraph.c(nodeFrom);
				double yFrom  = layoutGraph.long__2(nodeFrom); 
				double xTo    = layoutGraph.c(nodeTo);
				double yTo    = layoutGraph.long__2(nodeTo);
				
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
			edgeCursor.if_(); 
		}
		
		//
		if ( ldepth > wdepth ) {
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
   		j_2 layoutGraph, 
   		y.a.a_2 deletedEdgeList
   	)
    {
    	// re-adjust 
    	y_2 cursor = deletedEdgeList.aH();
    	for ( ; cursor.do_(); ){
    			
    		// re-adjust the nodes 
    		y.a.i edge = cursor.else_();
			// The end points are saved before the edge is changed, so they can be put back after
			// the reversal.
			s sortedSourcePoint = layoutGraph.c(edge);
			s sortedTargetPoint = layoutGraph.long__3(edge);
    		layoutGraph.int_(edge);
			layoutGraph.if__9(edge, layoutGraph.b(edge).char_());
			layoutGraph.for__3(edge, sortedSourcePoint);
			layoutGraph.if__10(edge, sortedTargetPoint);
    		
			// .. next
			cursor.if_();
    	}
    }

 	/**
 	 *
 	 */
 	private void setLayerRecursive(
  		y.view.f view, 
  		l layerMap, 
  		x node,
  		int layerNumber
  	)
 	{
  		// Each out-neighbour is moved by the same amount as this node, keeping its layer offset.
  		// There is no visited check, so a cycle along out-edges would not end.
  		int originalLayerNumber = layerMap.a(node); 
  		layerMap.a(node, layerNumber);

    	// Out Edges Of The Node.
    	y_2 children = node.try_();
		for ( int i = 0; i < children.new_(); 
		      ++i, children.char_() ) {
	 		x extraChild = children.else_().h(); 
    		setLayerRecursive(
    			view, 
    			layerMap, 
    			extraChild,
    			layerMap.a(extraChild) + (layerNumber - originalLayerNumber));
		}
 	}

 	/**
 	 *
 	 */
 	private void unfixNodeRecursive(
  		y.view.f view,  
  		x parentNode
  	)
 	{
		// Clears the flag on the node and then, for a group, on every descendant.
		view.a(parentNode,false);
    	if ( hierarchy.d(parentNode) ) {
    		y.a.e nodeCursor = hierarchy.do__4(parentNode);
    		for(; nodeCursor.do_();) {
    			// Recursive Call 
    			unfixNodeRecursive(view, nodeCursor.case_());
    			nodeCursor.if_();
    		}    
    	}	
 	}
 
    /**
     * return the edge type as int code
     * unknown type : 0
     */
    private static int getEdgeTypeCode(
		y.view.f view, 
		y.a.i e){
    	
    	// Unknown kinds stay 0. Any TYPE_OF_EDGE value other than USE_DEFAULT, IN_TYPE, OUT_TYPE
    	// or CONTROL_TYPE leaves the code as computed from the kind.
    	int code = 0;
		String edgeKind = EdgeKindResolver.getEdgeKind(view, e);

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
 		InohAttr attr = AttributeAccess.getEdgeAttr(e);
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
	private s computeCenter(
		y.view.f view, 
		y.a.e nodeCursor
	)
	{
		// Reset Center Point.
		double x = 0.0;
		double y = 0.0;
		
		// Temporary Variables To Extract Node Attributes.
		s centrePoint;
		
		// For Each Node
		for ( nodeCursor.case_() ; nodeCursor.do_() ; nodeCursor.if_() ) {
			// Get Node Position
			centrePoint = view.b(nodeCursor.case_());
			x += centrePoint.if_;
			y += centrePoint.for_;
		}
		
		// Compute Average Center Position
		return new s(x/nodeCursor.new_(), y/nodeCursor.new_());
	}  

    /** 
     * 
     */
    private void collectLayoutNodes(
    	w targetNodeList, 
    	x parentNode
    )
    {
     	y.a.e childCursor = hierarchy.do__4(parentNode);
		for ( ; childCursor.do_(); ){
			// For non-fixed groups both the group and all its descendants are collected.
			if ( hierarchy.d(childCursor.case_()) ){
		 		
				// see the layout tag.
				InohAttr attr = AttributeAccess.getNodeAttr(childCursor.case_());
				String tag 	  = attr.getValue("AUTO_LAYOUT");
				
				// if it has fixed state ( LOCAL_FIX, ASIS_FIX ), do not descend into it.
				if ( tag.compareTo("LOCAL_FIX") == 0 || tag.compareTo("ASIS_FIX") == 0 ){
					// Fixed groups are included but not descended into, so their members keep
					// their relative placement.
					targetNodeList.new_(childCursor.case_());
				}
				else{
					targetNodeList.new_(childCursor.case_());
					collectLayoutNodes(targetNodeList, childCursor.case_());
				}
			}
			else{
				targetNodeList.new_(childCursor.case_());
			}
			childCursor.if_();
		}
    }
    
	/*
	 * Get the inherited attribute
	 */ 	
	private String getInheritedAttribute(
		y.view.hierarchy.a_2 hierarchy, 
		x node, 
		String attrName
	)
	{
		String returnValue;
		
		//
		if ( node == null ) {
			InohAttr layoutAttr = AttributeAccess.getLayoutAttr();
			returnValue = layoutAttr.getValue(attrName);
		}
		else {
			InohAttr nodeAttr = AttributeAccess.getNodeAttr(node);
			returnValue = nodeAttr.getValue(attrName);
			// "INHERIT" is looked up on the parent, recursively; a top-level node keeps the
			// literal "INHERIT", which then matches none of the callers' options.
			if( returnValue.compareTo("INHERIT") == 0 ) {
				if ( hierarchy.a(node) != null ) {
	    			return getInheritedAttribute(hierarchy, hierarchy.a(node), attrName);				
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
		boolean flag = true;
		
		if ( flag ) {
			System.out.println("DEBUG(" + code + ") >" + msg.toString());
		}
	}
    		    	    		    				    	    				
	/**
	 * Operate Edge
	 */
	private y.a.a_2 addDummyEdges(
		y.view.f graph, 
		y.view.hierarchy.a_2 hierarchy
	)
	{
		int nodeNumber  = graph.R();
		int edgeNumber  = graph.N();
		System.out.println("ADD DUMMY EDGE");

		//
		y.a.a_2  edgelist = new y.a.a_2();
		y.a.a_2  Pre_edgelist = new y.a.a_2();
		x source, target;
		
		y_2 allEdges = graph.w();
		for ( ; allEdges.do_(); ){
			source = allEdges.else_().j();
			target = allEdges.else_().h();
	
			int edgeType = getEdgeTypeCode(graph, allEdges.else_());
			// Control and logical-both edges get no dummy edges.
			if ( edgeType == 3 || edgeType == 4 ){
				allEdges.if_();
				continue;
			}

			// Add All Edges
			y.a.a_2 tmp = createDummyEdges(graph, hierarchy, source, target);
			edgelist = addAllEdges(edgelist, tmp);

			allEdges.if_();
		}
		
		// Pre_edgelist is created empty just above, so this loop adds nothing.
		allEdges = Pre_edgelist.aH();
		for ( ; allEdges.do_(); ){
			source = allEdges.else_().j();
			target = allEdges.else_().h();
			edgelist.add(graph.a(source, target));
			
			allEdges.if_();
		}
	
		return edgelist;
	}

	/**
	 * Operate Edge
	 */
	private y.a.a_2 createDummyEdges(
		y.view.f graph, 
		y.view.hierarchy.a_2 hierarchy,
		x source, 
		x target
	)
	{
		y.a.a_2 tmpList = new y.a.a_2();
		
		// Ancestor Check
		if( !hierarchy.if__7(source, target) && 
		    !hierarchy.if__7(target, source) ) {
		    if ( !hasEdgeBetween(graph, source, target) )
		    	tmpList.add(graph.a(source, target));
		} 
		
		if ( hierarchy.a(source) != null )
			tmpList=addAllEdges(tmpList,
							createDummyEdges(graph, 
											 hierarchy,
											 hierarchy.a(source),
											 target));
		if ( hierarchy.a(target) != null )
			tmpList=addAllEdges(tmpList,
							createDummyEdges(graph, 
											 hierarchy, 
											 source,
											 hierarchy.a(target)));

		return tmpList;
	}
	
	/**
	*
	*/	
	private void removeDummyEdges(
		y.view.f graph, 
		y.a.a_2 dummy_edgelist
	)
	{
		System.out.println("REMOVE DUMMY EDGE");
		
		y_2 cursor = dummy_edgelist.aH();
		for (; cursor.do_(); ){
			// Each step removes the list's own element instead of the cursor's current one, so
			// every dummy edge goes whatever the cursor holds.
			graph.byte__2(dummy_edgelist.aE());
			cursor.if_();
		}
	}
	
	/**
	*
	*/	
	private boolean hasEdgeBetween(
		y.view.f graph, 
		x source, 
		x target
	)
	{
		// Edges are checked in both directions, so an edge from target to source counts too.
		y_2 ecOut = source.try_();	// out
		
		while ( ecOut.do_() ){			
			if ( ecOut.else_().h() == target ){ // pre-check
				return true;
			}
			ecOut.if_();
		}
		
		y_2 ecIn = source.long_();	// in
		while ( ecIn.do_() ){
			if ( ecIn.else_().j() == target ){ // pre-check
				return true;
			}
			ecIn.if_();
		}	
		
		return false;
	}

	/**
	 *
	 */	
	private y.a.a_2 addAllEdges(
		y.a.a_2 list, 
		y.a.a_2 extra)
	{
		// Moves every element from extra into list, so extra is empty afterwards.
		while ( !extra.isEmpty() ){
			list.new_(extra.if__3());
		}
		return list;
	}
	
	/**
	 *
	 */	
	private void postProcess(
		y.view.f graphView,
		int operatingMode,
		y.view.f sameLevelGraph,
		ab parentGraph)
	{
		System.out.println("Post Process: Port Constraints, Edge Routing.");
		final y.view.f selectionGraph = sameLevelGraph;

		// Add All Edges
		o sourcePortMap = sameLevelGraph.V();
		o targetPortMap = sameLevelGraph.V();

		y_2 edgeCursor = sameLevelGraph.w();
		for(; edgeCursor.do_();) {
			// Every edge gets the same port constraint on both ends before routing.
			sourcePortMap.a(edgeCursor.else_(), ad.char_((byte)0));
			targetPortMap.a(edgeCursor.else_(), ad.char_((byte)0));
			edgeCursor.if_();
		}

		// Set
		sameLevelGraph.else_(f_2.gY);
		sameLevelGraph.else_(f_2.gZ);
		sameLevelGraph.a(f_2.gY, sourcePortMap);
		sameLevelGraph.a(f_2.gZ, targetPortMap);
		sameLevelGraph.a(sourcePortMap);
		sameLevelGraph.a(targetPortMap);

		// Edge routing by the EDGE_ROUTING option runs only in mode 99; the callers here pass 0
		// and 1.
		if ( operatingMode == 99 ) {
	        InohAttr attr = AttributeAccess.getLayoutAttr();
	        String layout = attr.getValue("EDGE_ROUTING");
			if( layout.compareTo("ORTHOGONAL") == 0 ) {
				y.b.k sl = new y.b.k();
				sl.do__2();
				sl.do_(sameLevelGraph);
			} else if( layout.compareTo("ORGANIC") == 0 ) {
				m sl = new m();
				sl.do__2();
				sl.do_(sameLevelGraph);
			}
			//
			parentGraph.if_();
			parentGraph.aa();
		}
	
		parentGraph.if_();

     	// Attribute : EDGE_ROUTE
    	InohAttr attr = AttributeAccess.getLayoutAttr();

    	y.b.k layouter1 = null;
    	y.f.j.w layouter2 = null;
    	y.f.j.y_2 layouter3 = null;
    	m layouter4 = null;
    	
    	// Orthogonal edge routing.
    	layouter1 = new y.b.k();
    	y.f.j.w translator 
    		= new y.f.j.w();                                
    	layouter1.for__3(translator);
    	sameLevelGraph.am();

		// == Orthogonal Routing == //
     	// Judge Type Is Orthogonal
     	boolean isOrthogonal = false;
     	y_2 orthogonalEdgeCursor = sameLevelGraph.w();
     	for( ; orthogonalEdgeCursor.do_(); 
     	       orthogonalEdgeCursor.if_()) {
     		// Set
     		if( resolveEdgeRouting(graphView,
     		                       sameLevelGraph,
     		                       attr,
     		                       orthogonalEdgeCursor.else_()).compareTo("ORTHOGONAL") == 0 )
			{
     			isOrthogonal = true;
     			sameLevelGraph.if__14(orthogonalEdgeCursor.else_(), true);
     		}
     	}
     	translator.g((byte)2);
     
		// Route only the selected edges.
		y.d.w selectedEdgesMapper2 = 
		new y.d.w()
		{
			public boolean if_(Object object)
			{ 
				// Downcast
				y.a.i edge = (y.a.i)object;
				return selectionGraph.j(edge);
			}
		};
		
		if ( isOrthogonal == true ) {
			o sourcePortMap2 = sameLevelGraph.V();
			o targetPortMap2 = sameLevelGraph.V();
			sameLevelGraph.a(f_2.gY, sourcePortMap2); 
			sameLevelGraph.a(f_2.gZ, targetPortMap2); 	
			
			sameLevelGraph.a(
				ap.if_, 
				selectedEdgesMapper2
			);
			
			translator.doLayout(sameLevelGraph);

			sameLevelGraph.else_(f_2.gY);
			sameLevelGraph.else_(f_2.gZ);
			sameLevelGraph.else_(ap.if_);
			sameLevelGraph.a(sourcePortMap2); 
			sameLevelGraph.a(targetPortMap2); 
		}
					
		// == Organic Routing == //
		layouter4 = new m();
     	layouter3 = new y.f.j.y_2();
     	sameLevelGraph.am();
     	// Judge Type Is Organic
     	boolean isOrganic = false;
     	y_2 organicEdgeCursor = sameLevelGraph.w();
     	for( ; organicEdgeCursor.do_(); 
     	       organicEdgeCursor.if_()) {
     		// Get Map Type
     		if( resolveEdgeRouting(graphView,
     		                       sameLevelGraph,
     		                       attr,
     		                       organicEdgeCursor.else_()).compareTo("ORGANIC") == 0 ) {
     			isOrganic = true;
     			sameLevelGraph.if__14(organicEdgeCursor.else_(), true);
     		}
     	}     
     	
		// Route only the selected edges.
		y.d.w selectedEdgesMapper3 = 
		new y.d.w()
		{
			public boolean if_(Object object)
			{ 
				// Downcast
				y.a.i edge = (y.a.i)object;
				return selectionGraph.j(edge);
			}
		};
		
		if ( isOrganic == true ) {
			o sourcePortMap3 = sameLevelGraph.V();
			o targetPortMap3 = sameLevelGraph.V();
			sameLevelGraph.a(f_2.gY, sourcePortMap3); 
			sameLevelGraph.a(f_2.gZ, targetPortMap3); 	
			
			sameLevelGraph.a(
				ap.if_, 
				selectedEdgesMapper3
			);
			
			layouter3.doLayout(sameLevelGraph);

			sameLevelGraph.else_(f_2.gY);
			sameLevelGraph.else_(f_2.gZ);
			sameLevelGraph.else_(ap.if_);
			sameLevelGraph.a(sourcePortMap3); 
			sameLevelGraph.a(targetPortMap3); 
		}
		
		//
		parentGraph.aa();
		parentGraph.if_();
		parentGraph.aa();
	}

	/**
	 * Fix Local Nodes
	 */
	private w fixLocalNodes(y.view.f graph) 
	{
		w returnValue = new w();
		
		// For All
	     y.a.e allNodeCursor = graph.F();
	     for(; allNodeCursor.do_(); ) {
	    		if( hierarchy.d(allNodeCursor.case_())) {
 	    			InohAttr nodeAttr 		= AttributeAccess.getNodeAttr(allNodeCursor.case_());
 	    	    	String autoLayoutTag = nodeAttr.getValue("AUTO_LAYOUT");
	 	    	    if( autoLayoutTag.compareTo("LOCAL_FIX") == 0 ||
	 	    	    	autoLayoutTag.compareTo("ASIS_FIX") == 0) {
	 	    			// Fix It.
	 	    			hierarchy.e(allNodeCursor.case_());
	 	    		// Save Node List.
	 	    			returnValue.add(allNodeCursor.case_());
	 	    		} 		    						    	    	
	    		}    		
	    		allNodeCursor.if_();
	    	}
	    	
	    return returnValue;
	}
	
	/**
	 * Restore Fixed Nodes
	 */
	private void restoreFixedNodes(y.view.f graph, 
	                               w fixedNodesList)
	{
		// Empties the list it is given, releasing each group and turning automatic bounds back on.
		for(; fixedNodesList.isEmpty() == false; ) {
			x node = (x)fixedNodesList.if__3(); 
			hierarchy.try_(node);
			a5 view1 = graph.m(node);
			Object mappings 	= null;
			if ( view1 instanceof i ) {
				i groupView = (i)view1;
				groupView.setAutoBoundsEnabled(true);
				groupView.setAutoBoundsInsets(groupView.O());
			}
		}
	}

	/**
	 * Resolves the routing style of an edge: its own setting, or the one
	 * inherited from the common parent or the layout.
	 */
	private String resolveEdgeRouting(y.view.f graphView,
	                                  y.view.f sameLevelGraph,
	                                  InohAttr attr,
	                                  y.a.i edge)
	{
		// Get Each Node
 		InohAttr edgeAttr = AttributeAccess.getEdgeAttr(edge);

 		//
 		InohAttr parentAttr = null;
 		w nodeList = new w();
 		nodeList.add(edge.j());
 		nodeList.add(edge.h());
 		// The common parent is looked up from both end nodes of the edge.
 		if( hierarchy.if__9(nodeList) != null ) {
 			parentAttr = AttributeAccess.getNodeAttr(hierarchy.if__9(nodeList)); 			
 		}
 			
 		//
 		String value1 = edgeAttr.getValue("ROUTING"); 		
		// An edge's own ROUTING wins. INHERIT takes EDGE_ROUTING from the common parent of both
		// ends, or from the layout without a common parent. Anything else is routed as SIMPLE.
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
	private x findParentOutside(
		x node, 
		x parent
	)
	{
		// Get Next
		if ( hierarchy.a(parent) == null ) {
			return parent;
		}
		
		x newNode = hierarchy.a(parent);
		if ( hierarchy.if__7(newNode, node) ) {
			// Stops at the child of the first ancestor that contains the node.
			return parent;
		}
		
		return findParentOutside(node, newNode);
	}
}
