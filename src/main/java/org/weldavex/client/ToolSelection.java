package org.weldavex.client;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JToggleButton;

/**
 * A class for selecting tools (i.e. elements on the tool palette).
 */
public class ToolSelection implements ItemListener {

    // button groups
    private ArrayList buttonGroups = new ArrayList();
    /**
     * Last button recorded as selected, or null when none. It is cast to JToggleButton when read,
     * so only toggle buttons should be registered.
     */
    private ItemSelectable selectedButton = null;

    /**
     * Only set and read through setView and getView2; itemStateChanged takes its view from the
     * main frame instead.
     */
    private EditorView view;

    /**
     * Adds a button group.
     */
    public void addGroup(AbstractToolButtonPanel group) {
        // Listeners are attached on every call, so adding the same group twice makes each of its
        // buttons notify this listener twice.
        buttonGroups.add(group);
        addItemListeners(group);
    }

    /**
     * Add the item listeners to the tool buttons.
     */
    private void addItemListeners(AbstractToolButtonPanel group) {
        ArrayList buttons = group.getToolButtons();
        // A group without buttons still takes part in deselectAll and findGroup but gets no
        // listeners.
        if(buttons == null){
            return;
        }
        int n = buttons.size();
        for (int i = 0; i < n; ++i) {
            ((ItemSelectable) buttons.get(i)).addItemListener(this);
        }
    }

    /**
     * Handler for button selection and deselection.
     */
    public void itemStateChanged(ItemEvent event) {
        ItemSelectable item = event.getItemSelectable();
        int stateChange = event.getStateChange();
        if (stateChange == ItemEvent.SELECTED) {
            // In reduced mode any selection is undone at once, so no tool stays active.
            if(InohApp.getApp().isReducedMode()) {
                InohUtil.errorMessage("Can't edit in reduced view mode.");
                deselectAll();
                return;
            }
            // Reselecting the current button does nothing, so the graph selection is left as is.
            if (selectedButton != item) {
                JToggleButton oldSelectedButton = (JToggleButton) selectedButton;
                JToggleButton selectedButton = (JToggleButton) item;
                if (oldSelectedButton != null) {
                    // This fires a DESELECTED event back into this handler, which runs deselectAll
                    // before the new button is marked below.
                    oldSelectedButton.setSelected(false);
                }
                if (selectedButton != null) {
                    selectedButton.setSelected(true);
                    // Set only after the DESELECTED pass above has reset the field to null.
                    this.selectedButton = selectedButton;
                }

                EditorView view = InohApp.getApp().getMainFrame().getView();
                if (view != null) {
                    graph.view.Graph2D view2 = view.getGraphView();
                    if (view2 != null) {
                        // Graph selection is kept for connection tools, and for center-center
                        // tools while two nodes are selected; every other tool clears it first.
                        if (!ToolSelection.this.isConnectionButton(selectedButton)
                            && (!ToolSelection.this.isCcButton(selectedButton)
                            || !GraphUtil.isTwoNodesSelected(view2))) {
                            // unselecting all
                            view2.unselectAll();
                            view2.updateViews();
                        }
                    }
                }
            }
        } else if (stateChange == ItemEvent.DESELECTED) {
            // Deselecting any one button clears every group, not just the button's own.
            deselectAll();
        }
    }

    /**
     * Returns the tool button which is selected.
     * 
     * @return selected tool button - null if none is selected.
     */
    public JToggleButton getSelectedButton() {
        return (JToggleButton) selectedButton;
    }

    /**
     * Unselects all tools in all groups.
     */
    public void deselectAll() {
        for (int i = 0; i < buttonGroups.size(); ++i) {
            ((AbstractToolButtonPanel) buttonGroups.get(i)).clearSelection();
        }
        selectedButton = null;
    }

    /**
     * Returns the name of the currently selected tool.
     */
    public String getSelectedName() {
        return (selectedButton == null) ? null :
            ((JToggleButton) selectedButton).getName();
    }

    /**
     * Returns AbstractToolButtonPanel to which button belongs.
     */
    public AbstractToolButtonPanel findGroup(JToggleButton button) {
        // Groups are searched in the order they were added; the first group containing the button
        // wins.
        for (int i = 0; i < buttonGroups.size(); ++i) {
            AbstractToolButtonPanel group =
                (AbstractToolButtonPanel) buttonGroups.get(i);
            if (group.containsButton(button)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns if button is editable or not
     */
    public boolean isEditableButton(final JToggleButton button) {
        if (button == null) {
            return false;
        }

        AbstractToolButtonPanel buttonPanel = findGroup(button);
        // True when the button's group is a ToolButtonPanel or a CenterSelectionAction; a button
        // in no group gives false.
        return buttonPanel instanceof ToolButtonPanel
            || buttonPanel instanceof CenterSelectionAction;
    }

    /**
     * Returns if button is a passing type or not
     */
    public boolean isPassingButton(final JToggleButton button) {
        if (button == null) {
            return false;
        }

        AbstractToolButtonPanel buttonPanel = findGroup(button);
        return buttonPanel instanceof ToolButtonPanel;
    }

    /**
     * Returns if button is a connection type or not
     */
    public boolean isConnectionButton(final JToggleButton button) {
        if (button == null) {
            return false;
        }

        AbstractToolButtonPanel buttonPanel = findGroup(button);
        return buttonPanel instanceof CenterSelectionAction;
    }

    /**
     * Returns if button is a center-center type or not
     */
    public boolean isCcButton(final JToggleButton button) {
        if (button == null) {
            return false;
        }

        AbstractToolButtonPanel buttonPanel = findGroup(button);
        return buttonPanel instanceof EdgeToggleGroup;
    }

    public void setView(EditorView view) {
        this.view = view;
    }

    public EditorView getView2() {
        return this.view;
    }
}
