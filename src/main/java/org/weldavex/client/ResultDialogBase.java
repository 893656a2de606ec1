/*
 * Base for dialogs that list server query results with checkboxes and paste the chosen items into
 * the graph. Subclasses supply the title and tabs, which buildDialog places above the Back, paste
 * and End buttons. buildDialog must run before the dialog is shown, since setVisible updates the
 * paste button it creates. updateSelection keeps the selected ID sets and their checkboxes in
 * step, and pasting passes those IDs and the checked values to the subclass's performPaste. End,
 * Back and a completed paste close the dialog and either dispose or reshow parentView.
 */
package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Common base class for all kinds of server query result dialogs.
 */
public abstract class ResultDialogBase extends BaseDialog {
	protected HashMap nodeInfo, edgeInfo;
	protected HashMap sourceIndex, targetIndex;

	/**
	 * Selected IDs from the tabs; a non-empty set in any of these three enables the paste button.
	 */
	protected LinkedHashSet selectedNodes = new LinkedHashSet();
	protected LinkedHashSet selectedEdges = new LinkedHashSet();
	protected LinkedHashSet selectedObjects = new LinkedHashSet();
	protected LinkedHashSet commandCheckBoxes = new LinkedHashSet(); // JCheckBoxes that are associated with an action command
	protected LinkedHashSet pendingItems = new LinkedHashSet();
	protected LinkedHashSet mappedCheckBoxes = new LinkedHashSet();      // JCheckBoxes that are associated with a mapped value
	protected HashMap relationMap = new HashMap();       // ID -> set of related values
	protected HashMap typedRelationMap = new HashMap();  // "ID:target" -> set of related values
	protected HashMap checkBoxLabels = new HashMap();    // contains the label for a given JCheckBox

	/**
	 * Reused for every paste; only its template mode is set before it is passed to performPaste.
	 */
	protected HintGraphLoader pasteData = new HintGraphLoader();
	protected JButton pasteButton;

	protected ResultHandler parentView;

	public static final int END_ACTION = 1;
	public static final int BACK_ACTION = 2;

	protected ResultDialogBase(Frame parent, HashMap nodeInfo, HashMap edgeInfo, HashMap sourceIndex, HashMap targetIndex) {
		super(parent);
		this.nodeInfo = nodeInfo;
		this.edgeInfo = edgeInfo;
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
	}

	protected ResultDialogBase(Dialog parent, HashMap nodeInfo, HashMap edgeInfo, HashMap sourceIndex, HashMap targetIndex) {
		super(parent);
		this.nodeInfo = nodeInfo;
		this.edgeInfo = edgeInfo;
		this.sourceIndex = sourceIndex;
		this.targetIndex = targetIndex;
	}

