/*
 * Shows a dialog, titled with the entry name, that lists two attribute maps on two tabs as
 * labelled text rows placed at fixed pixel positions. Both constructors store the maps before
 * building the components and calling pack, because building reads those fields. The system map is
 * cut down to a fixed set of keys before display. The biological map is shown in full, in its
 * insertion order. The Close button sets result to 1 and then closes the dialog.
 */
package org.weldavex.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class DetailInfoDialog extends BaseDialog {

  private String entryName;
  private LinkedHashMap systemAttributes;
  private LinkedHashMap biologicalAttributes;

  public static final int TAB_NONE         = 1;
  public static final int TAB_SYSTEM       = 2;
  public static final int TAB_BIOLOGICAL   = 3;

  public DetailInfoDialog(Frame frame,
                          String entryName,
                          LinkedHashMap systemAttributes,
                          LinkedHashMap biologicalAttributes) {
    super(frame);
    this.entryName = entryName;
    this.systemAttributes = systemAttributes;
    this.biologicalAttributes = biologicalAttributes;
    initComponents(frame);
    pack();
  }

  public DetailInfoDialog(Dialog dialog,
                          String entryName,
                          LinkedHashMap systemAttributes,
                          LinkedHashMap biologicalAttributes) {
    super(dialog);
    this.entryName = entryName;
    this.systemAttributes = systemAttributes;
    this.biologicalAttributes = biologicalAttributes;
    initComponents(dialog);
    pack();
  }

  /**
   * The tab pane asks for 700x320 and the button strip for 700x40, so pack gives the content an
   * inner size of 700x360.
   */
  private void initComponents(Window owner) {
    String title = "Detail information";
    title += " (" + this.entryName + ")";
    this.setTitle(title);

    // tabbed pane added to content pane
    JTabbedPane tabbedPane = new JTabbedPane();
    initTabs(tabbedPane);

    // button panel added to content pane
    JButton closeButton = new JButton("Close");
    closeButton.setMnemonic('C');
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onClose(event);
      }
    });
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(closeButton);
    buttonPanel.setPreferredSize(new Dimension(700, 40));

    tabbedPane.setPreferredSize(new Dimension(700, 320));

    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.add(tabbedPane, BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);
    this.getContentPane().add(panel);

    centerOver(owner);
    bindEscapeKey(closeButton, true);
  }

  private void initTabs(JTabbedPane tabbedPane) {
    addAttributeTabs(tabbedPane);
  }

  private void addAttributeTabs(JTabbedPane tabbedPane) {
    JPanel systemPanel = new JPanel();
    fillAttributePanel(systemPanel, filterSystemAttributes(this.systemAttributes));
    JScrollPane systemScrollPane = new JScrollPane();
    systemScrollPane.setViewportView(systemPanel);
    tabbedPane.addTab("System Attributes", systemScrollPane);

    JPanel biologicalPanel = new JPanel();
    fillAttributePanel(biologicalPanel, this.biologicalAttributes);
    JScrollPane biologicalScrollPane = new JScrollPane();
    biologicalScrollPane.setViewportView(biologicalPanel);
    tabbedPane.addTab("Biological Attributes", biologicalScrollPane);
  }

  /**
   * Filter of Systems Attributes
   *
   * Only the following 'AttributeName' is displayed.
   */
  private LinkedHashMap filterSystemAttributes(LinkedHashMap src) {
    LinkedHashMap dist = new LinkedHashMap();
    dist.put("GID", src.get("GID"));
    dist.put("LID", src.get("LID"));
    dist.put("DisplayName", src.get("DisplayName"));
    dist.put("Type", src.get("Type"));
    dist.put("MatID", src.get("MatID"));
    dist.put("PreMatID", src.get("PreMatID"));
    dist.put("INOHID", src.get("INOHID"));
    dist.put("secondaryINOHID", src.get("secondaryINOHID"));
    dist.put("Comment", src.get("Comment"));
    return dist;
  }

  /**
   * With a null layout, each row keeps only the bounds set in addAttributeRows, and the scroll
   * pane learns the panel's extent only from the preferred size set there.
   */
  private void fillAttributePanel(JPanel panel, LinkedHashMap map) {
    panel.setLayout(null);
    addAttributeRows(panel, map);
  }

  /**
   * Stacks rows in map order at x=10, each 680x28, so row 2 sits at y=56. After nine rows the
   * preferred size is 680x252. Values must be Strings or null, or the cast fails.
   */
  private void addAttributeRows(JPanel panel, LinkedHashMap map) {
    int index = 0;
    for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String name = (String) entry.getKey();
      String value = (String) entry.getValue();
      JPanel row = new JPanel();
      addAttributeRow(panel, row, name, value);
      panel.add(row);
      // The size is read after addAttributeRow has set it. Read any earlier, it would be 0x0 and
      // every row would land at y=0.
      Dimension dim = row.getSize();
      row.setBounds(10, index * dim.height, dim.width, dim.height);
      panel.setPreferredSize(new Dimension(dim.width, (index + 1) * dim.height));
      index++;
    }
  }

  /**
   * The label sits at x 15, 145 wide, and the field at x 162, 505 wide. Both are 17 high inside
   * the 28-high row, so the field ends at 667, within the 680 width.
   */
  private void addAttributeRow(JPanel panel, JPanel row, String name, String value) {
    row.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    JLabel label = new JLabel(name + ":");
    JTextField textField = new JTextField(value);
    textField.setEditable(true);
    // A caret at 0 keeps the start of a long value in view instead of its end.
    textField.setCaretPosition(0);
    textField.setToolTipText(value);

    label.setBounds(new Rectangle(15, 5, 145, 17));
    textField.setBounds(new Rectangle(162, 5, 505, 17));

    row.setLayout(null);
    row.add(label, null);
    row.add(textField, null);
    row.setSize(new Dimension(680, 28));
  }

  private void prepareShow() {
  }

  public void setVisible(boolean bool) {
    this.prepareShow();
    super.setVisible(bool);
  }

  private void onClose(ActionEvent event) {
    this.result = 1;
    this.closeDialog();
  }

}
