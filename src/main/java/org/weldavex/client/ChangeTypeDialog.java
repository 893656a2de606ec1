/*
 * A modal dialog in which the user picks a source type and then one of the types it may be changed
 * into. Two fixed pair tables, one molecular and one control, are folded into insertion-ordered
 * maps from each from-type to its list of allowed to-types. The molecularMode flag, fixed at
 * construction, decides which map feeds both combos. The from combo lists that map's keys.
 * Whenever the from selection changes, the dialog is shown, or setFromType runs, updateToList
 * rebuilds the to combo from the selected key's list. Callers read getFromType and getToType once
 * the dialog closes.
 */
package org.weldavex.client;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChangeTypeDialog extends BaseDialog {

	private JComboBox fromCombo;
	private JComboBox toCombo;
	private DefaultComboBoxModel fromModel;
	private DefaultComboBoxModel toModel;
	private JButton okButton;
	private JButton cancelButton;

	private boolean molecularMode;

	/**
	 * Each pair allows a change in one direction only, so both directions are listed. The pair
	 * order fixes the key order in the map; for example, Protein comes first and maps to
	 * [MolecularComplex, MolecularComplexCompound].
	 */
	private TypePair[] molecularTypePairs = {
		new TypePair("Protein", "MolecularComplex"),
		new TypePair("MolecularComplex", "Protein"),
		new TypePair("Protein", "MolecularComplexCompound"),
		new TypePair("MolecularComplexCompound", "Protein"),
		new TypePair("MolecularComplex", "MolecularComplexCompound"),
		new TypePair("MolecularComplexCompound", "MolecularComplex"),
		new TypePair("DNA", "DNACompound"),
		new TypePair("DNACompound", "DNA"),
		new TypePair("Event", "EventCompound"),
		new TypePair("EventCompound", "Event"),
	};

	private TypePair[] controlTypePairs = {
		new TypePair("IN", "Control"),
		new TypePair("Control", "IN"),
		new TypePair("IN", "Catalyze"),
		new TypePair("Catalyze", "IN"),
		new TypePair("Control", "Catalyze"),
		new TypePair("Catalyze", "Control"),
	};

	/**
	 * Maps a from-type String to an ArrayList of to-type Strings, keeping keys in the order they
	 * first appear. From the control table this gives the keys IN, Control and Catalyze, with IN
	 * mapping to [Control, Catalyze].
	 */
	private LinkedHashMap molecularTypeMap = new LinkedHashMap();
	private LinkedHashMap controlTypeMap = new LinkedHashMap();

	public ChangeTypeDialog(Frame owner, boolean molecularMode) {
		super(owner);
		this.molecularMode = molecularMode;
		// The maps must be filled before initComponents, because the from combo is built from
		// their keys.
		initPairMaps();
		initComponents(owner, molecularMode);
		pack();
	}

	private void initPairMaps() {
		fillPairMap(molecularTypePairs, molecularTypeMap);
		fillPairMap(controlTypePairs, controlTypeMap);
	}

	/**
	 * Appends each pair's to-type to the list kept under its from-type. Putting an existing list
	 * back changes nothing, and putting a new one registers it. A duplicate pair would add its
	 * to-type twice.
	 */
	private void fillPairMap(TypePair[] typePairs, LinkedHashMap map) {
		for (int i = 0; i < typePairs.length; i++) {
			TypePair pair = typePairs[i];
			ArrayList list = (ArrayList)map.get(pair.fromType);
			if (list == null)
				list = new ArrayList();
			list.add(pair.toType);
			map.put(pair.fromType, list);
		}
	}

	private void initComponents(Frame owner, boolean molecularMode) {
		setTitle("Change type");
		setModal(true);

		JLabel fromLabel = new JLabel("From: ");
		fromCombo = new JComboBox();
		fromLabel.setDisplayedMnemonic(KeyEvent.VK_F);
		fromLabel.setLabelFor(fromCombo);
		fromCombo.setMaximumRowCount(15);

		JLabel toLabel = new JLabel("To: ");
		toCombo = new JComboBox();
		toLabel.setDisplayedMnemonic(KeyEvent.VK_T);
		toLabel.setLabelFor(toCombo);
		toCombo.setMaximumRowCount(15);

		okButton = new JButton("OK");
		okButton.setMnemonic(KeyEvent.VK_O);
		cancelButton = new JButton("Cancel");
		cancelButton.setMnemonic(KeyEvent.VK_C);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		// Cancel is handled by the dialog's own ActionListener from BaseDialog, not by a handler
		// here.
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		// from
		fromLabel.setBounds(new Rectangle(10, 10, 180, 20));
		fromCombo.setBounds(new Rectangle(15, 35, 200, 20));
		{
			fromCombo.setEditable(false);
			ArrayList names = molecularMode ? molecularTypeNames() : controlTypeNames();
			Vector vec = new Vector(names);
			// Building the DefaultComboBoxModel from a non-empty Vector selects its first item, so
			// a from-type is selected as soon as the dialog is built.
			fromModel = new DefaultComboBoxModel(vec);
			fromCombo.setModel(fromModel);
		}
		fromCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onFromChanged(e);
			}
		});


		// to
		toLabel.setBounds(new Rectangle(10, 60, 180, 20));
		toCombo.setBounds(new Rectangle(15, 85, 200, 20));
		{
			toCombo.setEditable(false);
			// The to combo holds a single blank entry until updateToList replaces its model.
			Vector vec = new Vector();
			vec.add("");
			toModel = new DefaultComboBoxModel(vec);
			toCombo.setModel(toModel);
		}


		// buttons
		okButton.setBounds(new Rectangle(35, 120, 85, 20));
		cancelButton.setBounds(new Rectangle(125, 120, 85, 20));


		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(null);
		centerPanel.add(fromLabel, null);
		centerPanel.add(fromCombo, null);
		centerPanel.add(toLabel, null);
		centerPanel.add(toCombo, null);
		centerPanel.add(okButton, null);
		centerPanel.add(cancelButton, null);
		centerPanel.setPreferredSize(new Dimension(240, 160));

		getContentPane().add(centerPanel);
		setSize(new Dimension(240, 160));

		centerOver(owner);
		bindEscapeKey(fromCombo, true);
		bindEscapeKey(toCombo, true);
	}

	/**
	 * Rebuilds the to list each time the dialog is shown so that it matches the current from
	 * selection. Hiding the dialog skips the rebuild.
	 */
	public void setVisible(boolean b) {
		if (b) {
			updateToList(molecularMode);
		}
		super.setVisible(b);
	}

	/**
	 * Every type in the tables also appears as a from-type key, so this is true for any molecular
	 * type in the table and false for types outside it.
	 */
	public boolean isMolecularType(String type) {
		return molecularTypeMap.get(type) != null;
	}

	public boolean isControlType(String type) {
		return controlTypeMap.get(type) != null;
	}

	private ArrayList molecularTypeNames() {
		return keyList(molecularTypeMap);
	}

	private ArrayList controlTypeNames() {
		return keyList(controlTypeMap);
	}

	// keep the insert order of the map
	private ArrayList keyList(LinkedHashMap map) {
		ArrayList keyList = new ArrayList();
		Set keys = map.keySet();
		for (String s: (Set<String>)keys)
			keyList.add(s);
		return keyList;
	}

	public String getFromType() {
		return getSelectedType(true);
	}

	public void setFromType(String fromType) {
		setSelectedType(fromType, true, molecularMode);
	}

	public String getToType() {
		return getSelectedType(false);
	}

	public void setToType(String toType) {
		setSelectedType(toType, false, molecularMode);
	}

	private String getSelectedType(boolean from) {
		ComboBoxModel model = from ? fromCombo.getModel() : toCombo.getModel();
		// Reads the selection from the model and passes it through InohUtil.safeString; if the
		// model is null, the result is an empty string.
		String selType = model == null ? "" : InohUtil.safeString((String)model.getSelectedItem());
		return selType;
	}

	/**
	 * An empty selType falls back to the combo's first entry. Any other value is set on the model
	 * directly, even one that is not listed. For a from-type, the to list is then refreshed, and a
	 * from-type with no map entry leaves the to list unchanged.
	 */
	private void setSelectedType(String selType, boolean from, boolean molecularMode) {
		JComboBox combo = from ? fromCombo : toCombo;
		DefaultComboBoxModel model = from ? fromModel : toModel;
		if (InohUtil.isEmpty(selType))
			combo.setSelectedIndex(0);
		else {
			model.setSelectedItem(selType);
		}
		if (from)
			updateToList(molecularMode);
	}

	private void onOk(ActionEvent e) {
		// A result of 0 marks acceptance; Cancel leaves the result to BaseDialog.
		result = 0;
		closeDialog();
	}

	private void onFromChanged(ActionEvent e) {
		updateToList(molecularMode);
	}

	/**
	 * Replaces the to model rather than editing it, so the to selection resets to the first
	 * allowed type. For example, from "IN" in control mode gives [Control, Catalyze] with Control
	 * selected. An empty or unknown from-type returns early and keeps the previous to list.
	 */
	private void updateToList(boolean molecularMode) {
		String fromType = (String)fromCombo.getSelectedItem();
		if (InohUtil.isEmpty(fromType))
			return;

		ArrayList toTypes = molecularMode ?
			(ArrayList)molecularTypeMap.get(fromType) :
			(ArrayList)controlTypeMap.get(fromType);
		if (toTypes == null)
			return;

		Vector vec = new Vector(toTypes);
		toModel = new DefaultComboBoxModel(vec);
		toCombo.setModel(toModel);
	}

	/**
	 * One allowed change from fromType to toType, used only to fill the maps.
	 */
	private static class TypePair {
		String fromType;
		String toType;
		TypePair(String fromType, String toType) {
			this.fromType = fromType;
			this.toType = toType;
		}
	}
}
