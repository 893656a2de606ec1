/*
 * Repositions the neighbours of one central node in a graph view so that its incoming and outgoing
 * edges form tidy bundles. layoutNode splits the central node's in- and out-edges into main,
 * control and other lists. It then either lines a single neighbour up with the central node or
 * spreads several neighbours evenly across a span derived from their centroid distance and summed
 * sizes. The measuring, grouping and stacking helpers share the edge cursor they are handed, so
 * each rewinds it with toFirst before walking it. Node moves go through the hierarchy of the
 * LayoutContext stored by layoutNode.
 */
package org.weldavex.layout;

import java.util.TreeMap;
import java.util.Vector;

import y.slotmap.EdgeList;
import y.slotmap.Edge;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import graph.view.Port;
import graph.view.EdgeRealizer;
import graph.view.Graph2D;

public class EdgeBundleLayout implements MoveNodeInvoker
{	
	/**
	 * Set by layoutNode and read by stackGroupX and stackGroupY to get the hierarchy manager, so
	 * those two only work once layoutNode has stored a context.
	 */
	LayoutContext context;
	public EdgeBundleLayout(){}
	
	/**
	 * Does nothing unless the central node has at least one incoming edge styled "In" and one
	 * outgoing edge styled "Out"; control edges alone never trigger a layout. Classification still
	 * runs first, so bends and port offsets are reset even when nothing moves.
	 */
	public void layoutNode(LayoutContext context, Graph2D graphView, Node centralNode)
	{
		System.out.println("InvokeMoveNodeMethod MultiVer:"+centralNode.index());
		this.context = context;
		
		// Each array holds three lists: index 0 edges whose style matches the direction, index 1
		// control edges, index 2 the rest.
		EdgeList[] edge_arrInput = classifyEdges("In", graphView, centralNode);
		EdgeList[] edge_arrOutput = classifyEdges("Out", graphView, centralNode);
		
		int numInput = edge_arrInput[0].size();
		int numOutput = edge_arrOutput[0].size();
		
		System.out.println("InEdge:"+numInput);
		System.out.println("OutEdge:"+numOutput);
		
		// Sizes are never negative, so the product is positive only when both counts are at least
		// one.
		if (numInput*numOutput>0)
		{
			// With one main input its source is lined up with the central node; with two or more
			// the sources are spread as a bundle. In both branches the incoming control edges are
			// laid out after the main sources.
			switch (numInput)
			{
			case 1:
				//入力エッジなんてナイスだっての
				//アライメントするのみ。制御点は事後に。
				alignToNode(graphView, centralNode, edge_arrInput[0].firstEdge().source());
				layoutNodeControls(graphView, centralNode, edge_arrInput[1].edges());
				break;
			default:
				//入力エッジ配置はsource群とみつぐみ配置
				placeControlPoints(graphView, centralNode, edge_arrInput[0].edges(), "source");
				layoutNodeControls(graphView, centralNode, edge_arrInput[1].edges());
			}
			
			// Only main output targets are aligned or spread; list 1 of edge_arrOutput (outgoing
			// control edges) is not laid out here.
			switch (numOutput)
			{
			case 1:
				alignToTarget(graphView, centralNode, edge_arrOutput[0].firstEdge().target());
				break;
			default:
				//出力エッジはtarget群とみつぐみ配置
				placeControlPoints(graphView, centralNode, edge_arrOutput[0].edges(), "target");
			}
			
		}
		
	}
	
	//Originating node is one.
	void alignToNode(Graph2D graphView, Node centralNode, Node originNode)
	{		
		// Centres are truncated to int before the offset is taken. In a left-to-right view only
		// the origin's x changes, to match the central node's x; in top-to-bottom only y changes;
		// in any other orientation nothing moves. Example: central x 300 and origin x 120 give
		// moveBy(origin, 180, 0).
		int cx = (int)graphView.getCenterX(centralNode);
		int cy = (int)graphView.getCenterY(centralNode);
		int nx = (int)graphView.getCenterX(originNode);
		int ny = (int)graphView.getCenterY(originNode);
		
		if (EdgeKindResolver.isLeftToRight(graphView))//Horizontal
		{
			graphView.moveBy(originNode, cx-nx, 0);
		}
		else if (EdgeKindResolver.isTopToBottom(graphView))
		{			
			graphView.moveBy(originNode, 0, cy-ny);
		}
	}
	
	//One outgoing edge from the central node.
	void alignToTarget(Graph2D graphView, Node centralNode, Node targetNode)
	{
		//Alignment only the edges.
		int cx = (int)graphView.getCenterX(centralNode);
		// Mirrors alignToNode but moves the target: by cx-rx horizontally in left-to-right views,
		// by cy-ry vertically in top-to-bottom views. The central node itself never moves.
		int cy = (int)graphView.getCenterY(centralNode);
		int rx = (int)graphView.getCenterX(targetNode);
		int ry = (int)graphView.getCenterY(targetNode);
		
		if (EdgeKindResolver.isLeftToRight(graphView))
		{	
			graphView.moveBy(targetNode, cx-rx, 0);
		}
		else if (EdgeKindResolver.isTopToBottom(graphView))
		{
			graphView.moveBy(targetNode, 0, cy-ry);
		}
	}
	