	/**
	 * Build the dialog contents and position the dialog over the parent frame/dialog.
	 */
	protected void buildDialog(Window parent, boolean addBack) {
		setTitle(createTitle());

		JTabbedPane tabbedPane = new JTabbedPane();
		addTabs(tabbedPane);

		JPanel buttonPanel = new JPanel();
		// The width of 670 is shared by the tab area and the button row so the two line up in the
		// BorderLayout.
		addButtons(buttonPanel, 670, 40, addBack);
		tabbedPane.setPreferredSize(new Dimension(670, 560));

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(tabbedPane, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(contentPanel);
		centerOver(parent);
	}

	protected abstract String createTitle();

	protected abstract void addTabs(JTabbedPane tabbedPane);

	protected void addButtons(JPanel panel, int width, int height, boolean addBack) {
		pasteButton = new JButton("Paste selected object(s) as alias");
		JButton endButton = new JButton("End");
		// The Back button is always built and wired, but it is added to the panel only when
		// addBack is set.
		JButton backButton = new JButton("Back");

		pasteButton.setMnemonic('A');
		endButton.setMnemonic('E');
		backButton.setMnemonic('B');

		pasteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pasteFromServer(e, false);
			}
		});
		endButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEnd(e);
			}
		});
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBack(e);
			}
		});
		if (addBack) {
			panel.add(backButton);
		}

		panel.add(pasteButton);
		panel.add(endButton);
		panel.setPreferredSize(new Dimension(width, height));

		// set default button
		getRootPane().setDefaultButton(pasteButton);
		// set default Escape Button
		bindEscapeKey(endButton, true);
	}

	protected void updateButtonState() {
		boolean isEnabled = selectedNodes.size() > 0 || selectedEdges.size() > 0 || selectedObjects.size() > 0;
		pasteButton.setEnabled(isEnabled);
	}

	/**
	 * Refreshes the paste button first, so it matches the current selection whenever the dialog is
	 * shown or hidden.
	 */
	public void setVisible(boolean visible) {
		updateButtonState();
		super.setVisible(visible);
	}

	/**
	 * registerRelation("source", "E1", "Protein") gives relationMap E1 -> {Protein} and
	 * typedRelationMap E1:source -> {Protein}. A repeated call changes nothing, since the values
	 * are sets.
	 */
	protected void registerRelation(String target, String id, String type) {
		addToRelationMap(id, type, relationMap);
		addToRelationMap(id + ":" + target, type, typedRelationMap);
	}

	protected void addToRelationMap(String key, String item, HashMap map) {
		// Note: Downcast is required since Generics is not used
		HashSet set = (HashSet) map.get(key);
		if (set == null) {
			set = new HashSet();
			map.put(key, set);
		}
		set.add(item);
	}

	protected void registerCheckBox(JCheckBox cb, String value) {
		checkBoxLabels.put(cb, value);
	}

	/**
	 * fetchHierarchy fills the two ordered maps for the detail dialog. If it fails, an error is
	 * shown and no dialog opens.
	 */
	protected void showDetails(String id, boolean fetchDetails) {
		LinkedHashMap srcmap = new LinkedHashMap();
		LinkedHashMap dstmap = new LinkedHashMap();
		if (!ServerQueries.fetchHierarchy(id, srcmap, dstmap, fetchDetails)) {
			InohUtil.errorMessage("Can't get detail information.");
			return;
		}

		DetailInfoDialog dinfo = new DetailInfoDialog(this, id, srcmap, dstmap);
		dinfo.setVisible(true);
	}

	protected void onDetailsAction(ActionEvent e, boolean fetchDetails) {
		showDetails(e.getActionCommand(), fetchDetails);
	}

	/**
	 * The action command is the item ID and the source must be a JCheckBox. Checking adds the ID
	 * and the box to the two sets, and unchecking removes both.
	 */
	protected void updateSelection(ActionEvent e, LinkedHashSet selected, LinkedHashSet associated) {
		String id = e.getActionCommand();
		JCheckBox cb = (JCheckBox) e.getSource();

		if (cb.isSelected()) {
			selected.add(id);
			associated.add(cb);
		} else {
			selected.remove(id);
			associated.remove(cb);
		}

		updateButtonState();
	}

	/**
	 * Objects come first in selection order, then nodes, then edges, leaving out any ID that a
	 * selected object maps to in relationMap. With objects {O1}, O1 -> {N2} and nodes {N1, N2},
	 * the result is O1, N1. An ID selected in both nodes and edges appears once.
	 */
	protected LinkedHashSet collectSelectedItems() {
		LinkedHashSet itemList = new LinkedHashSet();
		LinkedHashSet objectSet = new LinkedHashSet();

		// selected objects are pasted; their related IDs are excluded from the nodes and edges below
		for (String objectID : (LinkedHashSet<String>) selectedObjects) {
			itemList.add(objectID);

			HashSet mappings = (HashSet) relationMap.get(objectID);
			if (mappings != null) {
				for (String mapped : (HashSet<String>) mappings) {
					objectSet.add(mapped);
				}
			}
		}

		addNotIn(itemList, selectedNodes, objectSet);
		addNotIn(itemList, selectedEdges, objectSet);

		return itemList;
	}

	private void addNotIn(LinkedHashSet itemList, LinkedHashSet idList, LinkedHashSet notInList) {
		for (String id: (LinkedHashSet<String>)idList) {
			if (!notInList.contains(id)) {
				itemList.add(id);
			}
		}
	}

	/**
	 * Collects the registered labels of mappedCheckBoxes, skipping boxes without a label, then the
	 * action commands of commandCheckBoxes. performPaste receives this set as its suppress list.
	 */
	protected LinkedHashSet collectCheckedValues() {
		LinkedHashSet value = new LinkedHashSet();

		for (JCheckBox cb : (LinkedHashSet<JCheckBox>)mappedCheckBoxes) {
			String labelValue = (String) checkBoxLabels.get(cb);

			if (labelValue != null) {
				value.add(labelValue);
			}
		}
		for (JCheckBox cb : (LinkedHashSet<JCheckBox>)commandCheckBoxes) {
			String labelValue = cb.getActionCommand();

			if (labelValue != null) {
				value.add(labelValue);
			}
		}
		return value;
	}

	protected abstract void performPaste(HintGraphLoader pasteData, int style, LinkedHashSet itemList,
			boolean autolayout, LinkedHashSet suppressList);

	protected void pasteFromServer(ActionEvent e, boolean isTemplate) {
		ViewMethodDialog optionGet;
		InohApp app = InohApp.getApp();
		optionGet = new ViewMethodDialog(this,
				true,
				this instanceof RetrievedObjectsDialog,
				app.getPasteFromServerAutoLayout());
		optionGet.setVisible(true);

		// A result of -1 means no paste style was chosen. Nothing is pasted, and both this dialog
		// and parentView stay open. Otherwise the auto-layout choice is saved as the new default
		// before the dialogs close.
		int style = optionGet.getResult();
		if (style != -1) {
			pasteData.setTemplateMode(isTemplate);
			performPaste(pasteData, style, collectSelectedItems(), optionGet.isAutoLayout(), collectCheckedValues());
			// sync auto layout checkbox state
			app.setPasteFromServerAutoLayout(optionGet.isAutoLayout());
			app.storeProps();
		}

		updateButtonState();

		// close the dialog
		if (style != -1) {
			// The parent summary is closed as well, both here and in onEnd.
			if (parentView != null) {
				parentView.dispose();
			}

			closeDialog();
		}
	}

	/**
	 * Sets result so the caller can tell End from Back after closing. End disposes parentView,
	 * while Back shows it again.
	 */
	protected void onEnd(ActionEvent e) {
		if (parentView != null) {
			parentView.dispose();
		}

		result = END_ACTION;
		closeDialog();
	}

	protected void onBack(ActionEvent e) {
		if (parentView != null) {
			parentView.setVisible(true);
		}

		result = BACK_ACTION;
		closeDialog();
	}
}
