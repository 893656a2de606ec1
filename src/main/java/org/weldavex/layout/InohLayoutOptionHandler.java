/*
 * Holds the key names and choice lists for diagram, node and edge layout options, builds default
 * InohAttr sets from them, and lets the user edit the current sets in three OptionHandler editors.
 * Entry 0 of every list is "*", the no-change choice: each create method maps a stored string back
 * to its list index (0 when missing or unmatched), and each edit method writes back only nonzero
 * indices. doOption runs the diagram, node and edge editors in that order on the inherited
 * diagramOption, nodeOption and edgeOption fields, and stops at the first cancel. The three
 * distances are kept as strings and parsed only when an editor is built.
 */
package org.weldavex.layout;

import java.util.Iterator;
import java.util.Map.Entry;

import org.weldavex.client.InohAttr;

import ui.option.OptionHandler;

/**
 * Option Management Class for Inoh Layout.
 * <br>
 * option用クラス、InohLayout用に追加されたoptionをここで集める
 */
public class InohLayoutOptionHandler extends LayoutOptionBase {

	/*========================================================================*
	 * Initial value for InohAttr (diagram)
	 *========================================================================*/

	/** Default layout option in EXEC_OPTION  */
	public static String dEnumName0 = "EXEC_POLICY";

	/** Default layout option in LAYOUT_OPTION */
	public static String dEnumName1 = "AUTO_LAYOUT";
	/**
	 * Like dEnumName1, these are both InohAttr keys and OptionHandler item names for the diagram
	 * settings; each name pairs with the dEnumList of the same digit, and edit and create methods
	 * depend on that pairing.
	 */
	public static String dEnumName2 = "LAYOUTER";
	public static String dEnumName3 = "ORIENTATION";
	public static String dEnumName4 = "EDGE_ROUTING";

	/**
	 * Index 0, "*", is the editor's neutral choice that the edit methods ignore, so the stored
	 * value stays as it was; getDefaultDiagramOption takes index 1 of each list, for example
	 * "AutoLayout+Post" here.
	 */
	public static String[] dEnumList0 =
		{"*", "AutoLayout+Post", "AutoLayout Only", "Post Only","EdgeRouting"};
	public static String[] dEnumList1 =
		{"*", "GLOBAL", "LOCAL_FIX", "ASIS_FIX"};
	/**
	 * Index 1, HIERARCHICAL_BASED, is the diagram default; the node list below inserts INHERIT at
	 * index 1, so the same layouter sits one index higher there.
	 */
	public static String[] dEnumList2 =
		{"*", "HIERARCHICAL_BASED", "ORGANIC", "SMART_ORGANIC","ORTHOGONAL"};
	public static String[] dEnumList3 =
		{"*", "AUTO_ORIENTATION", "LEFT_TO_RIGHT", "TOP_TO_BOTTOM"};
	public static String[] dEnumList4 =
		{"*", "SIMPLE", "ORTHOGONAL", "ORGANIC"};

	/*========================================================================*
	 * Initial value for InohAttr (node)
	 *========================================================================*/

	/** Entries in LAYOUT_OPTION  */
	public static String nEnumName1 = "AUTO_LAYOUT";
	/**
	 * These reuse the diagram key strings, so a node InohAttr carries the same LAYOUT_OPTION keys
	 * as a diagram one, plus the same three distance keys.
	 */
	public static String nEnumName2 = "LAYOUTER";
	public static String nEnumName3 = "ORIENTATION";
	public static String nEnumName4 = "EDGE_ROUTING";

	// Candidates for nEnumList1 (default value is [2])
	public static String[] nEnumList1 =
		{"*", "GLOBAL", "LOCAL_FIX", "ASIS_FIX"};
	// Candidates for nEnumList2 (default value is [2])
	public static String[] nEnumList2 =
		{"*", "INHERIT", "HIERARCHICAL_BASED", "ORGANIC", "SMART_ORGANIC", "ORTHOGONAL"};
	// Candidates for nEnumList3 (default value is [2])
	public static String[] nEnumList3 =
		{"*", "INHERIT", "AUTO_ORIENTATION", "LEFT_TO_RIGHT", "TOP_TO_BOTTOM"};
	// Candidates for nEnumList4 (default value is [1])
	public static String[] nEnumList4 =
		{"*", "SIMPLE", "ORTHOGONAL", "ORGANIC"};