	/**
	 * Picks the spreading routine by which end of the edges lies outside and by view orientation.
	 * The cursor must hold at least one edge because centroid divides by the edge count;
	 * layoutNode only calls this with two or more. Nodes are placed only when centroid reports
	 * that the outer nodes are not all in one layer (cg[2] == 0), and only in left-to-right or
	 * top-to-bottom views.
	 */
	void placeControlPoints(Graph2D graphView, Node centralNode, EdgeCursor controls, String outerNodeSide)
	{
		int cx = (int)graphView.getCenterX(centralNode);
		int cy = (int)graphView.getCenterY(centralNode);
		
		if (outerNodeSide.equals("source"))
		{
			//External nodes will be placed (above, below, left, right)
			int[] cg_inputSide = centroid(graphView, controls, "source");
			
			// Left-to-right views spread the sources along a row at the centroid's y;
			// top-to-bottom views stack them in a column at the centroid's x.
			if (EdgeKindResolver.isLeftToRight(graphView) && cg_inputSide[2] == 0)//not in the same layer
			{	
				placeBundleVertical("mitsugumi", graphView, controls, cx, cy, cg_inputSide);
			}
			else if (EdgeKindResolver.isTopToBottom(graphView) && cg_inputSide[2] == 0)
			{				
				placeBundleHorizontal("mitsugumi", graphView, controls, cx, cy, cg_inputSide);
			}
		}
		else //target
		{
			int[] cg_inputSide = centroid(graphView, controls, "target");
			
			if (EdgeKindResolver.isLeftToRight(graphView) && cg_inputSide[2] == 0)
			{				
				placeTargetVertical(graphView, controls, cx, cy, cg_inputSide);
			}
			else if (EdgeKindResolver.isTopToBottom(graphView) && cg_inputSide[2] == 0)
			{				
				placeTargetHorizontal(graphView, controls, cx, cy, cg_inputSide);
			}			
		}
	}
	
	/**
	 * Both modes follow one recipe. They measure the accepted sources, derive a half-span
	 * placeWidth and split the full span into equal steps. Each coordinate group, smallest key
	 * first, then goes to a stacking helper that continues the running offset. "mitsugumi" accepts
	 * every source, a mode starting with "control" accepts only sources on the side the mode
	 * names, and any other mode does nothing.
	 */
	void placeBundleVertical(String mode, Graph2D graphView, EdgeCursor controls, int cx, int cy, int[] cg)
	{
		if (mode.equals("mitsugumi"))//Usual bundle
		{
			//measure bundle width, max_height, sum_width.
			final String targetMeasure = "width";
			// measureBundle returns count, summed width and maximum width in that order, so the
			// three remove(0) calls must keep this order; maxNodeHeight here holds a width.
			Vector toyo_w = measureBundle(graphView, controls, targetMeasure, cy, mode);
			
			int numEdgesMitsugumi = (Integer)toyo_w.remove(0);
			int sumBundleWidth = ((Double)toyo_w.remove(0)).intValue();
			int maxNodeHeight = ((Double)toyo_w.remove(0)).intValue();
			
			//Top
			int placeWidth = Math.abs(cg[1]-cy)*3/4;
			// The half-span starts at three quarters of the vertical distance to the centroid. If
			// twice that cannot hold the summed widths, it grows to half of (summed widths +
			// widest width per node). Example: centroid 200 away gives 150; with five sources of
			// total width 400, widest 80, 300 < 400, so placeWidth = (400+80*5)/2 = 400.
			if (placeWidth*2 < sumBundleWidth)
				placeWidth = (sumBundleWidth+maxNodeHeight*numEdgesMitsugumi) / 2;
			// In that example the step is 800/4 = 200, putting the five sources at cx-400, cx-200,
			// cx, cx+200 and cx+400. layoutNode reaches this branch only with two or more edges,
			// all counted in this mode.
			int shift = placeWidth*2/(numEdgesMitsugumi-1);
			
			int shiftCurrent = 0;
			//invoke stack method in each group.
			//edge count bigger, new origin moved farther.
			TreeMap fukuro = groupEdgesByX(graphView, controls, "source", cy, mode);
			while (fukuro.size()>0)
			{
				Double key = (Double)fukuro.firstKey();
				NodeList2 group = (NodeList2)fukuro.remove(key);
				//NodeList has same x.
				shiftCurrent = stackGroupY(graphView, group, shiftCurrent, shift , cx-placeWidth, cg[1]);
			}
		}
		else if (mode.startsWith("control"))
		{
			//Freesurface.
			//Inside layout area.
			
			//mode can be divided into direction.
			final String targetMeasure = "height";
			// Control mode measures the heights of sources on the named side, comparing their x
			// with the central node's x. This is the same split layoutNodeControls used to build
			// cg.
			Vector toyo_h = measureBundle(graphView, controls, targetMeasure, cx, mode);
			
			int numEdgesMitsugumi = (Integer)toyo_h.remove(0);
			int sumBundleWidth = ((Double)toyo_h.remove(0)).intValue();
			int maxNodeHeight = ((Double)toyo_h.remove(0)).intValue();
			
			//Top
			int placeWidth = Math.abs(cg[1]-cy)*3/4;
			// This half-span also uses three quarters of the vertical distance from the centroid
			// to the central node, enlarged by the same formula when the summed heights do not
			// fit.
			if (placeWidth*2 < sumBundleWidth)
				placeWidth = (sumBundleWidth+maxNodeHeight*numEdgesMitsugumi) / 2;
			int shift;
			int offset;
			
			System.out.println(mode+numEdgesMitsugumi);
			
			// A single node gets no offset and sits at the central node's y. Otherwise nodes run
			// from cy-offset in steps of offset*2/(n-1). Example: placeWidth 120 and three nodes
			// give offset 60 and shift 60, so y = cy-60, cy, cy+60.
			if (numEdgesMitsugumi == 1)
			{
				shift = offset = 0;
			}
			else
			{
				offset = placeWidth / 2 ;
				shift = offset*2/(numEdgesMitsugumi-1);
			}
			
			int shiftCurrent = 0;
			// Groups by centre y, filtered to the same side, so the column at the centroid's x
			// keeps the sources' vertical order.
			TreeMap fukuro = groupEdgesByY(graphView, controls, "source", cx, mode);
			while (fukuro.size()>0)
			{
				Double key = (Double)fukuro.firstKey();
				NodeList2 group = (NodeList2)fukuro.remove(key);
				//NodeList has same y.
				shiftCurrent = stackGroupX(graphView, group, shiftCurrent, shift , cg[0], cy-offset);
			}
		}
	}
	
