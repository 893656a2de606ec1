package org.weldavex.client;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A utility class that handles list-based property editors.
 */

public class PropertyListUtil {

	/**
	 * Returns an array list of the property objects for the given object.
	 */

	public static ArrayList getPropList(graph.view.Graph2D gv, Object obj,
			Configurator configurator) {

		AttributeStore attributeStore = (AttributeStore) gv
				.getDataProvider("Basic");
		return buildPropList(obj, attributeStore.getAttr(obj), configurator);
	}

	/**
	 * Builds an arraylist of property objects for the given object.
	 */

	public static ArrayList buildPropList(Object obj,
			InohAttr InohAttr, Configurator configurator) {

		ArrayList list = null;

		// Diagrams use the diagram list; nodes try the node list first and then the compound list
		// for the same type. Without attributes, or for any other object, the list stays null.
		if (obj instanceof Diagram) {
			list = configurator.getDiagramPropList();

		} else if (InohAttr != null) {
			String type = InohAttr.getValue("Type");

			if (obj instanceof y.slotmap.Node) {
				list = configurator.getNodePropList(type);
				if (list == null) {
					list = configurator.getCompoundPropList(type);
				}
			} else if (obj instanceof y.slotmap.Edge) {
				list = configurator.getEdgePropList(type);
			}
		}

		// Changes the editable flag on the list returned by the configurator, not on a copy.
		if (InohApp.getApp().isNormalMode()) {
			setEditableProps(list);
		} else {
			setReadOnlyProps(list);
		}

		return list;
	}

	/**
	 * Returns copies of only those properties that are stored in the
	 * extended attributes.
	 */

	public static ArrayList getFilteredPropList(graph.view.Graph2D gv, Object obj,
			Configurator configurator) {

		ArrayList list = getPropList(gv, obj, configurator);
		if (list == null) {
			return null;
		}

		ArrayList filteredList = new ArrayList();

		for (Iterator i = list.iterator(); i.hasNext();) {
			// Only extended properties are copied, so editing the result leaves the configurator's
			// list unchanged.
			AnnotatedProperty prop = (AnnotatedProperty) i.next();
			if (prop.isHidden()) {
				filteredList.add(prop.duplicate());
			}
		}

		if (InohApp.getApp().isNormalMode()) {
			setEditableProps(filteredList);
		} else {
			setReadOnlyProps(filteredList);
		}

		return filteredList;
	}

	/**
	 * Applies the given list of <code>AnnotatedProperty</code> values to the
	 * attributes of each object and returns true if any of them differed.
	 */

