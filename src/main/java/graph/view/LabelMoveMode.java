/*
 * Lets the user drag a node or edge label and then snaps it to the nearest of its label model's
 * candidate positions. onPress hit-tests a label, saves its model kind and label model, builds the
 * candidates, selects the owner, switches the label to model 4 and adds one ghost outline per
 * candidate to the view. onLeftDrag shifts the label by each mouse step. onLeftRelease removes the
 * ghosts, snaps the label and restores its saved model, then refreshes the view and calls finish.
 */
package graph.view;

import app.graph.util.Log;
import app.layout.BendBase;
import app.layout.LabelModel;
import app.layout.LabelPlacer;
import app.path.Point2;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.Node;

public class LabelMoveMode extends InteractiveMouseHandler
{
	/**
	 * Press position; release passes the total offset from here to updateBounds.
	 */
	double pressX3;
	double pressY3;

	/**
	 * Position of the previous drag event; each drag moves the label only by the change since
	 * then.
	 */
	double lastX3;
	double lastY3;

	/**
	 * Label being moved; drag and release act on it only while active is true.
	 */
	AbstractLabel target;
	boolean active;
	/**
	 * Model kind the label had before the press switched it to 4; restored when snapping.
	 */
	private byte targetKind;
	private boolean enabled = true;
	private LabelPlacer labelPolicy;
	private LabelModel labelPainter;

	/**
	 * Candidate placements; null when the press hit no label, the edge label had no owner, or the
	 * saved kind was 4.
	 */
	private CandidateList hitLabels;
	/**
	 * Ghost painters added to the view, kept so release can remove exactly these.
	 */
	private CandidateList ghostLabels;

	public LabelMoveMode(ViewContext context)
	{
		super(context);
	}

	public LabelMoveMode()
	{
		super();
	}

	/**
	 * Clearing active makes later drags and the release skip their work; release still calls
	 * finish.
	 */
	public void deactivate()
	{
		active = false;
	}

	public void onPress(double x, double y)
	{
		lastX3 = x;
		pressX3 = x;

		lastY3 = y;
		pressY3 = y;

		Graph2D graphView = getModel();
		// Reset on every press so a press that misses every label keeps no candidates or ghosts
		// from earlier.
		hitLabels = null;
		ghostLabels = null;

		HitInfo info = hitTest(x, y);

		// move a node label
		if (info.firstNodeLabel() != null)
		{
			Label label = info.firstNodeLabel();
			Node node = label.getNode();

			// Read before setModel((byte) 4) below, since release needs the earlier kind.
			targetKind = label.getModel();
			labelPolicy = label.getLabelModel();
			hitLabels = labelPolicy.buildCandidates(label, graphView.getRealizer(node));

			graphView.setSelected(node, true);

			label.setModel((byte) 4);
			active = true;
			target = label;
		}

		// move an edge label
		else if (info.firstEdgeLabel() != null)
		{
			EdgeLabel elabel = info.firstEdgeLabel();

			// Without an owner no candidates are built, so the label can still be dragged but is
			// not snapped.
			if (elabel.getOwner() != null)
			{
				targetKind = elabel.getModel();
				Edge edge = elabel.getEdge();

				labelPainter = elabel.getLabelModel();
				hitLabels = labelPainter.createPlacements(elabel,
					graphView.getRealizer(edge),
					graphView.getRealizer(edge.source()),
					graphView.getRealizer(edge.target()));

				elabel.getOwner().setSelected(true);
			}
			else
			{
				Log.error("elabel.getOwner == null");
			}

			elabel.setModel((byte) 4);
			target = elabel;
			active = true;
		}

		// A label already of kind 4 gets no candidates, so it stays wherever it is dropped.
		if (targetKind == 4 ||
			targetKind == 4)
		{
			hitLabels = null;
		}

		if ((hitLabels != null) && enabled)
		{
			ghostLabels = new CandidateList();

			for (BendCursor cursor = hitLabels.cursor(); cursor.ok(); cursor.next())
			{
				GhostPainter ghost = new GhostPainter((BendBase) cursor.current());
				ghostLabels.add(ghost);
				view.addDrawable(ghost);
			}
		}

		view.repaint();
		view.setPaintMode(1);
		view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	public void onLeftRelease(double x, double y)
	{
		if (active)
		{
			if (ghostLabels != null)
			{
				for (BendCursor cursor = ghostLabels.cursor(); cursor.ok(); cursor.next())
				{
					view.removeDrawable((CandidateSet) cursor.current());
				}
			}

			if (hitLabels != null)
			{
				// Nearest candidate by centre distance; with a strict less-than, a tie keeps the
				// earlier candidate.
				Point2 s1 = target.getLocation();
				// Centre of the dragged label: getLocation plus half the width and height. For
				// example, (10, 20) with a 30 x 8 label gives (25, 24).
				Point2 s2 = new Point2(s1.getXCoord() + (target.getWidth() / 2.0),
					s1.getYCoord() + (target.getHeight() / 2.0));

				double minDistance = Double.MAX_VALUE;
				BendBase nearest = null;

				for (BendCursor cursor = hitLabels.cursor(); cursor.ok(); cursor.next())
				{
					BendBase candidate = (BendBase) cursor.current();
					double dist = Point2.distance(s2,
						new Point2(candidate.getX() + (candidate.getWidth() / 2.0),
							candidate.getY() + (candidate.getHeight() / 2.0)));

					if (dist < minDistance)
					{
						minDistance = dist;
						nearest = candidate;
					}
				}

				if (nearest != null)
				{
					// The saved kind and label model are put back before setValue applies the
					// chosen candidate's parameter.
					target.setModel(targetKind);

					if (target instanceof Label)
					{
						((Label) target).setLabelModel(labelPolicy);
					}
					else
					{
						((EdgeLabel) target).setLabelModel(labelPainter);
					}

					target.setValue(nearest.getParameter());
				}
			}

			view.updateView();
			view.setPaintMode(0);
			// Offset is release minus press, for example (50, 40) to (62, 35) gives (12, -5); the
			// hook is empty here.
			updateBounds(x - pressX3, y - pressY3, x, y);
			getModel().updateViews();
		}

		finish();
	}

	public void onLeftDrag(double x, double y)
	{
		if (active)
		{
			// For example, last (10, 10) and now (13, 8) move the label by (3, -2).
			double dx = x - lastX3;
			double dy = y - lastY3;
			lastX3 = x;
			lastY3 = y;

			double ox = target.getX();
			double oy = target.getY();
			target.setLocation(ox + dx, oy + dy);

			view.repaint();
		}
	}

	protected void updateBounds(double x, double y, double x3, double y3)
	{
	}

	/**
	 * Outline of one candidate, read from the candidate's bounds on each paint.
	 */
	class GhostPainter implements CandidateSet
	{

		private Rectangle bounds = new Rectangle();
		private BendBase label;

		GhostPainter(BendBase label)
		{
			this.label = label;
		}

		public void paint(Graphics2D g)
		{
			bounds.setRect(label.getX(), label.getY(), label.getWidth(), label.getHeight());
			g.setColor(Color.black);
			g.draw(bounds);
		}

		/**
		 * Ignores moves, so ghosts stay on their candidate positions.
		 */
		public void move(double dx, double dy)
		{
		}

		/**
		 * Rectangle as of the last paint; empty before the first.
		 */
		public Rectangle getBounds2()
		{
			return bounds;
		}
	}
}