	/**
	 * Top-to-bottom counterpart of placeBundleVertical with the axes swapped. "mitsugumi" stacks
	 * all sources in a column at the centroid's x. The control modes spread the sources lying
	 * above or below the central node's y along a row at the centroid's y.
	 */
	void placeBundleHorizontal(String mode, Graph2D graphView, EdgeCursor controls, int cx, int cy, int[] cg)
	{
		if (mode.equals("mitsugumi"))//Usual bundle
		{
			//measure bundle width, max_height, sum_width.
			final String targetMeasure = "height";
			// The Vector holds count, summed height and maximum height in that order;
			// maxNodeHeight really is a height here.
			Vector toyo_h = measureBundle(graphView, controls, targetMeasure, cx, mode);
			
			int numEdgesMitsugumi = (Integer)toyo_h.remove(0);
			int sumBundleWidth = ((Double)toyo_h.remove(0)).intValue();
			int maxNodeHeight = ((Double)toyo_h.remove(0)).intValue();
			
			//side
			int placeWidth = Math.abs(cg[0]-cx)*3/4;
			// The half-span is three quarters of the horizontal distance to the centroid, grown to
			// (sum + max*count)/2 when twice it is below the summed heights. Nodes then run from
			// cy-placeWidth in steps of 2*placeWidth/(count-1).
			if (placeWidth*2 < sumBundleWidth)
				placeWidth = (sumBundleWidth+maxNodeHeight*numEdgesMitsugumi) / 2;			
			int shift = placeWidth*2/(numEdgesMitsugumi-1);
			
			int shiftCurrent = 0;
			//invoke stack method in each group.
			//edge count bigger, new origin moved farther.
			TreeMap fukuro = groupEdgesByY(graphView, controls, "source", cx, mode);
			// Groups arrive keyed by centre y in ascending order, so the column keeps the sources'
			// vertical order.
			while (fukuro.size()>0)
			{
				Double key = (Double)fukuro.firstKey();
				NodeList2 group = (NodeList2)fukuro.remove(key);
				//NodeList has same y.
				shiftCurrent = stackGroupX(graphView, group, shiftCurrent, shift , cg[0], cy-placeWidth);
			}		
		}
		else if (mode.startsWith("control"))
		{
			//Freesurface.
			//Inside layout area.
			
			//mode can be divided into direction.
			final String targetMeasure = "width";
			// Sources are accepted by centre y against the central node's y: controlAbove takes y
			// >= cy and controlBelow takes y < cy, matching centroidOfSide.
			Vector toyo_w = measureBundle(graphView, controls, targetMeasure, cy, mode);
			
			int numEdgesMitsugumi = (Integer)toyo_w.remove(0);
			int sumBundleWidth = ((Double)toyo_w.remove(0)).intValue();
			int maxNodeHeight = ((Double)toyo_w.remove(0)).intValue();
			
			// Unlike the other branches, this half-span is the full horizontal distance to the
			// centroid, with no three-quarter factor.
			int placeWidth = Math.abs(cg[0]-cx);
			if (placeWidth*2 < sumBundleWidth)
				placeWidth = (sumBundleWidth+maxNodeHeight*numEdgesMitsugumi) / 2;
			int shift;
			int offset;
			
			System.out.println(mode+numEdgesMitsugumi);
			
			// One node gets no offset. Otherwise x runs from cx-placeWidth/2 in steps of
			// placeWidth/(n-1) along the row at the centroid's y.
			if (numEdgesMitsugumi == 1)
			{
				shift = offset = 0;
			}
			else
			{
				offset = placeWidth / 2 ;
				shift = offset*2/(numEdgesMitsugumi-1);
			}
			
			int shiftCurrent = 0;
			// Groups by centre x, filtered to the same side, so the row keeps the sources'
			// left-to-right order.
			TreeMap fukuro = groupEdgesByX(graphView, controls, "source", cy, mode);
			while (fukuro.size()>0)
			{
				Double key = (Double)fukuro.firstKey();
				NodeList2 group = (NodeList2)fukuro.remove(key);
				//NodeList has same x.
				shiftCurrent = stackGroupY(graphView, group, shiftCurrent, shift , cx-offset, cg[1]);
			}
		}
	}
	