	/*========================================================================*
	 * Initial value for InohAttr (edge)
	 *========================================================================*/

	/** Entries in LAYOUT_OPTION */
	public static String eEnumName1 = "AUTO_LAYOUT";
	/**
	 * Apart from AUTO_LAYOUT, the edge keys differ from the diagram and node ones, and edge sets
	 * carry no distance values.
	 */
	public static String eEnumName2 = "DIRECTION";
	public static String eEnumName3 = "ROUTING";
	public static String eEnumName4 = "TYPE_OF_EDGE";

	// Candidates for eEnumList1 (default value is [1])
	public static String[] eEnumList1 =
		{"*", "ON", "OFF"};
	// Candidates for eEnumList2 (default value is [1])
	public static String[] eEnumList2 =
		{"*", "USE_DIRECTION", "IGNORE_DIRECTION"};
	// Candidates for eEnumList3 (default value is [1])
	public static String[] eEnumList3 =
		{"*", "INHERIT", "SIMPLE", "ORTHOGONAL", "ORGANIC"};
	// Candidates for eEnumList4 (default value is [1])
	public static String[] eEnumList4 =
		{"*", "USE_DEFAULT", "IN_TYPE", "OUT_TYPE", "CONTROL_TYPE"};

	/*========================================================================*
	 * Parameters for InohAttr
	 *========================================================================*/

	/** Layout option name for min layer distance  */
	public static final String MIN_LAYER_DISTANCE = "MIN_LAYER_DISTANCE";
	/** Layout option name for min node distance  */
	public static final String MIN_NODE_DISTANCE = "MIN_NODE_DISTANCE";
	/** Layout option name for min edge distance */
	public static final String MIN_EDGE_DISTANCE = "MIN_EDGE_DISTANCE";

	/*========================================================================*
	 * Public Methods
	 *========================================================================*/

	/**
	 * Return Default Diagram Option.
	 *
	 * @return InohAttr
	 */
	public InohAttr getDefaultDiagramOption() {

		System.out.println("Call getDefaultDiagramOption");

		// A fresh InohAttr is built on each call, so a caller may edit the result without changing
		// what later calls return.
		InohAttr dOption = new InohAttr();

		// set default LAYOUT_TYPE
		dOption.setValue("TYPE", "DIAGRAM");

		// set default layout options
		dOption.setValue(dEnumName0, dEnumList0[1]);
		// Each default is index 1, the first real choice after "*": AUTO_LAYOUT=GLOBAL,
		// LAYOUTER=HIERARCHICAL_BASED, ORIENTATION=AUTO_ORIENTATION, EDGE_ROUTING=SIMPLE.
		dOption.setValue(dEnumName1, dEnumList1[1]);
		dOption.setValue(dEnumName2, dEnumList2[1]);
		dOption.setValue(dEnumName3, dEnumList3[1]);
		dOption.setValue(dEnumName4, dEnumList4[1]);

		// set Default Layout DoubleOption
		dOption.setValue(MIN_LAYER_DISTANCE, "40");
		// Distances are stored as numeric text because createDiagramOptionHandler parses them with
		// Double.parseDouble; a non-numeric value would throw NumberFormatException there.
		dOption.setValue(MIN_NODE_DISTANCE, "20");
		dOption.setValue(MIN_EDGE_DISTANCE, "10");

		return dOption;

	}

	/**
	 * Builds node defaults from index 2 of the first three lists, which skips INHERIT in the
	 * layouter and orientation lists, giving AUTO_LAYOUT=LOCAL_FIX, LAYOUTER=HIERARCHICAL_BASED
	 * and ORIENTATION=AUTO_ORIENTATION, plus EDGE_ROUTING=SIMPLE and the same 40, 20 and 10
	 * distances as diagrams.
	 */
	public InohAttr getDefaultNodeOption() {

		System.out.println("Call getDefaultNodeOption");

		InohAttr nOption = new InohAttr();

		// set default LAYOUT_TYPE
		nOption.setValue("TYPE", "NODE");

		// set default layout options
		nOption.setValue(nEnumName1, nEnumList1[2]);
		nOption.setValue(nEnumName2, nEnumList2[2]);
		nOption.setValue(nEnumName3, nEnumList3[2]);
		nOption.setValue(nEnumName4, nEnumList4[1]);

		// set Default Layout DoubleOption
		nOption.setValue(MIN_LAYER_DISTANCE, "40");
		nOption.setValue(MIN_NODE_DISTANCE, "20");
		nOption.setValue(MIN_EDGE_DISTANCE, "10");

		return nOption;

	}

