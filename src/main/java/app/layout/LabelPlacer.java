package app.layout;

import y.slotmap.CandidateList;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;

/**
 * Interface implemented by objects that compute the proper placement for a label
 */
public interface LabelPlacer {
  /**Creates and returns a state object to start the layout of one or several labels.
   * @return a state object to start the layout of one or several labels
   */
  public Object createInitialState();

  /**
   * Returns the position of a label for the given placement state.
   * @param labelBox   the geometry of the label
   * @param source     the geometry of the node the label belongs to
   * @param candidate  the placement state
   *
   * @return that position where the top-left corner (x,y) of the label is to be placed.
   */
  public Point2 placeLabel(NodeBox labelBox, NodeGeometry source,
		  Object candidate);

  /**
	 * Builds a {@link CandidateList} of possible label positions around
	 * the given node.
	 *
	 * @param owner    the label
	 * @param source   the geometry of the node
	 */
  public CandidateList buildCandidates(NodeLabelLayout owner, NodeGeometry source);

  /**
   * Finds a placement state for the given label at the given node.
   * @param label the label geometry
   * @param node  the geometry of the node
   *
   * @return the placement state
   */
  public Object layoutLabel(LabelInfo label, NodeGeometry node);
}