	/**
	 * Spreads the targets of the main outgoing edges along a row at their centroid's y, centred on
	 * the central node's x. Every target is counted and grouped without a side filter, and the
	 * empty mode string is not consulted for targets.
	 */
	void placeTargetVertical(Graph2D graphView, EdgeCursor controls, int cx, int cy, int[] cg_outputSide)
	{
		//measure bundle width, max_height, sum_width.
		final String targetMeasure = "width";
		Vector toyo_w = measureNodes(graphView, controls, targetMeasure);
		
		int numEdgesMitsugumi = (Integer)toyo_w.remove(0);
		int sumNodeWidth = ((Double)toyo_w.remove(0)).intValue();
		int maxNodeHeight = ((Double)toyo_w.remove(0)).intValue();
		
		//Bottom
		int placeWidth = Math.abs(cg_outputSide[1]-cy)*3/4;
		// Same span rule as the source bundle: three quarters of the vertical centroid distance,
		// enlarged when the summed target widths do not fit. Targets then sit at x = cx-placeWidth
		// + k*shift.
		if (placeWidth*2 < sumNodeWidth)
			placeWidth = (sumNodeWidth+maxNodeHeight*numEdgesMitsugumi) / 2;
		int shift = placeWidth*2/(numEdgesMitsugumi-1);
		
		int shiftCurrent = 0;
		// Targets are grouped by centre x, and ascending keys keep their left-to-right order.
		TreeMap fukuro = groupEdgesByX(graphView, controls, "target", cy, "");
		while (fukuro.size()>0)
		{
			Double key = (Double)fukuro.firstKey();
			NodeList2 sabunko = (NodeList2)fukuro.remove(key);			
			shiftCurrent = stackGroupY(graphView, sabunko, shiftCurrent, shift, cx-placeWidth, cg_outputSide[1]);
		}
	}	
	
	/**
	 * Top-to-bottom counterpart: stacks the targets in a column at their centroid's x, starting at
	 * cy-placeWidth. They are grouped by centre y, and heights are used for the span.
	 */
	void placeTargetHorizontal(Graph2D graphView, EdgeCursor controls, int cx, int cy, int[] cg_outputSide)
	{
		final String targetMeasure = "height";
		Vector toyo_h = measureNodes(graphView, controls, targetMeasure);
		
		int numEdgesMitsugumi = (Integer)toyo_h.remove(0);
		int sumNodeWidth = ((Double)toyo_h.remove(0)).intValue();
		int maxNodeHeight = ((Double)toyo_h.remove(0)).intValue();
		
		// Example: a centroid 160 to the side gives placeWidth 120. With four targets of total
		// height 200, 240 >= 200 keeps it, and shift = 240/3 = 80 gives y = cy-120, cy-40, cy+40,
		// cy+120.
		int placeWidth = Math.abs(cg_outputSide[0]-cx)*3/4;
		if (placeWidth*2 < sumNodeWidth)
			placeWidth = (sumNodeWidth+maxNodeHeight*numEdgesMitsugumi) / 2;
		int shift = placeWidth*2/(numEdgesMitsugumi-1);
		
		int shiftCurrent = 0;
		TreeMap fukuro = groupEdgesByY(graphView, controls, "target", cx, "");
		while (fukuro.size()>0)
		{
			Double key = (Double)fukuro.firstKey();
			NodeList2 sabunko = (NodeList2)fukuro.remove(key);			
			shiftCurrent = stackGroupX(graphView, sabunko, shiftCurrent, shift, cg_outputSide[0], cy-placeWidth);
		}
	}
	
	//groups the outer nodes by their x coordinate
	TreeMap groupEdgesByX(Graph2D g, EdgeCursor controls, String eitherSide, int snpt, String controlSide)
	{
		// Maps each distinct centre x, boxed as a Double, to the nodes sharing it. The TreeMap
		// keeps keys sorted so callers can take groups in ascending order.
		TreeMap sabunko = new TreeMap();
		// Rewinds the shared cursor; the loop below advances this same cursor object and leaves it
		// at its end for the next user.
		controls.toFirst();
		
		// Sources are filtered by acceptsEdge on their centre y against snpt, so a control mode
		// keeps only one side. Targets are never filtered, and controlSide is unused for them.
		if (eitherSide.equals("source"))
		{
			for (EdgeCursor ec = controls; ec.ok(); ec.next())
			{
				Node source = ec.edge().source();
				if (acceptsEdge("Vertical", controlSide, snpt, new Double(g.getCenterY(source))))
				{
					Double X = new Double(g.getCenterX(source));
					NodeList2 sabun = (NodeList2) sabunko.get(X);
					if (sabun == null)
					{
						sabun = new NodeList2(source);
						sabunko.put(X, sabun);
					}
					else
					{
						sabun.add(source);
						sabunko.put(X, sabun);
					}
				}
			}
		}
		else
		{
			for (EdgeCursor ec = controls; ec.ok(); ec.next())
			{
				Node down = ec.edge().target();
				Double X = new Double(g.getCenterX(down));
				NodeList2 sabun = (NodeList2) sabunko.get(X);
				if (sabun == null)
				{
					sabun = new NodeList2(down);
					sabunko.put(X, sabun);
				}
				else
				{
					sabun.add(down);
					sabunko.put(X, sabun);
				}
			}
		}
		return sabunko;
	}
	