	public static boolean applyValues(graph.view.Graph2D graphView, ArrayList propList,
			ArrayList valList) {

		AttributeStore basicAttributes = (AttributeStore) graphView
				.getDataProvider("Basic");
		AttributeStore extendedAttributes = (AttributeStore) graphView
				.getDataProvider("Extended");
		// Both stores must exist, or the method reports no change.
		if (basicAttributes == null || extendedAttributes == null) {
			return false;
		}

		boolean changed = false;

		for (Iterator i = propList.iterator(); i.hasNext();) {
			Object obj = i.next();

			// Every object gets the values written, even once a change is found; the result is
			// true if any object differed.
			if (applyValues(basicAttributes.getAttr(obj),
					extendedAttributes.getAttr(obj), valList)) {
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Applies the given values to the given InohAttr and returns true if
	 * any changes were made in the process.
	 */

	public static boolean applyValues(InohAttr basicAttributes,
			InohAttr extendedAttributes, ArrayList valList) {

		boolean changed = false;

		if (valList != null) {
			for (Iterator i = valList.iterator(); i.hasNext();) {
				AnnotatedProperty propVal = (AnnotatedProperty) i.next();

				InohAttr InohAttr = null;

				if (propVal.isHidden()) {
					InohAttr = extendedAttributes;
				} else {
					InohAttr = basicAttributes;
				}

				if (InohAttr != null) {
					String key = propVal.getName();
					// The value is trimmed and written back into propVal, so the caller's list
					// holds the stored form. Null compares as an empty string, assuming safeString
					// maps null to "".
					String value = InohUtil.safeString(java.util.Objects.toString(propVal
							.getValue(), null));
					value = value.trim();
					propVal.setValue(value);

					if (!InohUtil.safeString(InohAttr.getValue(key))
							.equals(value)) {
						changed = true;
					}

					// Written even when the value is unchanged.
					InohAttr.setValue(key, value);
				}
			}
		}

		return changed;
	}

	/**
	 * Fills the property slots in the given array list using the values saved
	 * in the given graph.
	 */

	public static void copyValues(graph.view.Graph2D gv, Object obj, ArrayList valList) {

		AttributeStore basicAttributes = (AttributeStore) gv
				.getDataProvider("Basic");
		AttributeStore extendedAttributes = (AttributeStore) gv
				.getDataProvider("Extended");
		if (basicAttributes == null || extendedAttributes == null) {
			return;
		}

		fillValues(basicAttributes.getAttr(obj),
				extendedAttributes.getAttr(obj), valList);
	}

	/**
	 * Fills the property slots in the given array list using the values saved
	 * in the given InohAttr.
	 */

	public static void fillValues(InohAttr basicAttributes,
			InohAttr extendedAttributes, ArrayList valList) {

		if (valList != null) {
			for (Iterator i = valList.iterator(); i.hasNext();) {
				AnnotatedProperty propVal = (AnnotatedProperty) i.next();
				String key = propVal.getName();
				String value = null;

				if (basicAttributes != null) {
					value = basicAttributes.getValue(key);
				}
				// Basic values win; the extended store is read only when the basic store has no
				// value for the key.
				if (value == null && extendedAttributes != null) {
					value = extendedAttributes.getValue(key);
				}

				propVal.setValue(InohUtil.safeString(value).trim());
			}
		}
	}

	/**
	 * Resets all property values to null or to an empty string.
	 */

	public static void resetValues(ArrayList valList) {

		if (valList != null) {
			for (Iterator i = valList.iterator(); i.hasNext();) {
				AnnotatedProperty propVal = (AnnotatedProperty) i.next();
				// Nullable properties reset to null and the rest to an empty string, so later
				// safeString comparisons treat both alike.
				propVal.setValue(propVal.isMultiValue() ? null : "");
			}
		}
	}

	/**
	 * Returns copies of the given list of <code>AnnotatedProperty</code>. If the
	 * given list is null, null is returned.
	 */

	public static ArrayList extractValues(ArrayList propList) {

		if (propList == null) {
			return null;
		}

		ArrayList resultList = new ArrayList();

		for (Iterator i = propList.iterator(); i.hasNext();) {
			AnnotatedProperty prop = (AnnotatedProperty) i.next();
			resultList.add(prop.duplicate());
		}

		return resultList;
	}

	/**
	 * Sets all properties in the given list to be editable if they are allowed
	 * to be updated in normal mode.
	 */

	public static void setEditableProps(ArrayList list) {

		if (list == null) {
			return;
		}

		for (Iterator i = list.iterator(); i.hasNext();) {
			AnnotatedProperty prop = (AnnotatedProperty) i.next();
			if (prop.isSequenceType()) {
				prop.setEditable(true);
			}
		}
	}

	/**
	 * Sets all properties in the given list to be read only.
	 */

	public static void setReadOnlyProps(ArrayList list) {

		if (list == null) {
			return;
		}

		for (Iterator i = list.iterator(); i.hasNext();) {
			AnnotatedProperty prop = (AnnotatedProperty) i.next();
			prop.setEditable(false);
		}
	}

	/**
	 * Prints the given list of <code>AnnotatedProperty</code>. Used for debug only.
	 */

	public static void printProps(ArrayList propList) {

		if (propList == null) {
			return;
		}

		for (Iterator i = propList.iterator(); i.hasNext();) {
			AnnotatedProperty prop = (AnnotatedProperty) i.next();
			System.out.println("prop name = '" + prop.getName() + "', value = '"
					+ prop.getValue() + "'");
		}
	}

}