	/**
	 * Builds edge defaults from index 1 of each edge list, giving ON, USE_DIRECTION, INHERIT and
	 * USE_DEFAULT, with no distance entries since the edge editor has no distance fields.
	 */
	public InohAttr getDefaultEdgeOption() {

		System.out.println("Call getDefalutEdgeOption");

		InohAttr eOption = new InohAttr();

		// set default LAYOUT_TYPE
		eOption.setValue("TYPE", "EDGE");

		// set default layout options
		eOption.setValue(eEnumName1, eEnumList1[1]);
		eOption.setValue(eEnumName2, eEnumList2[1]);
		eOption.setValue(eEnumName3, eEnumList3[1]);
		eOption.setValue(eEnumName4, eEnumList4[1]);

		return eOption;

	}

	/**
	 * Change Automatic setting of layout type (diagram, node, edge).
	 *
	 * @return boolean
	 */
	public boolean doOption() {

		System.out.println("----------------------------------------------");
		System.out.println("Start of InohLayoutOptionHander#doOption.");

		int eflag = 0;
		int error = 0;

		// dResult turns true only when the diagram and node steps both succeed and the edge step
		// then succeeds; a null option set counts as success, a cancel in any editor leaves it
		// false.
		boolean dResult = false;

		/*====================================================================*
		 * STEP1: Printout option before doOption()
		 *====================================================================*/

		System.out.println("Start of diagramOption");
		// printOptionEntries prints a placeholder for a null set, so these dumps run even before
		// any option set exists.
		printOptionEntries(diagramOption);
		System.out.println("End of diagramOption");

		System.out.println("Start of nodeOption");
		printOptionEntries(nodeOption);
		System.out.println("End of nodeOption");

		System.out.println("Start of edgeOption");
		printOptionEntries(edgeOption);
		System.out.println("End of edgeOption");

		/*====================================================================*
		 * STEP2: Call Option Dialog Panel
		 *====================================================================*/

		// Get diagramOption
		boolean diagramResult = editDiagramOption(diagramOption);

		// Print Edge Option
		System.out.println("Start of edgeOption");
		printOptionEntries(edgeOption);
		System.out.println("End of edgeOption");

		// Get nodeOption
		if (diagramResult && editNodeOption(nodeOption)) {

			// Print Edge Option
			System.out.println("Start of edgeOption");
			printOptionEntries(edgeOption);
			System.out.println("End of edgeOption");

			// Get edgeOption
			dResult = editEdgeOption(edgeOption);
		}

		System.out.println("End of InohLayoutOptionHander#doOption.");

		return dResult;

	}

	/*========================================================================*
	 * Private Methods
	 *========================================================================*/