	/**
	 * Same as groupEdgesByX with the axes swapped: keys are centre y values, and sources are
	 * filtered on centre x against cxpt.
	 */
	TreeMap groupEdgesByY(Graph2D g, EdgeCursor controls, String eitherSide, int cxpt, String controlSide)
	{
		TreeMap sabunko = new TreeMap();
		controls.toFirst();
		
		if (eitherSide.equals("source"))
		{
			for (EdgeCursor ec = controls; ec.ok(); ec.next())
			{
				Node source = ec.edge().source();
				if (acceptsEdge("Horizontal", controlSide, cxpt, new Double(g.getCenterX(source))))
				{
					Double Y = new Double(g.getCenterY(source));
					NodeList2 sabun = (NodeList2) sabunko.get(Y);
					if (sabun == null)
					{
						sabun = new NodeList2(source);
						sabunko.put(Y, sabun);
					}
					else
					{
						sabun.add(source);
						sabunko.put(Y, sabun);
					}
				}
			}
		}
		else
		{
			for (EdgeCursor ec = controls; ec.ok(); ec.next())
			{
				Node down = ec.edge().target();
				Double Y = new Double(g.getCenterY(down));
				NodeList2 sabun = (NodeList2) sabunko.get(Y);
				if (sabun == null)
				{
					sabun = new NodeList2(down);
					sabunko.put(Y, sabun);
				}
				else
				{
					sabun.add(down);
					sabunko.put(Y, sabun);
				}
			}
		}
		return sabunko;
	}

	
	/**
	 * Side filter shared by measuring and grouping. The coordinate is truncated to int, then
	 * compared with snpt: controlAbove and controlRight keep values >= snpt, while controlBelow
	 * and controlLeft keep values < snpt. Any other side or dimension string, including
	 * "mitsugumi" and "", accepts the node. Example: Vertical, controlBelow, snpt 300 and y 299.9
	 * give 299 < 300, so the node is accepted.
	 */
	boolean acceptsEdge(String dimen, String controlSide, int snpt, Double checker)
	{
		System.out.println("reDebug "+dimen+" "+controlSide+" "+snpt+" "+checker);
		int check = checker.intValue();
		if (dimen.equals("Vertical"))
		{
			if (controlSide.equals("controlAbove"))
			{
				if (check < snpt)
					return false;
				return true;
			}
			else if (controlSide.equals("controlBelow"))
			{
				if (check < snpt)
					return true;
				return false;
			}
		}
		else if (dimen.equals("Horizontal"))
		{
			if (controlSide.equals("controlRight"))
			{
				if (check < snpt)
					return false;
				return true;
			}
			else if (controlSide.equals("controlLeft"))
			{
				if (check < snpt)
					return true;
				return false;
			}
		}
		return true;
	}
	
	//return count, sum and max of width or height
	Vector measureBundle(Graph2D g_view, EdgeCursor controls, String targetMeasure, int snpt, String controlSide)
	{
		// Walks each edge's source node and, for nodes passing acceptsEdge, counts them, sums
		// their width or height and keeps the largest. "width" filters on centre y; any other
		// value measures height and filters on centre x. The Vector is always count (Integer), sum
		// (Double), max (Double), giving 0, 0.0, 0.0 when nothing passes.
		Vector toyo = new Vector();
		int sacho=0;
		double syakutori=0;
		double rimpuraGyaddo=0;
		
		// The rewind is needed because earlier helpers leave the cursor at its end.
		controls.toFirst();
		
		for (EdgeCursor ec = controls; ec.ok(); ec.next())
		{
			Node n = ec.edge().source();
			
			if (targetMeasure.equals("width"))
			{
				//Need to check node is on inner.
				if (acceptsEdge("Vertical", controlSide, snpt, new Double(g_view.getCenterY(n))))
				{
					System.out.println("ShiwakeDebug "+controlSide+" "+n.toString());
					rimpuraGyaddo = Math.max(rimpuraGyaddo, g_view.getWidth(n));
					syakutori += g_view.getWidth(n);
					sacho++;
				}
			}
			else
			{
				if (acceptsEdge("Horizontal", controlSide, snpt, new Double(g_view.getCenterX(n))))
				{
					System.out.println("ShiwakeDebug "+controlSide+" "+n.toString());
					rimpuraGyaddo = Math.max(rimpuraGyaddo, g_view.getHeight(n));
					syakutori += g_view.getHeight(n);
					sacho++;
				}
			}
		}
		toyo.add(new Integer(sacho));
		toyo.add(new Double(syakutori));
		toyo.add(new Double(rimpuraGyaddo));
		return toyo;
	}
	
