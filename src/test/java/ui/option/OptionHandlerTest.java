package ui.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.text.Document;

import org.junit.Test;

public class OptionHandlerTest {

    /**
     * The defaults are EXEC_POLICY index 1 and MIN_LAYER_DISTANCE 40; the tests compare against
     * these.
     */
    private static OptionHandler diagramHandler() {
        OptionHandler h = new OptionHandler("Diagram Layout Option");
        h.useSection("Exec Option");
        // "Post Only" is index 2, the value expected after commit.
        h.addEnum("EXEC_POLICY", new String[] {"*", "AutoLayout+Post", "Post Only"}, 1);
        h.useSection("Hierarchic Details");
        h.addDouble("MIN_LAYER_DISTANCE", 40);
        return h;
    }

    /**
     * Takes the item's first action as its editor; each test calls getEditor() before looking one
     * up.
     */
    private static OptionVisitor editorOf(OptionHandler h, String label) {
        return (OptionVisitor) h.getItem(label).getActions().get(0);
    }

    /** The layout option dialog: what is chosen in the editors reaches getEnum/getDouble on OK, Reset brings the defaults back. */
    @Test
    public void editorValuesReachTheHandlerOnCommitAndResetRestoresDefaults() {
        OptionHandler h = diagramHandler();
        h.getEditor();
        editorOf(h, "EXEC_POLICY").setValue("Post Only");
        editorOf(h, "MIN_LAYER_DISTANCE").setValue(new Double(12.5));
        assertEquals(1, h.getEnum("EXEC_POLICY"));   // nothing reaches the items before OK
        // Values must pass checkValues before commitValues copies them to the items.
        assertTrue(h.checkValues());
        h.commitValues();
        assertEquals(2, h.getEnum("EXEC_POLICY"));
        assertEquals(12.5, h.getDouble("MIN_LAYER_DISTANCE"), 0);

        h.resetValues();
        assertEquals(1, h.getEnum("EXEC_POLICY"));
        assertEquals(40, h.getDouble("MIN_LAYER_DISTANCE"), 0);
        // Reset also updates the editor text, which shows the double as "40.0".
        assertEquals("40.0", ((TextOptionEditor) editorOf(h, "MIN_LAYER_DISTANCE")).textComponent.getText());
    }

    /** A double field without bounds takes only decimal text; a bounded int field clamps what is typed. */
    @Test
    public void numberFieldsFilterAndClampTheirText() throws Exception {
        OptionHandler h = diagramHandler();
        h.addInt("ITERATIONS", 5, 1, Integer.MAX_VALUE);
        // Leaves only the lower bound 1 on ITERATIONS.
        h.getItem("ITERATIONS").removeAttribute(IntItem.MAX_VALUE_KEY);
        h.getEditor();
        Document d = ((TextOptionEditor) editorOf(h, "MIN_LAYER_DISTANCE")).getDocument();
        // The letter is refused whole, and the text stays "40.0".
        d.insertString(d.getLength(), "x", null);
        assertEquals("40.0", d.getText(0, d.getLength()));
        // An exponent counts as decimal text and is kept.
        d.insertString(d.getLength(), "e2", null);
        assertEquals("40.0e2", d.getText(0, d.getLength()));

        TextOptionEditor ints = (TextOptionEditor) editorOf(h, "ITERATIONS");
        // -7 is below the minimum of 1, so both the value and the shown text become 1.
        ints.setText("-7", false);
        assertEquals(new Integer(1), ints.getValue());
        assertEquals("1", ints.textComponent.getText());
    }

    /** Binding a group to a choice after the dialog's editor exists: the group's fields follow the choice at once. */
    @Test
    public void groupBoundAfterTheEditorExistsFollowsTheController() {
        OptionHandler h = diagramHandler();
        OptionGroup details = new OptionGroup();
        details.addOption(h.getItem("MIN_LAYER_DISTANCE"));
        h.getEditor();
        // EXEC_POLICY still holds index 1, not "Post Only", so the bound field is disabled as soon
        // as the binding is made.
        new PropertyBinder(h).bind("EXEC_POLICY", "Post Only", details);
        assertFalse(editorOf(h, "MIN_LAYER_DISTANCE").isEnabled());
        editorOf(h, "EXEC_POLICY").setValue("Post Only");
        assertTrue(editorOf(h, "MIN_LAYER_DISTANCE").isEnabled());
    }
}