	private boolean editDiagramOption(InohAttr diagramOption) {

		System.out.println("Start of diagramOption");

		// A missing set counts as success so doOption moves on to the next editor instead of
		// stopping.
		if (diagramOption == null) {
			System.out.println("Option is NULL. Skip.");
			return true; // Do Nothing
		}

		System.out.println((String) diagramOption.getValue("TYPE"));
		// The editor is prefilled from the stored strings, so a set that was edited before reopens
		// with its earlier choices.
		OptionHandler dOption = createDiagramOptionHandler(diagramOption);
		// The edit step blocks until the editor closes; the values read back below are what the
		// user left in it. If the user cancels, nothing is read back.
		if (!dOption.showEditor()) {
			return false;
		}

		// Change options if something is changed.
		if (dOption.getEnum(dEnumName0) != 0)
			diagramOption.setValue(dEnumName0, dEnumList0[dOption.getEnum(dEnumName0)]);
		// The editor was built from these same lists, so any nonzero index it returns is a valid
		// position in them.
		if (dOption.getEnum(dEnumName1) != 0)
			diagramOption.setValue(dEnumName1, dEnumList1[dOption.getEnum(dEnumName1)]);
		// For example, choosing SMART_ORGANIC gives index 3 and stores dEnumList2[3]; leaving "*"
		// gives index 0 and writes nothing.
		if (dOption.getEnum(dEnumName2) != 0)
			diagramOption.setValue(dEnumName2, dEnumList2[dOption.getEnum(dEnumName2)]);
		if (dOption.getEnum(dEnumName3) != 0)
			diagramOption.setValue(dEnumName3, dEnumList3[dOption.getEnum(dEnumName3)]);
		if (dOption.getEnum(dEnumName4) != 0)
			diagramOption.setValue(dEnumName4, dEnumList4[dOption.getEnum(dEnumName4)]);

		// Change Double Option
		diagramOption.setValue(MIN_LAYER_DISTANCE, String.valueOf(dOption.getDouble(MIN_LAYER_DISTANCE)));
		// Distances are written back on every accepted edit, and String.valueOf turns a double 20
		// into "20.0", so after one edit the strings differ in form from the defaults but parse to
		// the same numbers.
		diagramOption.setValue(MIN_NODE_DISTANCE, String.valueOf(dOption.getDouble(MIN_NODE_DISTANCE)));
		diagramOption.setValue(MIN_EDGE_DISTANCE, String.valueOf(dOption.getDouble(MIN_EDGE_DISTANCE)));

		// set options.
		setDiagramOption(diagramOption);

		// Printout LayoutOption
		for (Iterator it = diagramOption.entrySet().iterator(); it.hasNext();) {
			// Keys and values are cast to String, so a non-String entry in the set would throw
			// ClassCastException here.
			Entry entry = (Entry) it.next();
			String aName = (String) entry.getKey();
			String aValue = (String) entry.getValue();
			System.out.println("name = " + aName + " value = " + aValue);
		}

		System.out.println("End of diagramOption");
		return true;

	}

	/**
	 * nodeOptionの編集
	 *
	 * @return boolean
	 */
	private boolean editNodeOption(InohAttr nodeOption) {

		System.out.println("Start of NodeOption");

		// As for diagrams, a missing node set is skipped and reported as success.
		if (nodeOption == null) {
			System.out.println("Option is NULL. Skip.");
			return true; // Do Nothing
		}

		System.out.println((String) nodeOption.getValue("TYPE"));
		OptionHandler nOption = createNodeOptionHandler(nodeOption);
		// Returning false here also keeps doOption from opening the edge editor, while the diagram
		// set stored a step earlier stays stored.
		if (!nOption.showEditor()) {
			return false;
		}

		// Change options if something is changed.
		if (nOption.getEnum(nEnumName1) != 0)
			nodeOption.setValue(nEnumName1, nEnumList1[nOption.getEnum(nEnumName1)]);
		// nEnumList2 has INHERIT at index 1, so index 2 here stores HIERARCHICAL_BASED, where the
		// same index in the diagram list would be ORGANIC.
		if (nOption.getEnum(nEnumName2) != 0)
			nodeOption.setValue(nEnumName2, nEnumList2[nOption.getEnum(nEnumName2)]);
		if (nOption.getEnum(nEnumName3) != 0)
			nodeOption.setValue(nEnumName3, nEnumList3[nOption.getEnum(nEnumName3)]);
		if (nOption.getEnum(nEnumName4) != 0)
			nodeOption.setValue(nEnumName4, nEnumList4[nOption.getEnum(nEnumName4)]);

		// Change Double Option
		nodeOption.setValue(MIN_LAYER_DISTANCE, String.valueOf(nOption.getDouble(MIN_LAYER_DISTANCE)));
		nodeOption.setValue(MIN_NODE_DISTANCE, String.valueOf(nOption.getDouble(MIN_NODE_DISTANCE)));
		nodeOption.setValue(MIN_EDGE_DISTANCE, String.valueOf(nOption.getDouble(MIN_EDGE_DISTANCE)));

		// set options.
		setNodeOption(nodeOption);

		// Printout LayoutOption
		for (Iterator it = nodeOption.entrySet().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			String aName = (String) entry.getKey();
			String aValue = (String) entry.getValue();
			System.out.println("name = " + aName + " value = " + aValue);
		}

		System.out.println("End of NodeOption");
		return true;

	}