	//return count, sum and max of width or height of the target nodes
	Vector measureNodes(Graph2D g_view, EdgeCursor controls, String targetMeasure)
	{
		// Like measureBundle but over target nodes and unfiltered, so the count always equals the
		// number of edges in the cursor.
		Vector toyo = new Vector();
		int sacho=0;
		double syakutori=0;
		double rimpuraGyaddo=0;
		
		controls.toFirst();
		for (EdgeCursor ec = controls; ec.ok(); ec.next())
		{
			if (targetMeasure.equals("width"))
			{
				rimpuraGyaddo = Math.max(rimpuraGyaddo, g_view.getWidth(ec.edge().target()));
				syakutori += g_view.getWidth(ec.edge().target());
			}
			else
			{
				rimpuraGyaddo = Math.max(rimpuraGyaddo, g_view.getHeight(ec.edge().target()));
				syakutori += g_view.getHeight(ec.edge().target());
			}
			sacho++;
		}
		toyo.add(new Integer(sacho));
		toyo.add(new Double(syakutori));
		toyo.add(new Double(rimpuraGyaddo));
		return toyo;
	}
	
	//exists check method : call only same layer.
	int[] centroidOfSide(Graph2D g, EdgeCursor controls, int ignoreX, int ignoreY, String eitherSide)
	{		
		// Averages the centres of source nodes on one side of (ignoreX, ignoreY): left_source
		// takes x < ignoreX, right_source x >= ignoreX, above_source y >= ignoreY and below_source
		// y < ignoreY. Any other side matches nothing. The compound += truncates each running sum
		// to int and the average uses integer division. Example: left sources at x 10.7 and 30.2
		// give sums 10 then 40, and 40/2 = 20.
		int[] crd = new int[3];
		int sa = 0;
		crd[0] = crd[1] = crd[2] = 0;
				
		controls.toFirst();
		for (EdgeCursor ec = controls; ec.ok(); ec.next())
		{
			double Gx = g.getCenterX(ec.edge().source());
			double Gy = g.getCenterY(ec.edge().source());
			System.out.println(eitherSide+","+"CX:"+Gx+",CY:"+Gy+","+"X:"+ignoreX+"Y:"+ignoreY);
			if (eitherSide.equals("left_source"))
			{
				if (Gx < ignoreX)
				{
					crd[0] += Gx;
					crd[1] += Gy;
					sa++;
				}
			}
			else if (eitherSide.equals("right_source"))
			{
				if (Gx >= ignoreX)
				{
					crd[0] += Gx;
					crd[1] += Gy;
					sa++;
				}
			}
			else if (eitherSide.equals("above_source"))
			{
				if (Gy >= ignoreY)
				{
					crd[0] += Gx;
					crd[1] += Gy;
					sa++;
				}
			}
			else if (eitherSide.equals("below_source"))
			{
				if (Gy < ignoreY)
				{
					crd[0] += Gx;
					crd[1] += Gy;
					sa++;
				}
			}
		}
		// crd[2] becomes 1 only when at least one source matched; otherwise the array stays all
		// zero and layoutNodeControls skips that side.
		if (sa>0)
		{
			crd[0] /= sa;
			crd[1] /= sa;
			crd[2] = 1;
		}
		return crd;
	}
	
	/**
	 * Averages the centres of every source, or of every target for any other side value, with int
	 * truncation. It then sets crd[2] to 1 when isSameLayer finds all outer nodes in one layer.
	 * The cursor must be non-empty because the sums are divided by the edge count.
	 */
	int[] centroid(Graph2D g_view, EdgeCursor controls, String eitherSide)
	{		
		int[] crd = new int[3];
		
		//initialize
		int sa = 0;
		crd[0] = crd[1] = crd[2]  = 0;
				
		controls.toFirst();
		for (EdgeCursor ec = controls; ec.ok(); ec.next())
		{
			sa++;
			if (eitherSide.equals("source"))
			{
				crd[0] += g_view.getCenterX(ec.edge().source());
				crd[1] += g_view.getCenterY(ec.edge().source());
			}
			else
				//target
			{
				crd[0] += g_view.getCenterX(ec.edge().target());
				crd[1] += g_view.getCenterY(ec.edge().target());
			}
		}
		
		crd[0] /= sa;
		crd[1] /= sa;
		
		if (isSameLayer(g_view, controls, eitherSide))
		{
			crd[2] = 1;
		}
		else
		{
			System.out.println("DEBUG:NOT SAME LAYER");
		}
		
		return crd;
		
	}
	
