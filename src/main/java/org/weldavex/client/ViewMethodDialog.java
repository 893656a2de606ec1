/*
 * Shows a modal dialog in which the user chooses how to view something: in separate tabs, added to
 * the current tab, or, when several tabs are possible, in a single tab. The AutoLayout check box
 * can be toggled as well. Each view button stores one of the mode constants as the result and
 * closes the dialog, and Cancel calls cancel(). Both constructors store the options, build the
 * components, pack, and then focus the preferred default button.
 */
package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Inoh ViewMethodDialog class.
 */
public class ViewMethodDialog extends BaseDialog
{
    /**
     * Controls the plural label of the separate-tab button and whether the single-tab button is
     * shown.
     */
    private boolean multipleTabs;
    private boolean preferAddButton;
    private JButton viewSeparateButton;
    private JButton addToCurrentButton;
    private JButton viewSingleButton;
    private JButton cancelButton;

    /**
     * Initial check box state; isAutoLayout refreshes it from the check box.
     */
    private boolean autoLayout;
    private JCheckBox autoLayoutBox;

    /**
     * @param parent
     *            parent frame
     * @param multipleTabs
     *            true if view-separate-tabs is available
     * @param preferAddButton
     *            true if prefer add-to-current button
     * @param autoLayout
     *            initial state of the AutoLayout check box
     */
    public ViewMethodDialog(Frame parent, boolean multipleTabs, boolean preferAddButton, boolean autoLayout)
    {
        super(parent);
        this.multipleTabs = multipleTabs;
        this.preferAddButton = preferAddButton;
        this.autoLayout = autoLayout;
        initComponents(parent);
        pack();
        // Focus is requested after pack(), once the components have been laid out.
        focusDefaultButton();
    }

    /**
     * @param parent
     *            parent dialog
     * @param multipleTabs
     *            true if view-separate-tabs is available
     * @param preferAddButton
     *            true if prefer add-to-current button
     * @param autoLayout
     *            initial state of the AutoLayout check box
     */
    public ViewMethodDialog(Dialog parent, boolean multipleTabs, boolean preferAddButton, boolean autoLayout)
    {
        super(parent);
        this.multipleTabs = multipleTabs;
        this.preferAddButton = preferAddButton;
        this.autoLayout = autoLayout;
        initComponents(parent);
        pack();
        focusDefaultButton();
    }

    /**
     * Builds the dialog components.
     */
    private void initComponents(Window parent)
    {
        setTitle("View method selection");
        setModal(true);

        JPanel p1 = new JPanel();
        // With multipleTabs false the label is singular, and the single-tab button is built but
        // never added to the panel.
        String label1 = (multipleTabs ? "View in separate tab(s)" : "View in separate tab");
        viewSeparateButton = new JButton(label1);
        viewSeparateButton.setMnemonic(KeyEvent.VK_S);
        addToCurrentButton = new JButton("Add to the current tab");
        addToCurrentButton.setMnemonic(KeyEvent.VK_A);
        viewSingleButton = new JButton("View in single tab");
        viewSingleButton.setMnemonic(KeyEvent.VK_G);
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic(KeyEvent.VK_C);

        viewSeparateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onViewSeparateTabs(e);
            }
        });

        addToCurrentButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onAddToCurrentTab(e);
            }
        });

        viewSingleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onViewSingleTab(e);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel(e);
            }
        });

        autoLayoutBox = new JCheckBox("AutoLayout", autoLayout);
        autoLayoutBox.setSelected(autoLayout);

        // One column with any number of rows and a 5-pixel vertical gap between them.
        p1.setLayout(new GridLayout(0, 1, 0, 5));
        p1.add(viewSeparateButton);
        p1.add(addToCurrentButton);
        if (multipleTabs) {
            p1.add(viewSingleButton);
        }
        p1.add(cancelButton);
        p1.add(autoLayoutBox);

        // The single-tab button is also sized even when it is not shown.
        viewSeparateButton.setPreferredSize(new Dimension(200, 30));
        addToCurrentButton.setPreferredSize(new Dimension(200, 30));
        viewSingleButton.setPreferredSize(new Dimension(200, 30));
        cancelButton.setPreferredSize(new Dimension(200, 30));
        autoLayoutBox.setPreferredSize(new Dimension(200, 30));


        JPanel centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(p1, BorderLayout.CENTER);
        this.getContentPane().add(centerPanel);

        centerOver(parent);
        this.bindEscapeKey(viewSeparateButton, true);
    }

    private void focusDefaultButton()
    {
        // Focus goes to "Add to the current tab" when preferAddButton is true, otherwise to the
        // separate-tab button.
        if (preferAddButton) {
            addToCurrentButton.requestFocusInWindow();
        } else {
            viewSeparateButton.requestFocusInWindow();
        }
    }

    /**
     * called just before dialog.setVisible(true) is made.
     */
    private void prepareShow()
    {
    }

    /**
     * Shows or hides the dialog.
     * 
     * @param b
     *            true to show the dialog, false to hide it
     */
    public void setVisible(boolean b)
    {
        prepareShow();
        super.setVisible(b);
    }

    public boolean isAutoLayout()
    {
        // The check box is read at call time, so the value reflects the user's choice after the
        // dialog closes.
        autoLayout = autoLayoutBox.isSelected();
        return autoLayout;
    }

    private void onViewSeparateTabs(ActionEvent e)
    {
        // Each view button records its mode in result before closing; the constants are 1, 2 and
        // 3.
        result = viewSeparateMode;
        closeDialog();
    }

    private void onAddToCurrentTab(ActionEvent e)
    {
        result = addToCurrentMode;
        closeDialog();
    }

    private void onViewSingleTab(ActionEvent e)
    {
        result = viewSingleMode;
        closeDialog();
    }

    private void onCancel(ActionEvent e)
    {
        // Cancel leaves result unchanged here and delegates to cancel().
        cancel();
    }

    // Result values set when one of the view buttons is pressed.
    public static final int viewSeparateMode = 1;
    public static final int addToCurrentMode = 2;
    public static final int viewSingleMode = 3;
}
