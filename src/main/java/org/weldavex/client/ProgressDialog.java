/*
 * Modal dialog that shows a message, an optional column of status labels, an optional progress bar
 * and an optional Cancel button, centered over its owner. It never closes itself: the window close
 * button is ignored and callers hide it with closeDialog. Cancel asks for confirmation and, on a
 * return of 0, sets result to 2, which callers poll through isCancelled or getResult. Callers
 * drive the bar through setProgress, setMinimum, setMaximum and setIndeterminate, and update label
 * texts through setLabels.
 */
package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

public class ProgressDialog extends JDialog {
    private JLabel[] labels;
    private JProgressBar progressBar = new JProgressBar();

    /**
     * result starts at 0, and only the cancel path changes it, to 2.
     */
    private int result = 0;
    private int minimum = 0;
    private int maximum = 0;
    /**
     * start becomes both the initial minimum and the initial bar value.
     */
    private int startValue = 0;

    public ProgressDialog(Frame owner, String title, String message, String[] args, int start, int max,
                          boolean noProgress, boolean noCancel) {
        super(owner, title, true);
        startValue = start;
        minimum = startValue;
        maximum = max;
        buildLayout(owner, message, args, noProgress, noCancel);
    }

    private void buildLayout(Frame owner, String message, String[] args, boolean noProgress, boolean noCancel) {
        setModal(true);

        JLabel messageLabel = new JLabel();
        messageLabel.setText(message);
        JPanel messagePanel = new JPanel();
        messagePanel.add(messageLabel, null);

        JPanel labelPanel = new JPanel();

        if (args != null && args.length > 0) {
            // One centered label is made per arg, in a one-column grid; with null or empty args,
            // labels stays null.
            labels = new JLabel[args.length];
            labelPanel.setLayout(new GridLayout(args.length, 1));
            for (int i = 0; i < labels.length; i++) {
                JLabel label = new JLabel();
                label.setHorizontalAlignment(JLabel.CENTER);
                labels[i] = label;
                labelPanel.add(label);
                labels[i].setText(args[i]);
            }
        }

        // First, layout components.
        messagePanel.doLayout();
        labelPanel.doLayout();

        int labelCount = (labels == null) ? 0 : labels.length;
        int panelHeight = messageLabel.getSize().height + 2 + labelCount * 18;
        for (int i = 0; i < labelCount; i++) {
            labels[i].doLayout();
            panelHeight += labels[i].getSize().height;
        }

        // Panel1 : message text panel
        JPanel panel1 = new JPanel();
        // The message panel has a fixed 200x60 preferred size whatever the label count.
        panel1.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)));
        panel1.setLayout(new BorderLayout());
        panel1.setMinimumSize(new Dimension(200, 60));
        panel1.setPreferredSize(new Dimension(200, 60));
        panel1.add(messagePanel, BorderLayout.NORTH);
        panel1.add(labelPanel, BorderLayout.CENTER);
        this.getContentPane().add(panel1, BorderLayout.NORTH);

        // Panel2 : progress bar
        JPanel panel2 = new JPanel();
        // With noProgress the bar is not added, but it still exists, so setProgress and the other
        // bar setters keep working.
        if (!noProgress) {
            progressBar.setMinimumSize(new Dimension(100, 20));
            progressBar.setPreferredSize(new Dimension(200, 24));
            progressBar.setStringPainted(true);
            progressBar.setValue(minimum);
            progressBar.setMinimum(minimum);
            progressBar.setMaximum(maximum);
            panel2.add(progressBar, null);
            this.getContentPane().add(panel2, BorderLayout.CENTER);
        }

        // Together with the empty listener, this makes the window's close button do nothing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
            }
        });

        // Panel3 : button panel
        if (!noCancel) {
            JButton cancelButton = new JButton();
            cancelButton.setActionCommand("Cancel");
            cancelButton.setMnemonic('C');
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    ProgressDialog.this.onCancel(event);
                }
            });
            JPanel panel3 = new JPanel();
            panel3.add(cancelButton, null);
            this.getContentPane().add(panel3, BorderLayout.SOUTH);
        }

        // The dialog is centered on its owner after packing; for example, an owner at (100, 100)
        // sized 800x600 and a 220x150 dialog give x = 100 + (800 - 220) / 2 = 390 and y = 100 +
        // (600 - 150) / 2 = 325.
        this.pack();
        Dimension ownerSize = owner.getSize();
        Point point = owner.getLocation();
        Dimension frameSize = this.getSize();
        this.setLocation(point.x + (ownerSize.width - frameSize.width) / 2,
                point.y + (ownerSize.height - frameSize.height) / 2);
    }

    private void onCancel(ActionEvent e) {
        // Confirm cancel
        int ret = InohUtil.showConfirm("Do you want to cancel processing?", "Cancel confirm", 0);
        // Only a return of 0 marks the run cancelled, and the dialog stays open either way.
        if (ret == 0) {
            // 2 marks a cancelled run
            result = 2;
        }
    }

    public void closeDialog() {
        // The dialog is hidden but not disposed.
        setVisible(false);
    }

    public boolean isCancelled() {
        return result == 2;
    }

    public int getResult() {
        return result;
    }

    public void setLabels(String[] args) {
        // Null or empty input, or a dialog built without labels, changes nothing; null entries
        // leave their label as it is.
        if (args == null || args.length <= 0) return;
        if (labels == null || labels.length <= 0) return;

        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                labels[i].setText(args[i]);
            }
        }
    }

    public void setProgress(int value) {
        progressBar.setValue(value);
    }

    public void setMinimum(int min) {
        // Assigning inside the call keeps the field and the bar's minimum in step.
        progressBar.setMinimum(minimum = min);
    }

    public void setMaximum(int max) {
        progressBar.setMaximum(maximum = max);
    }

    public void setIndeterminate(boolean b) {
        progressBar.setIndeterminate(b);
    }
}