	//なぜ面倒くさいことするかというと、visibleNodeしか並べないのでviewに依存したメソッドだよ
	boolean isSameLayer(Graph2D g_view, EdgeCursor controls, String eitherSide)
	{
		// Any non-zero LayoutBase.execPolicy reports "not same layer", which lets
		// placeControlPoints go ahead and spread the nodes.
		if (LayoutBase.execPolicy != 0) return false;
		
		// The first edge supplies the reference value, so the cursor must hold at least one edge.
		// Left-to-right views compare centre y and top-to-bottom views compare centre x, both by
		// exact double equality. ec is the same object as controls, so controls.edge() is the edge
		// being visited. Other orientations return true.
		controls.toFirst();//ec用
		double layer;
		if (EdgeKindResolver.isLeftToRight(g_view))
		{
			layer = getLayerY(g_view, controls.edge(), eitherSide); 
			for (EdgeCursor ec = controls; ec.ok(); ec.next())
			{
				if (layer != getLayerY(g_view, controls.edge(), eitherSide))
				{
					//not same layer
					return false;
				}
			}
		}
		else if (EdgeKindResolver.isTopToBottom(g_view))
		{
			layer = getLayerX(g_view, controls.edge(), eitherSide);
			for (EdgeCursor ec = controls; ec.ok(); ec.next())
			{
				if (layer != getLayerX(g_view, controls.edge(), eitherSide))
				{
					//not same layer
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * A side of "source" reads the source centre; any other value reads the target centre.
	 */
	double getLayerX(Graph2D g_v, Edge edge, String side)
	{		
		if (side.equals("source"))
			return g_v.getCenterX(edge.source());
		else
		{
			System.out.println("DEBUG:LTOR LAYER");
			return g_v.getCenterX(edge.target());
		}
	}
	
	double getLayerY(Graph2D g_v, Edge edge, String side)
	{		
		if (side.equals("source"))
			return g_v.getCenterY(edge.source());
		else
			return g_v.getCenterY(edge.target());
	}

	
	//closures?
	EdgeList[] classifyEdges(String way, Graph2D gv, Node centralNode)
	{
		// Index 0 collects edges whose style equals way, index 1 "Control" edges and index 2
		// everything else, including an incoming edge styled "Out". Lists 0 and 1 lose their
		// bends, and all three get both port offsets reset to (0,0). A way other than "In" or
		// "Out" returns three empty lists without touching any edge.
		EdgeList[] edges = { new EdgeList(), 
				new EdgeList(), 
				new EdgeList() };
		//result of classify array. 0:SPrEdge 1:Control 2:normal
		EdgeCursor lineEdges;
		Edge e;
		String edgeKind;
		EdgeRealizer edgeR;
		
		if (way.equals("In"))
		{		
			lineEdges = centralNode.inEdges();
			
			for (; lineEdges.ok(); lineEdges.next())
			{
				e = lineEdges.edge();
				edgeKind = EdgeKindResolver.getStyle(gv, e);
				
				if (edgeKind.equals("In"))
				{
					edgeR = gv.getRealizer(e);
					edgeR.clearBends();
					edgeR.getSourcePort().setOffset(0,0);//set port
					edgeR.getTargetPort().setOffset(0,0);//set void_
					edges[0].add(e);
				}
				else if (edgeKind.equals("Control"))
				{
					edgeR = gv.getRealizer(e);
					edgeR.clearBends();							
					edgeR.getSourcePort().setOffset(0,0);
					edgeR.getTargetPort().setOffset(0,0);
					edges[1].add(e);
				}
				else
				{
					edgeR = gv.getRealizer(e);
					edgeR.getSourcePort().setOffset(0,0);
					edgeR.getTargetPort().setOffset(0,0);
					edges[2].add(e);
					//else normal
				}
			}
			
			//this class should treat only one case.
			return edges;
			
		}			
		else if (way.equals("Out"))
		{			
			lineEdges = centralNode.outEdges();
			for (;lineEdges.ok(); lineEdges.next())
			{
				e = lineEdges.edge();
				edgeKind = EdgeKindResolver.getStyle(gv, e);
				if(edgeKind.equals("Out"))
				{
					edgeR = gv.getRealizer(e);				
					edgeR.clearBends();
					edgeR.getSourcePort().setOffset(0,0);//set port
					edgeR.getTargetPort().setOffset(0,0);//set void_
					edges[0].add(e);
				}					
				else if (edgeKind.equals("Control"))
				{
					edgeR = gv.getRealizer(e);
					edgeR.clearBends();							
					edgeR.getSourcePort().setOffset(0,0);
					edgeR.getTargetPort().setOffset(0,0);
					edges[1].add(e);
				}
				else
				{
					edgeR = gv.getRealizer(e);
					edgeR.getSourcePort().setOffset(0,0);
					edgeR.getTargetPort().setOffset(0,0);
					edges[2].add(e);
				}
			}
		}
		return edges;
	}	
	
	//関数の内部でinputやoutputで分けるのではなく、関数外上位の
	//分化でいいのではないの？
	void layoutNodeControls(Graph2D gv, Node centralNode, EdgeCursor cursors)
	{	
		
		// Control edges are split by their source's side of the central node, and each side with a
		// match is bundled on its own. Left-to-right views split on x (left < nx, right >= nx);
		// top-to-bottom views split on y (below < ny, above >= ny). An empty cursor or another
		// orientation moves nothing.
		if (cursors.size() > 0)
		{			
			int nx = (int)gv.getCenterX(centralNode);
			int ny = (int)gv.getCenterY(centralNode);
			
			//both input and output group layout can merged.
			
			if (EdgeKindResolver.isLeftToRight(gv))
			{					
				int[] cgLeft = centroidOfSide(gv, cursors, nx, ny, "left_source");
				if (cgLeft[2] == 1)
					placeBundleVertical("controlLeft", gv, cursors, nx, ny, cgLeft);
				
				int[] cgRight = centroidOfSide(gv, cursors, nx, ny, "right_source");
				if (cgRight[2] == 1)
					placeBundleVertical("controlRight", gv, cursors, nx, ny, cgRight);
			}
			else if (EdgeKindResolver.isTopToBottom(gv))
			{					
				int[] cgAbove = centroidOfSide(gv, cursors, nx, ny, "above_source");
				if (cgAbove[2] == 1)
					placeBundleHorizontal("controlAbove", gv, cursors, nx, ny, cgAbove);
				
				int[] cgBelow = centroidOfSide(gv, cursors, nx, ny, "below_source");
				if (cgBelow[2] == 1)
					placeBundleHorizontal("controlBelow", gv, cursors, nx, ny, cgBelow);
				//else result will be shown in console.
			}
		}
	}
	
	//この辺はグラフビュー外部からの結構なイジリが必要？ になるかも
	//Hierarchyが扱う概念。複雑度増すから平易にしたい。
	int stackGroupX(Graph2D gv, NodeList2 mitsugumi, int currentLayer, int shift, int cx, int stackLine)
	{
		// Puts each node of the group at x = cx and y = stackLine + running offset, adding shift
		// per node. When EdgeKindResolver.alwaysTrue(gv) holds, only parentless nodes the
		// hierarchy calls normal are moved, but the offset still advances for skipped nodes so the
		// others keep their slots. Example: currentLayer 0, shift 50 and three nodes give y =
		// stackLine, +50, +100, and 150 is returned as the next group's currentLayer.
		int layer = currentLayer;
		graph.view.hierarchy.HierarchyManager hierarchy = context.getHierarchy();
		//if group, then do stack.
		for(y.slotmap.NodeCursor nc = mitsugumi.nodes(); nc.ok(); nc.next())
		{
			Node node = nc.node();
			
			if (EdgeKindResolver.alwaysTrue(gv))
			{
				if (hierarchy.getParentNode(node) == null)
				{
					if(hierarchy.isNormalNode(node))//makeNode or rootNode
					{
						placeNode(gv, hierarchy, node, cx, stackLine+layer);
					}
				}
			}
			else
				//unfiltered
			{
				
				placeNode(gv, hierarchy, node, cx, stackLine+layer);
			}
			layer+=shift;
		}			
		
		return layer;
	}
	
	//この辺はグラフビュー外部からの結構なイジリが必要？ になるかも
	//Hierarchyが扱う概念。複雑度増すから平易にしたい。
	int stackGroupY(Graph2D gv, NodeList2 mitsugumi, int currentLayer ,int shift, int stackLine, int cy)
	{
		// Same stacking along x: each node goes to x = stackLine + running offset at the fixed y
		// cy. The offset after the group is returned so the next group continues the row.
		int layer = currentLayer;
		graph.view.hierarchy.HierarchyManager hierarchy = context.getHierarchy();
		//if group, then do stack.
		for(y.slotmap.NodeCursor nc = mitsugumi.nodes(); nc.ok(); nc.next())
		{			
			Node node = nc.node();
			
			if (EdgeKindResolver.alwaysTrue(gv))
			{
				if (hierarchy.getParentNode(node) == null)
				{
					if(hierarchy.isNormalNode(node))
					{
						placeNode(gv, hierarchy, node, stackLine+layer, cy);
					}
				}
			}
			else
			{				
				placeNode(gv, hierarchy, node, stackLine+layer, cy);
			}
			layer+=shift;
		}
		return layer;
	}
	
	/**
	 * The checks run in order, so a node with a subgraph is reported as a folder even if it is
	 * also grouped. Nothing is printed when no check matches.
	 */
	void logNodeType(graph.view.hierarchy.HierarchyManager hierarchy, Node n)
	{
		if (hierarchy.hasSubgraph(n))
		{
			System.out.println("FolderNode");
		}
		else if (hierarchy.isGrouped(n))
		{
			System.out.println("GroupNode");
		}
		else if (hierarchy.isNormalNode(n))
		{
			System.out.println("NormalNode");
		}
	}
	
	void placeNode(Graph2D gv, graph.view.hierarchy.HierarchyManager hierarchy, Node n, int newX, int newY)
	{
		
		// A grouped node is moved by translating its contents: the delta between the requested and
		// current centre, truncated to int, is applied to its descendants. Example: centre (100,
		// 50) sent to (160, 50) moves every non-group descendant by (60, 0). Other nodes are
		// centred directly.
		if (hierarchy.isGrouped(n))
		{
			placeGroupChildren(gv, hierarchy, n, newX-(int)gv.getCenterX(n), newY-(int)gv.getCenterY(n));
		}
		else
		{
			gv.setCenterAt(n, newX, newY);
		}
	}
	
	void placeGroupChildren(Graph2D gv, graph.view.hierarchy.HierarchyManager hierarchy, Node n, int dX, int dY)
	{
		// Nested groups are recursed into rather than moved, so moveBy is applied only to
		// non-grouped descendants.
		for(y.slotmap.NodeCursor nc = hierarchy.getChildNodes(n);nc.ok(); nc.next())
		{
			Node child = nc.node();
			
			if (hierarchy.isGrouped(child))
				placeGroupChildren(gv, hierarchy,  child, dX, dY);
			else
				gv.moveBy(child, dX, dY);
		}
		
	}
	
	/**
	 * Adds (shiftX, shiftY) to the current source-port offset of each outgoing edge of sourceNode,
	 * so repeated calls accumulate.
	 */
	void shiftSourcePorts(Graph2D gv, Node sourceNode, double shiftX, double shiftY)
	{
		for (EdgeCursor ec = sourceNode.outEdges(); ec.ok(); ec.next())
		{
			System.out.println("GetSourcePort");
			Edge e = ec.edge();
			EdgeRealizer er = gv.getRealizer(e);
			Port p = er.getSourcePort();
			
			double Px = p.getOffsetX();
			double Py = p.getOffsetY();
			p.setOffsetX(Px+shiftX);			
			p.setOffsetY(Py+shiftY);
		}
	}
}