	/**
	 * edgeOptionの編集
	 *
	 * @return boolean
	 */
	private boolean editEdgeOption(InohAttr edgeOption) {

		System.out.println("Start of EdgeOption");

		if (edgeOption == null) {
			System.out.println("Option is NULL. Skip.");
			return true; // Do Nothing
		}

		System.out.println((String) edgeOption.getValue("TYPE"));
		OptionHandler eOption = createEdgeOptionHandler(edgeOption);
		// By the time this runs the diagram and node sets are already stored, so a cancel here
		// makes doOption return false without undoing them.
		if (!eOption.showEditor()) {
			return false;
		}

		// Change options if something is changed.
		if (eOption.getEnum(eEnumName1) != 0)
			edgeOption.setValue(eEnumName1, eEnumList1[eOption.getEnum(eEnumName1)]);
		if (eOption.getEnum(eEnumName2) != 0)
			edgeOption.setValue(eEnumName2, eEnumList2[eOption.getEnum(eEnumName2)]);
		if (eOption.getEnum(eEnumName3) != 0)
			edgeOption.setValue(eEnumName3, eEnumList3[eOption.getEnum(eEnumName3)]);
		if (eOption.getEnum(eEnumName4) != 0)
			edgeOption.setValue(eEnumName4, eEnumList4[eOption.getEnum(eEnumName4)]);

		// set options.
		setEdgeOption(edgeOption);

		// Printout LayoutOption
		for (Iterator it = edgeOption.entrySet().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			String aName = (String) entry.getKey();
			String aValue = (String) entry.getValue();
			System.out.println("name = " + aName + " value = " + aValue);
		}

		System.out.println("End of EdgeOption");
		return true;
	}

	/**
	 * diagramOptionの初期化
	 *
	 * @param diagramOption
	 * @return OptionHandler
	 */
	public OptionHandler createDiagramOptionHandler(InohAttr diagramOption) {

		// For each key, the stored string is compared with the list from index 1 up to its last
		// index; a missing key or an unmatched string leaves index 0, so the editor shows "*".
		int i;
		OptionHandler dOption = new OptionHandler("Diagram Layout Option");

		// Default setting values for diagramOption
		int defaultValueIndex0 = 0;
		if (diagramOption.getValue(dEnumName0) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex0 = 0;
		} else {
			// Bounds 4, 3, 4, 3 and 3 are the last indexes of the five lists; for example a stored
			// EXEC_POLICY of "Post Only" matches at i=3.
			for (i = 1; i <= 4; i++) {
				if (diagramOption.getValue(dEnumName0).compareTo(dEnumList0[i]) == 0) {
					defaultValueIndex0 = i;
				}
			}
		}
		int defaultValueIndex1 = 0;
		if (diagramOption.getValue(dEnumName1) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex1 = 0;
		} else {
			for (i = 1; i <= 3; i++) {
				if (diagramOption.getValue(dEnumName1).compareTo(dEnumList1[i]) == 0) {
					defaultValueIndex1 = i;
				}
			}
		}
		int defaultValueIndex2 = 0;
		if (diagramOption.getValue(dEnumName2) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex2 = 0;
		} else {
			for (i = 1; i <= 4; i++) {
				if (diagramOption.getValue(dEnumName2).compareTo(dEnumList2[i]) == 0) {
					defaultValueIndex2 = i;
				}
			}
		}
		int defaultValueIndex3 = 0;
		if (diagramOption.getValue(dEnumName3) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex3 = 0;
		} else {
			for (i = 1; i <= 3; i++) {
				if (diagramOption.getValue(dEnumName3).compareTo(dEnumList3[i]) == 0) {
					defaultValueIndex3 = i;
				}
			}
		}
		int defaultValueIndex4 = 0;
		if (diagramOption.getValue(dEnumName4) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex4 = 0;
		} else {
			for (i = 1; i <= 3; i++) {
				if (diagramOption.getValue(dEnumName4).compareTo(dEnumList4[i]) == 0) {
					defaultValueIndex4 = i;
				}
			}
		}

		// Exec Policy Option
		dOption.useSection("Exec Option");
		// Items are added under the same names as the InohAttr keys, which lets the edit methods
		// read them back with getEnum and getDouble on those names.
		dOption.addEnum(dEnumName0, dEnumList0, defaultValueIndex0);

		// Layout Attribute
		dOption.useSection("Layout Option");
		dOption.addEnum(dEnumName1, dEnumList1, defaultValueIndex1);
		dOption.addEnum(dEnumName2, dEnumList2, defaultValueIndex2);
		dOption.addEnum(dEnumName3, dEnumList3, defaultValueIndex3);
		dOption.addEnum(dEnumName4, dEnumList4, defaultValueIndex4);

		// Hierarchic Layout Details
		dOption.useSection("Hierarchic Details");
		// A missing distance falls back to 40, 20 or 10, the values the default sets hold; a
		// present one must parse as a double or Double.parseDouble throws.
		if (diagramOption.getValue(MIN_LAYER_DISTANCE) == null) {
			dOption.addDouble(MIN_LAYER_DISTANCE, 40);
		} else {
			dOption.addDouble(MIN_LAYER_DISTANCE, (double) Double.parseDouble(diagramOption.getValue(MIN_LAYER_DISTANCE)));
		}
		if (diagramOption.getValue(MIN_NODE_DISTANCE) == null) {
			dOption.addDouble(MIN_NODE_DISTANCE, 20);
		} else {
			dOption.addDouble(MIN_NODE_DISTANCE, (double) Double.parseDouble(diagramOption.getValue(MIN_NODE_DISTANCE)));
		}
		if (diagramOption.getValue(MIN_EDGE_DISTANCE) == null) {
			dOption.addDouble(MIN_EDGE_DISTANCE, 10);
		} else {
			dOption.addDouble(MIN_EDGE_DISTANCE, (double) Double.parseDouble(diagramOption.getValue(MIN_EDGE_DISTANCE)));
		}
		return dOption;

	}

