/*
 * Drives option editors through the components they create and checks what reaches the
 * OptionHandler. One test installs the table editor factory, finds the JTable in the editor's
 * component tree and writes values into its model. The other binds a group to an enum value and
 * toggles that enum through its OptionVisitor. The helpers tableIn and rowOf find the table and a
 * row in it.
 */
package ui.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

/** Option dialogs as tables, and options that are editable only for one value of another. */
public class OptionTableEditorTest {

    /**
     * Searches the component tree depth first and returns the first JTable found, or null if there
     * is none.
     */
    private static JTable tableIn(Component c) {
        if (c instanceof JTable) return (JTable) c;
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                JTable t = tableIn(children[i]);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Column 0 holds an OptionHandler2 for each row, section headers included; the method returns
     * -1 when no visible row has the label, for example when its section is closed.
     */
    private static int rowOf(TableModel model, String label) {
        for (int r = 0; r < model.getRowCount(); r++) {
            if (label.equals(((OptionHandler2) model.getValueAt(r, 0)).getLabel())) return r;
        }
        return -1;
    }

    /** Values typed into the table reach the items on OK; text that is no number is refused; a closed section hides its rows. */
    @Test
    public void tableEditsReachTheItemsOnCommit() {
        OptionHandler h = new OptionHandler("GRID");
        h.useSection("SIZE");
        h.addInt("COLUMNS", 3);
        h.addDouble("SPACING", 10.0);
        h.useSection("STYLE");
        h.addBool("FRAMED", false);
        h.setEditorFactory(new TableEditorFactory());
        TableModel model = tableIn(h.getEditor()).getModel();

        // The first row is the header of the first section, SIZE.
        assertEquals(0, rowOf(model, "SIZE"));
        model.setValueAt("12", rowOf(model, "COLUMNS"), 2);
        // "wide" is no number, so SPACING must keep 10.0 after the commit.
        model.setValueAt("wide", rowOf(model, "SPACING"), 2);
        model.setValueAt(Boolean.TRUE, rowOf(model, "FRAMED"), 2);
        // Edits in the table stay out of the items until commitValues runs.
        assertEquals(3, h.getInt("COLUMNS"));
        h.commitValues();
        assertEquals(12, h.getInt("COLUMNS"));
        assertEquals(10.0, h.getDouble("SPACING"), 0);
        assertTrue(h.getBool("FRAMED"));

        ((OptionTableModel) model).toggle(0);
        // Closing SIZE at row 0 hides COLUMNS and SPACING, so the STYLE header moves up to row 1.
        assertEquals(-1, rowOf(model, "COLUMNS"));
        assertEquals(1, rowOf(model, "STYLE"));
    }

    /** A group bound to a choice is editable only while the choice has the bound value. */
    @Test
    public void boundGroupFollowsTheControllingChoice() {
        OptionHandler h = new OptionHandler("TRANSFORM");
        h.addEnum("OPERATION", new String[] {"MIRROR", "ROTATE"}, 0);
        OptionGroup rotate = new OptionGroup();
        // addInt returns the new item, so the bounded angle item goes straight into the group.
        rotate.addOption(h.addInt("ROTATION_ANGLE", 0, -360, 360));
        new PropertyBinder(h).bind("OPERATION", "ROTATE", rotate);
        h.getEditor();
        // After getEditor, the first action of each item is the visitor of its editor.
        OptionVisitor angle = (OptionVisitor) h.getItem("ROTATION_ANGLE").getActions().get(0);
        OptionVisitor operation = (OptionVisitor) h.getItem("OPERATION").getActions().get(0);

        // OPERATION starts at index 0, MIRROR, which is not the bound value, so the angle starts
        // disabled.
        assertFalse(angle.isEnabled());
        operation.setValue("ROTATE");
        assertTrue(angle.isEnabled());
        operation.setValue("MIRROR");
        assertFalse(angle.isEnabled());
    }
}
