/*
 * Shows the events a pathway query retrieved, with one scrollable tab per search category and
 * absolute positioning throughout. Each event row pairs the event with its diagram, and each has a
 * Detail button and a checkbox whose action command is the object's id. Two maps remember which
 * section key each checkbox was made under. When pasting, collect walks the checked boxes through
 * a Collector twice: once for an ordered id set and once for a relation map. Both go to the loader
 * together with the stored query name and options.
 */
package org.weldavex.client;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class RetrievedObjectsDialog extends ResultDialogBase {

	/**
	 * Used for the title and passed unchanged to the loader on paste.
	 */
	private String queryName;
	/**
	 * Selects which category tabs are built; ALL builds all six.
	 */
	private Const.PathwayType searchType;
	/**
	 * Passed through to the loader as is; this class never reads it.
	 */
	private HashMap options;

	/**
	 * Event checkbox to section key; the curated pass of collect reads it to pair each event id
	 * with its section.
	 */
	private HashMap boxValues = new HashMap();
	/**
	 * Diagram checkbox to section key; the inferred pass of collect uses it to build the relation
	 * lookup key.
	 */
	private HashMap inferredBoxValues = new HashMap();

	/**
	 * Fields are assigned before buildDialog so building already sees the query name and search
	 * type; pack then sizes the window from the preferred sizes the null layouts set by hand.
	 */
	public RetrievedObjectsDialog(Frame owner, String queryName, Const.PathwayType searchType, HashMap dictionaryMap, 
		HashMap mapCurated, HashMap mapInferred, HashMap options) {

		super(owner, dictionaryMap, mapCurated, mapInferred, null);

		this.queryName = queryName;
		this.searchType = searchType;
		this.options = options;

		buildDialog(owner, false);
		pack();
	}

	/**
	 * Same as the Frame constructor, but owned by a dialog.
	 */
	public RetrievedObjectsDialog(Dialog owner, String queryName, Const.PathwayType searchType, HashMap dictionaryMap,
		HashMap mapCurated, HashMap mapInferred, HashMap options) {

		super(owner, dictionaryMap, mapCurated, mapInferred, null);

		this.queryName = queryName;
		this.searchType = searchType;
		this.options = options;

		buildDialog(owner, false);
		pack();
	}

	protected String createTitle() {
		return "Retrieved objects (" + queryName + ")";
	}

	protected void addTabs(JTabbedPane tabbedPane) {

		populateTabs(tabbedPane);

		tabbedPane.setSelectedIndex(tabIndex(searchType));
	}

	private int tabIndex(Const.PathwayType type) {

		int index = 0;

		return index;
	}

	private void populateTabs(JTabbedPane tabbedPane) {

		addEventTabs(tabbedPane);
	}

	/**
	 * Each category adds its tab when searchType equals it or is ALL; the keys passed to
	 * addSection are the nodeInfo entries that hold that section's event ids.
	 */
	private void addEventTabs(JTabbedPane tabbedPane) {

		if (searchType == Const.PathwayType.ALL || searchType == Const.PathwayType.PREV) {
			JScrollPane scrPane = new JScrollPane();
			JPanel panel = new JPanel();
			String key = "prevCurated";
			String key2 = "prevInferred";
			addSection(panel, key, "Previous events(Curated)", key2, "Previous events(Inferred)");

			scrPane.setViewportView(panel);
			tabbedPane.addTab("Previous events", scrPane);
		}

		if (searchType == Const.PathwayType.ALL || searchType == Const.PathwayType.FOLLOW) {
			JScrollPane scrPane = new JScrollPane();
			JPanel panel = new JPanel();
			String key = "followCurated";
			String key2 = "followInfereed";
			addSection(panel, key, "Following events(Curated)", key2, "Following events(Inferred)");

			scrPane.setViewportView(panel);
			tabbedPane.addTab("Following events", scrPane);
		}

		if (searchType == Const.PathwayType.ALL || searchType == Const.PathwayType.CONTROL) {
			JScrollPane scrPane = new JScrollPane();
			JPanel panel = new JPanel();
			String key = "controller";
			String key2 = "controlled";
			addSection(panel, key, "Controller events", key2, "Controlled events");

			scrPane.setViewportView(panel);
			tabbedPane.addTab("Control events", scrPane);
		}

		if (searchType == Const.PathwayType.ALL || searchType == Const.PathwayType.SUPER_SUB) {
			JScrollPane scrPane = new JScrollPane();
			JPanel panel = new JPanel();
			String key = "super";
			String key2 = "sub";
			addSection(panel, key, "Super events", key2, "Sub events");

			scrPane.setViewportView(panel);
			tabbedPane.addTab("Super/Sub events", scrPane);
		}

		if (searchType == Const.PathwayType.ALL || searchType == Const.PathwayType.HOMO) {
			JScrollPane scrPane = new JScrollPane();
			JPanel panel = new JPanel();
			String key = "homo";
			// Homologous and molecular tabs have a single section, so key2 is null and addSection
			// stops after the first block.
			addSection(panel, key, "Homologous events", null, null);

			scrPane.setViewportView(panel);
			tabbedPane.addTab("Homologous events", scrPane);
		}

		if (searchType == Const.PathwayType.ALL || searchType == Const.PathwayType.MOL) {
			JScrollPane scrPane = new JScrollPane();
			JPanel panel = new JPanel();
			String key = "mol";
			addSection(panel, key, "Molecular variation", null, null);

			scrPane.setViewportView(panel);
			tabbedPane.addTab("Molecular variation", scrPane);
		}
	}

	/**
	 * The second section is placed below the first using the preferred height addEventRows left on
	 * the panel; with three 50-pixel rows the height is 30+150=180, so the second header sits at
	 * y=180 and its rows start at 30+180=210.
	 */
	private void addSection(JPanel panel, String key, String headerString, String key2, String headerString2) {

		panel.setLayout(null);

		JLabel header = new JLabel(headerString);
		header.setSize(new Dimension(610, 30));
		header.setBounds(10, 0, 610, 30);
		panel.add(header, null);

		int startX = 10;
		int startY = 30;
		int width = 610;
		addEventRows(panel, key, startX, startY, width);

		if (key2 == null) return;

		Dimension panelSize = panel.getPreferredSize();
		header = new JLabel(headerString2);
		header.setSize(new Dimension(610, 30));
		header.setBounds(10, panelSize.height, 610, 30);
		panel.add(header, null);

		addEventRows(panel, key2, startX, startY + panelSize.height, width);
	}

	private void addEventRows(JPanel panel, String key, int startX, int startY, int width) {

		int startXTmp = startX;
		int startYTmp = startY;
		// The preferred size is set before the null check, so a section with no events still
		// reserves its 30-pixel header height.
		panel.setPreferredSize(new Dimension(width, startYTmp));

		ArrayList eventList = (ArrayList) nodeInfo.get(key);
		if (eventList == null) return;

		// For each event id, the name comes from edgeInfo, the parent diagram id from sourceIndex,
		// and the diagram name from edgeInfo again; the section key, diagram id and event id go to
		// registerRelation.
		for (int i = 0; i < eventList.size(); ++i) {
			String pId = (String) eventList.get(i);
			String pName = (String) edgeInfo.get(pId);
			String ppId = (String) sourceIndex.get(pId);
			String ppName = (String) edgeInfo.get(ppId);
			registerRelation(key, ppId, pId);

			JPanel row = new JPanel();
			addEventRow(row, pId, ppId, pName, ppName, key);
			panel.add(row, null);

			// getSize works only because addEventRow sets the size explicitly to 640x50; with a
			// null layout nothing else would, and each row i lands at startY + i*50.
			Dimension rowSize = row.getSize();
			row.setBounds(startXTmp, startYTmp + i * rowSize.height, rowSize.width, rowSize.height);
			panel.setPreferredSize(new Dimension(rowSize.width, startYTmp + (i + 1) * rowSize.height));
		}
	}

	private void addEventRow(JPanel panel, String pId, String ppId, String pName, String ppName, String key) {

		// Two lines share one column grid: the event on y=5 and its diagram on y=24, each with
		// label, text, Detail button and checkbox.
		panel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        JLabel pLabel = new JLabel("Event:");
        JTextField pTextField = new JTextField(pName);
        pTextField.setEditable(true);
        pTextField.setCaretPosition(0);
        pTextField.setToolTipText(pName);
        JLabel ppLabel = new JLabel("Diagram:");
        JTextField ppTextField = new JTextField(ppName);
        ppTextField.setEditable(true);
        ppTextField.setCaretPosition(0);
        ppTextField.setToolTipText(ppName);
        JButton pButton = new JButton("Detail");
        JButton ppButton = new JButton("Detail");

        // Ids travel as action commands, so the Detail handler and collect can read the object id
        // straight from the event source.
        pButton.setActionCommand(pId);
        ppButton.setActionCommand(ppId);
        pButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				onDetailsAction(ae, false);
			}

		});
        ppButton.addActionListener(new ActionListener() {

        	public void actionPerformed(ActionEvent ae) {

        		onDetailsAction(ae, false);
			}

		});

        JCheckBox pTempBox = new JCheckBox();
        JCheckBox ppTempBox = new JCheckBox();
        boxValues.put(pTempBox, key);
        inferredBoxValues.put(ppTempBox, key);

        pTempBox.setActionCommand(pId);
        ppTempBox.setActionCommand(ppId);
        // The event box updates the curated selection sets (selectedNodes, commandCheckBoxes); the
        // diagram box below updates the inferred ones (selectedObjects, mappedCheckBoxes) that
        // collect iterates.
        pTempBox.addActionListener(new ActionListener() {

        	public void actionPerformed(ActionEvent ae) {

				updateSelection(ae, selectedNodes, commandCheckBoxes);
			}

		});
        ppTempBox.addActionListener(new ActionListener() {

        	public void actionPerformed(ActionEvent ae) {

				updateSelection(ae, selectedObjects, mappedCheckBoxes);
			}

		});

        // Links the diagram checkbox to this row's event id.
        registerCheckBox(ppTempBox, pId);

        pLabel.setBounds(new Rectangle(10, 5, 60, 17));
        pTextField.setBounds(new Rectangle(72, 5, 435, 17));
        pButton.setBounds(new Rectangle(509, 5, 78, 17));
        pTempBox.setBounds(new Rectangle(589, 5, 30, 17));
        ppLabel.setBounds(new Rectangle(10, 24, 60, 17));
        ppTextField.setBounds(new Rectangle(72, 24, 435, 17));
        ppButton.setBounds(new Rectangle(509, 24, 78, 17));
        ppTempBox.setBounds(new Rectangle(589, 24, 30, 17));

        panel.setLayout(null);
        panel.add(pLabel, null);
        panel.add(pTextField, null);
        panel.add(ppLabel, null);
        panel.add(ppTextField, null);
        panel.add(pButton, null);
        panel.add(ppButton, null);
        panel.add(pTempBox, null);
        panel.add(ppTempBox, null);

        // The explicit size is the only sizing a row gets under a null layout; addEventRows reads
        // it back to stack rows.
        panel.setSize(new Dimension(640, 50));
	}

	/**
	 * Passes the checked inferred and curated objects to the given
	 * collector and returns its result.
	 */

	private Object collect(Collector collector) {

		// Inferred pass: the diagram id and section key form a lookup such as "P1:prevInferred"
		// into typedRelationMap, and every id stored there is visited; boxes with no entry are
		// skipped.
		for (Iterator i = mappedCheckBoxes.iterator(); i.hasNext();) {
			JCheckBox checkBox = (JCheckBox) i.next();
			String key = checkBox.getActionCommand();
			String key2 = (String) inferredBoxValues.get(checkBox);
			HashSet inferredChecked = (HashSet) typedRelationMap.get(key + ":" + key2);
			if (inferredChecked == null) continue;

			for (Iterator e = inferredChecked.iterator(); e.hasNext();) {
				String inferredKey = (String) e.next();
				collector.visitInferred(inferredKey, key2);
			}
		}

		// Curated pass: each event box contributes its own id with the section key it was created
		// under.
		for (Iterator i = commandCheckBoxes.iterator(); i.hasNext();) {
			JCheckBox checkBox = (JCheckBox) i.next();
			String key = checkBox.getActionCommand();
			String key2 = (String) boxValues.get(checkBox);
			collector.visitCurated(key, key2);
		}

		// Inferred ids are visited before curated ones, so in the name set an id appearing in both
		// keeps its inferred position.
		return collector.result();
	}

	/**
	 * Returns a HashMap built from the checked objects.
	 */

	private HashMap collectMap() {

		// Each call uses a fresh collector and walks the checkbox sets again.
		return (HashMap) collect(new MapCollector());
	}

	/**
	 * Returns a LinkedHashSet of the ids of the checked objects.
	 */

	private LinkedHashSet collectNames() {

		return (LinkedHashSet) collect(new NameSetCollector()); 
	}

	/**
	 * Executes the search saved in this dialog.
	 */

	protected void performPaste(HintGraphLoader loader, int depth, LinkedHashSet retrievedObjects,
			boolean isCurated, LinkedHashSet expandedObjects) {

		// Arguments are evaluated left to right, so the name set is collected before the map; both
		// read the same checkbox state.
		loader.loadAndBuild(depth, retrievedObjects, queryName, collectNames(), options, collectMap(), 
			isCurated, expandedObjects);
	}

	/**
	 * Implemented by helper classes that collect information about the
	 * checked objects.
	 */

	private interface Collector {

		public void visitInferred(String ppValue, String key2);

		public void visitCurated(String key, String key2);

		public Object result();
	}

	/**
	 * Helper class, implements the Collector interface by collecting
	 * the ids and returning them in a LinkedHashSet.
	 */

	private class NameSetCollector implements Collector {

		/**
		 * The insertion order gives first-seen order and keeps one copy of a repeated id; the
		 * section key is ignored.
		 */
		LinkedHashSet names = new LinkedHashSet();

		public void visitInferred(String key, String key2) {

			names.add(key);
		}

		public void visitCurated(String key, String key2) {

			names.add(key);
		}

		public Object result() {
			return names;
		}
	}

	/**
	 * Helper class, implements the Collector interface by adding
	 * each pair to a HashMap and returning it.
	 */

	private class MapCollector implements Collector {

		/**
		 * Inferred and curated pairs go through the same addToRelationMap call, so the map does
		 * not tell them apart.
		 */
		private HashMap map = new HashMap();

		public void visitInferred(String pValue, String ppValue) {

			addToRelationMap(pValue, ppValue, map);
		}

		public void visitCurated(String pValue, String ppValue) {

			addToRelationMap(pValue, ppValue, map);
		}

		public Object result() {

			return map;
		}
	}
}