	/**
	 * nodeOptionの初期化
	 *
	 * @param nodeOption
	 * @return OptionHandler
	 */
	public OptionHandler createNodeOptionHandler(InohAttr nodeOption) {

		int i;
		// Same index matching as the diagram editor, but with no exec section and the node lists.
		OptionHandler nOption = new OptionHandler("GroupNode Layout Option");

		// Default setting values for nodeOption
		int defaultValueIndex1 = 0;
		if (nodeOption.getValue(nEnumName1) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex1 = 0;
		} else {
			// Bounds 3, 5, 4 and 3 are the last node list indexes; a stored INHERIT layouter
			// matches at i=1 and is shown as INHERIT rather than "*".
			for (i = 1; i <= 3; i++) {
				if (nodeOption.getValue(nEnumName1).compareTo(nEnumList1[i]) == 0) {
					defaultValueIndex1 = i;
				}
			}
		}
		int defaultValueIndex2 = 0;
		if (nodeOption.getValue(nEnumName2) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex2 = 0;
		} else {
			for (i = 1; i <= 5; i++) {
				if (nodeOption.getValue(nEnumName2).compareTo(nEnumList2[i]) == 0) {
					defaultValueIndex2 = i;
				}
			}
		}
		int defaultValueIndex3 = 0;
		if (nodeOption.getValue(nEnumName3) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex3 = 0;
		} else {
			for (i = 1; i <= 4; i++) {
				if (nodeOption.getValue(nEnumName3).compareTo(nEnumList3[i]) == 0) {
					defaultValueIndex3 = i;
				}
			}
		}
		int defaultValueIndex4 = 0;
		if (nodeOption.getValue(nEnumName4) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex4 = 0;
		} else {
			for (i = 1; i <= 3; i++) {
				if (nodeOption.getValue(nEnumName4).compareTo(nEnumList4[i]) == 0) {
					defaultValueIndex4 = i;
				}
			}
		}

		// Layout Attribute
		nOption.useSection("Layout Option");
		nOption.addEnum(nEnumName1, nEnumList1, defaultValueIndex1);
		nOption.addEnum(nEnumName2, nEnumList2, defaultValueIndex2);
		nOption.addEnum(nEnumName3, nEnumList3, defaultValueIndex3);
		nOption.addEnum(nEnumName4, nEnumList4, defaultValueIndex4);

		// Hierarchic Layout Details
		nOption.useSection("Hierarchic Details");
		// The fallbacks 40, 20 and 10 match getDefaultNodeOption, so a set missing these keys
		// opens with the usual defaults.
		if (nodeOption.getValue(MIN_LAYER_DISTANCE) == null) {
			nOption.addDouble(MIN_LAYER_DISTANCE, 40);
		} else {
			nOption.addDouble(MIN_LAYER_DISTANCE, (double) Double.parseDouble(nodeOption.getValue(MIN_LAYER_DISTANCE)));
		}
		if (nodeOption.getValue(MIN_NODE_DISTANCE) == null) {
			nOption.addDouble(MIN_NODE_DISTANCE, 20);
		} else {
			nOption.addDouble(MIN_NODE_DISTANCE, (double) Double.parseDouble(nodeOption.getValue(MIN_NODE_DISTANCE)));
		}
		if (nodeOption.getValue(MIN_EDGE_DISTANCE) == null) {
			nOption.addDouble(MIN_EDGE_DISTANCE, 10);
		} else {
			nOption.addDouble(MIN_EDGE_DISTANCE, (double) Double.parseDouble(nodeOption.getValue(MIN_EDGE_DISTANCE)));
		}
		return nOption;
	}

