/*
 * Undo unit for property edits that holds a graph and three lists for the property frame to
 * restore from. undo first snapshots the current state through createEdit, then restores this
 * unit. redo restores that snapshot, so it has an effect only after undo has run at least once.
 */
package org.weldavex.client.action;

import java.util.ArrayList;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.PropertyFrame;

/**
 * プロパティ編集Undoクラス。
 * 
 */

public class PropertyEditUndo implements y.slotmap.Action
{
	private graph.view.Graph2D view;
	private ArrayList nodes;
	private ArrayList edges;
	private ArrayList labels;
	// undo時に保存した状態
	private PropertyEditUndo propertyState;

	/**
	 * コンストラクタ。
	 * @param view1	グラフ
	 * @param list1	ノードリスト
	 * @param list2	エッジリスト
	 * @param list3	ラベルリスト
	 */
	public PropertyEditUndo(graph.view.Graph2D view1, ArrayList list1, ArrayList list2, ArrayList list3)
	{
		view = view1;
		nodes = list1;
		edges = list2;
		labels = list3;
	}

	public graph.view.Graph2D getGraph()
	{
		return view;
	}

	/**
	 * getObjects, getBasicAttrs and getExtendedAttrs return the same lists as getNodes, getEdges
	 * and getLabels.
	 */
	public ArrayList getObjects()
	{
		return nodes;
	}

	public ArrayList getBasicAttrs()
	{
		return edges;
	}

	public ArrayList getExtendedAttrs()
	{
		return labels;
	}

	/**
	 * 何もしない。
	 */
	public void execute()
	{
	}

	/**
	 * Redo操作を行う。
	 */
	public void redo()
	{
		if (propertyState != null) {
			InohApp.getApp().getMainFrame().getPropertyFrame().restoreSnapshot(propertyState);
		}
	}

	/**
	 * Undo操作を行う。
	 */
	public void undo()
	{
		InohFrame frame = InohApp.getApp().getMainFrame();
		PropertyFrame propFrame = frame.getPropertyFrame();
		// The snapshot uses the main frame's current graph with the stored node list, not the
		// stored view. It is taken before restoring, so redo can go back to it.
		propertyState = propFrame.createEdit(frame.getGraph2D(), nodes);
		propFrame.restoreSnapshot(this);
	}

	/**
	 * Viewを返す。
	 * @return	view
	 */
	public graph.view.Graph2D getView()
	{
		return view;
	}

	/**
	 * Nodesを返す。
	 * @return	nodes
	 */
	public ArrayList getNodes()
	{
		return nodes;
	}

	/**
	 * Edgesを返す。
	 * @return	edges
	 */
	public ArrayList getEdges()
	{
		return edges;
	}

	/**
	 * Labelsを返す。
	 * @return	labels
	 */
	public ArrayList getLabels()
	{
		return labels;
	}
}
