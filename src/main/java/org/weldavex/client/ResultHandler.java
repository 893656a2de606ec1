/*
 * Shows a summary of a finished search: the elapsed time, direct and participant match counts for
 * diagrams and events, and direct counts for materials and edges. Each List button fetches details
 * for its category from the server, opens a listing dialog and hides this one. Back records
 * ACTION_BACK, closes and starts the keyword search again; End records ACTION_END and closes.
 * Button enablement is recomputed every time visibility changes.
 */
package org.weldavex.client;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class ResultHandler extends BaseDialog
{
	/**
	 * The six lists come from the results map given to the constructor and are passed on unchanged
	 * to the listing dialog.
	 */
	private ArrayList diagrams;
	private ArrayList partiDiagrams;
	private ArrayList events;
	private ArrayList partiEvents;
	private ArrayList materials;
	private ArrayList edges;
	/**
	 * Shown in the elapsed-time panel through InohUtil.makeTimeString.
	 */
	private long elapsedTime;

	private JButton listDiagramsButton;
	private JButton listEventsButton;
	private JButton listMaterialsButton;
	private JButton listEdgesButton;
	private JButton backButton;
	private JButton endButton;

	// dlgResult value
	public static final int ACTION_END = 1;
	public static final int ACTION_BACK = 2;
	/**
	 * The LIST values pick the category in openListing and are also passed to fetchResultLists and
	 * ResultDialog; any value other than the first three is handled as edges.
	 */
	public static final int LIST_DIAGRAMS = 3;
	public static final int LIST_EVENTS = 4;
	public static final int LIST_MATERIALS = 5;
	public static final int LIST_EDGES = 6;

	// Constructor for Frame parent
	public ResultHandler(Frame parent, HashMap results, long elapsedTime)
	{
		super(parent);
		// These keys are the same ones openListing writes back. buildLayout calls size() on all
		// six lists, so each key needs a list by the time the dialog is built.
		diagrams = (ArrayList) results.get("diagram");
		partiDiagrams = (ArrayList) results.get("partiDiagram");
		events = (ArrayList) results.get("event");
		partiEvents = (ArrayList) results.get("partiEvent");
		materials = (ArrayList) results.get("material");
		edges = (ArrayList) results.get("edge");
		this.elapsedTime = elapsedTime;
		// Layout reads the lists and elapsed time, so they are assigned first; pack then sizes the
		// window from the content panel's preferred 330 by 300.
		buildLayout(parent);
		pack();
	}

	// Constructor for Dialog parent
	public ResultHandler(Dialog parent, HashMap results, long elapsedTime)
	{
		// Same steps as the Frame constructor; only the owner type differs.
		super(parent);
		diagrams = (ArrayList) results.get("diagram");
		partiDiagrams = (ArrayList) results.get("partiDiagram");
		events = (ArrayList) results.get("event");
		partiEvents = (ArrayList) results.get("partiEvent");
		materials = (ArrayList) results.get("material");
		edges = (ArrayList) results.get("edge");
		this.elapsedTime = elapsedTime;
		buildLayout(parent);
		pack();
	}

	private void buildLayout(Window parent)
	{
		setTitle("Search result summary");
		// One lowered etched border instance is shared by all five titled panel borders.
		Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

		// Elapsed time
		JPanel panelElapsedTime = new JPanel();
		panelElapsedTime.setBorder(BorderFactory.createTitledBorder(border, "Elapsed time"));
		JLabel labelElapsedTime = new JLabel(InohUtil.makeTimeString(elapsedTime));

		// Hit Diagram panel
		JPanel panelDiagram = new JPanel();
		panelDiagram.setBorder(BorderFactory.createTitledBorder(border, "Hit Diagrams"));
		JLabel labelName = new JLabel("Direct match");
		// Counts are shown as plain text, e.g. a list of 7 diagrams shows "7".
		JLabel labelValue = new JLabel(new Long(diagrams.size()).toString());
		JLabel labelPartiName = new JLabel("Participant match");
		JLabel labelPartiValue = new JLabel(new Long(partiDiagrams.size()).toString());
		listDiagramsButton = new JButton("List");
		// The List buttons use L, I, S and T, so no mnemonic clashes with Back (B) or End (E).
		listDiagramsButton.setMnemonic('L');
		// Each anonymous listener only forwards to a private handler, keeping every action in one
		// named method.
		listDiagramsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				onListDiagrams(evt);
			}
		});

		// Hit Events panel
		JPanel panelEvent = new JPanel();
		panelEvent.setBorder(BorderFactory.createTitledBorder(border, "Hit Events"));
		JLabel labelEventName = new JLabel("Direct match");
		JLabel labelEventValue = new JLabel(new Long(events.size()).toString());
		JLabel labelPartiEventName = new JLabel("Participant match");
		JLabel labelPartiEventValue = new JLabel(new Long(partiEvents.size()).toString());
		listEventsButton = new JButton("List");
		listEventsButton.setMnemonic('I');
		listEventsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				onListEvents(evt);
			}
		});

		// Hit Materials panel
		JPanel panelMaterial = new JPanel();
		panelMaterial.setBorder(BorderFactory.createTitledBorder(border, "Hit Materials"));
		JLabel labelMaterialName = new JLabel("Direct match");
		JLabel labelMaterialValue = new JLabel(new Long(materials.size()).toString());
		listMaterialsButton = new JButton("List");
		listMaterialsButton.setMnemonic('S');
		listMaterialsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				onListMaterials(evt);
			}
		});

		// Hit Edges panel
		JPanel panelEdge = new JPanel();
		panelEdge.setBorder(BorderFactory.createTitledBorder(border, "Hit Edges"));
		JLabel labelEdgeName = new JLabel("Direct match");
		JLabel labelEdgeValue = new JLabel(new Long(edges.size()).toString());
		listEdgesButton = new JButton("List");
		listEdgesButton.setMnemonic('T');
		listEdgesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				onListEdges(evt);
			}
		});

		// Buttons for return of modal
		backButton = new JButton("Back");
		backButton.setMnemonic('B');
		endButton = new JButton("End");
		endButton.setMnemonic('E');
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				onBack(evt);
			}
		});

		endButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				onEnd(evt);
			}
		});
		// Enter triggers Back, the same action as clicking the Back button.
		getRootPane().setDefaultButton(backButton);

		// Child bounds are relative to their own panel, which is why labels in different panels
		// share positions such as x 10, y 13.
		labelElapsedTime.setBounds(new Rectangle(10, 13, 80, 20));
		labelName.setBounds(new Rectangle(10, 13, 120, 20));
		labelValue.setBounds(new Rectangle(135, 13, 60, 20));
		listDiagramsButton.setBounds(new Rectangle(200, 13, 80, 20));
		labelPartiName.setBounds(new Rectangle(10, 33, 120, 20));
		labelPartiValue.setBounds(new Rectangle(135, 33, 60, 20));
		labelEventName.setBounds(new Rectangle(10, 13, 120, 20));
		labelEventValue.setBounds(new Rectangle(135, 13, 60, 20));
		listEventsButton.setBounds(new Rectangle(200, 13, 80, 20));
		labelPartiEventName.setBounds(new Rectangle(10, 33, 120, 20));
		labelPartiEventValue.setBounds(new Rectangle(135, 33, 60, 20));
		labelMaterialName.setBounds(new Rectangle(10, 13, 120, 20));
		labelMaterialValue.setBounds(new Rectangle(135, 13, 60, 20));
		listMaterialsButton.setBounds(new Rectangle(200, 13, 80, 20));
		labelEdgeName.setBounds(new Rectangle(10, 13, 120, 20));
		labelEdgeValue.setBounds(new Rectangle(135, 13, 60, 20));
		listEdgesButton.setBounds(new Rectangle(200, 13, 80, 20));

		// Panels stack vertically: elapsed time 13 to 48, diagrams 48 to 110, events 110 to 172,
		// materials 172 to 212, edges 212 to 252, then the two buttons at 262, inside a panel 300
		// pixels tall.
		panelElapsedTime.setBounds(new Rectangle(10, 13, 100, 35));
		panelDiagram.setBounds(new Rectangle(10, 48, 300, 62));
		panelEvent.setBounds(new Rectangle(10, 110, 300, 62));
		panelMaterial.setBounds(new Rectangle(10, 172, 300, 40));
		panelEdge.setBounds(new Rectangle(10, 212, 300, 40));
		backButton.setBounds(new Rectangle(70, 262, 80, 20));
		endButton.setBounds(new Rectangle(155, 262, 80, 20));

		// With a null layout the bounds set above decide placement; a component added without
		// bounds keeps zero size and does not show.
		panelElapsedTime.setLayout(null);
		panelElapsedTime.add(labelElapsedTime, null);
		panelDiagram.setLayout(null);
		panelDiagram.add(labelName);
		panelDiagram.add(labelValue);
		panelDiagram.add(labelPartiName);
		panelDiagram.add(labelPartiValue);
		panelDiagram.add(listDiagramsButton);

		panelEvent.setLayout(null);
		panelEvent.add(labelEventName);
		panelEvent.add(labelEventValue);
		panelEvent.add(labelPartiEventName);
		panelEvent.add(labelPartiEventValue);
		panelEvent.add(listEventsButton);

		panelMaterial.setLayout(null);
		panelMaterial.add(labelMaterialName);
		panelMaterial.add(labelMaterialValue);
		panelMaterial.add(listMaterialsButton);

		panelEdge.setLayout(null);
		panelEdge.add(labelEdgeName);
		panelEdge.add(labelEdgeValue);
		panelEdge.add(listEdgesButton);

		// The top-level panel also uses absolute placement, so its preferred size is set
		// explicitly for pack to use.
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setLayout(null);
		panel.add(panelElapsedTime, null);
		panel.add(panelDiagram, null);
		panel.add(panelEvent, null);
		panel.add(panelMaterial, null);
		panel.add(panelEdge, null);
		panel.add(backButton, null);
		panel.add(endButton, null);
		panel.setPreferredSize(new Dimension(330, 300));
		getContentPane().add(panel);
		setSize(new Dimension(330, 300));
		centerOver(parent);
		bindEscapeKey(backButton, true);
	}

	/**
	 * A List button is enabled when any of its category's lists is non-null and non-empty; e.g. 0
	 * direct and 3 participant diagrams still enable the diagram listing.
	 */
	private void updateButtonStates()
	{
		boolean enabled = (diagrams != null && diagrams.size() > 0 ||
						   partiDiagrams != null && partiDiagrams.size() > 0);
		listDiagramsButton.setEnabled(enabled);

		enabled = (events != null && events.size() > 0 ||
				   partiEvents != null && partiEvents.size() > 0);
		listEventsButton.setEnabled(enabled);

		enabled = (materials != null && materials.size() > 0);
		listMaterialsButton.setEnabled(enabled);

		enabled = (edges != null && edges.size() > 0);
		listEdgesButton.setEnabled(enabled);
	}

	/**
	 * Button states are refreshed before every show or hide, including the hide done by each List
	 * handler.
	 */
	public void setVisible(boolean vis)
	{
		updateButtonStates();
		super.setVisible(vis);
	}

	// Open listing dialog
	private void openListing(int type)
	{
		// Only the chosen category's lists go into the map, under the same keys the constructor
		// read.
		HashMap hash = new HashMap();

		if (type == LIST_DIAGRAMS) {
			hash.put("diagram", diagrams);
			hash.put("partiDiagram", partiDiagrams);
		} else if (type == LIST_EVENTS) {
			hash.put("event", events);
			hash.put("partiEvent", partiEvents);
		} else if (type == LIST_MATERIALS) {
			hash.put("material", materials);
		} else {
			hash.put("edge", edges);
		}

		// Three empty maps are passed to fetchResultLists and then handed to ResultDialog together
		// with the category map.
		HashMap creatorsHash = new HashMap();
		HashMap editorsHash = new HashMap();
		HashMap copyrightersHash = new HashMap();

		// If the fetch reports failure, an error is shown and no listing dialog opens.
		if (!ServerQueries.fetchResultLists(hash, creatorsHash, editorsHash, copyrightersHash, type)) {
			InohUtil.errorMessage("Can't get listing information.");

			return;
		}

		// The listing dialog is owned by the main frame rather than this dialog, and receives this
		// handler as its last argument.
		ResultDialog dlg = new ResultDialog(InohApp.getApp().getMainFrame(), hash, creatorsHash, editorsHash, copyrightersHash, type, this);
		dlg.setVisible(true);
	}

	private void onListDiagrams(ActionEvent evt)
	{
		// The summary is hidden after openListing returns, whether or not the listing opened.
		openListing(LIST_DIAGRAMS);
		setVisible(false);
	}

	private void onListEvents(ActionEvent evt)
	{
		openListing(LIST_EVENTS);
		setVisible(false);
	}

	private void onListMaterials(ActionEvent evt)
	{
		openListing(LIST_MATERIALS);
		setVisible(false);
	}

	private void onListEdges(ActionEvent evt)
	{
		openListing(LIST_EDGES);
		setVisible(false);
	}

	private void onBack(ActionEvent evt)
	{
		result = ACTION_BACK;
		closeDialog();

		// The keyword search action runs only after this dialog is closed, so the summary is gone
		// before a new search starts.
		InohApp.getApp().getMainFrame().m_actSearchKeyword.perform();
	}

	private void onEnd(ActionEvent evt)
	{
		// End only records its result and closes; unlike Back it starts nothing else.
		result = ACTION_END;
		closeDialog();
	}
}