	/**
	 * edgeOptionの初期化
	 *
	 * @param edgeOption
	 * @return OptionHandler
	 */
	public OptionHandler createEdgeOptionHandler(InohAttr edgeOption) {

		int i;
		// The edge editor adds its four items without a section and has no distance fields,
		// matching what editEdgeOption reads back.
		OptionHandler eOption = new OptionHandler("Edge Layout Option");

		// Default setting values for edgeOption
		int defaultValueIndex1 = 0;
		if (edgeOption.getValue(eEnumName1) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex1 = 0;
		} else {
			// Bounds 2, 2, 4 and 4 are the last edge list indexes; for example a stored
			// AUTO_LAYOUT of OFF matches at i=2.
			for (i = 1; i <= 2; i++) {
				if (edgeOption.getValue(eEnumName1).compareTo(eEnumList1[i]) == 0) {
					defaultValueIndex1 = i;
				}
			}
		}
		int defaultValueIndex2 = 0;
		if (edgeOption.getValue(eEnumName2) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex2 = 0;
		} else {
			for (i = 1; i <= 2; i++) {
				if (edgeOption.getValue(eEnumName2).compareTo(eEnumList2[i]) == 0) {
					defaultValueIndex2 = i;
				}
			}
		}
		int defaultValueIndex3 = 0;
		if (edgeOption.getValue(eEnumName3) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex3 = 0;
		} else {
			for (i = 1; i <= 4; i++) {
				if (edgeOption.getValue(eEnumName3).compareTo(eEnumList3[i]) == 0) {
					defaultValueIndex3 = i;
				}
			}
		}
		int defaultValueIndex4 = 0;
		if (edgeOption.getValue(eEnumName4) == null) {
			// Case defaultValueIndex = 0
			defaultValueIndex4 = 0;
		} else {
			for (i = 1; i <= 4; i++) {
				if (edgeOption.getValue(eEnumName4).compareTo(eEnumList4[i]) == 0) {
					defaultValueIndex4 = i;
				}
			}
		}

		// Edge Attribute
		eOption.addEnum(eEnumName1, eEnumList1, defaultValueIndex1);
		eOption.addEnum(eEnumName2, eEnumList2, defaultValueIndex2);
		eOption.addEnum(eEnumName3, eEnumList3, defaultValueIndex3);
		eOption.addEnum(eEnumName4, eEnumList4, defaultValueIndex4);

		return eOption;
	}


	/**
	 * for debug. printout options.
	 *
	 * @param aOption option to print
	 */
	private void printOptionEntries(InohAttr aOption) {
		// A null set prints one placeholder line instead of throwing, so doOption can dump sets
		// that were never assigned.
		if (aOption == null) {
			System.out.println("option is null");
		} else {
			for (Iterator it = aOption.entrySet().iterator(); it.hasNext();) {
				Entry entry = (Entry) it.next();
				String aName = (String) entry.getKey();
				String aValue = (String) entry.getValue();
				System.out.println("name = " + aName + " value = " + aValue);
			}
		}
	}

}
