/*
 * A modal settings dialog with two tabs, General and Similarity search, whose values are exchanged
 * through public setters and getters. Every control sits on a null-layout panel at fixed pixel
 * bounds taken from the layout constants, with each label on one row and its field on the next. OK
 * checks only the selected font. It returns to the first tab with an error if the font is missing
 * or its size is outside 1 to 72, and otherwise sets result to 0 and closes. Cancel goes to the
 * dialog itself as its action listener. Values come back as typed, apart from the pathway depth,
 * which is clamped to zero or more.
 */
package org.weldavex.client;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.FontComboBox;
import com.jidesoft.combobox.ListComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class SettingsDialog extends BaseDialog {

  // Components
  private JButton okButton;
  private JButton cancelButton;
  private JTabbedPane tabbedPane;

  private JTextField serverUriField;
  /**
   * Holds the depth as free text; only getPathwayDepth turns it into a non-negative int.
   */
  private JTextField pathwayDepthField;
  private JTextField authorField;
  private JTextField authorMailField;
  private FontComboBox fontComboBox;
  private Font font;
  private ListComboBox organismComboBox;

  private JTextField baseUriField;
  private JTextField submitPathField;
  private JTextField mailAddressField;
  private JCheckBox noExecutionCheckBox;

  // Layout contstants
  private final int labelX = 10;
  private final int firstRowY = 10;
  private final int gapX = 5;
  private final int gapY = 5;
  private final int rowHeight = 20;
  private final int columnOffset = labelX * 1;
  /**
   * Row n starts at firstRowY + n*(rowHeight + gapY) = 10 + 25n, so A is 35, B is 60 and K is 285.
   */
  private final int rowOffsetA = firstRowY + rowHeight * 1 + gapY * 1;
  private final int rowOffsetB = firstRowY + rowHeight * 2 + gapY * 2;
  private final int rowOffsetC = firstRowY + rowHeight * 3 + gapY * 3;
  private final int rowOffsetD = firstRowY + rowHeight * 4 + gapY * 4;
  private final int rowOffsetE = firstRowY + rowHeight * 5 + gapY * 5;
  private final int rowOffsetF = firstRowY + rowHeight * 6 + gapY * 6;
  private final int rowOffsetG = firstRowY + rowHeight * 7 + gapY * 7;
  private final int rowOffsetH = firstRowY + rowHeight * 8 + gapY * 8;
  private final int rowOffsetI = firstRowY + rowHeight * 9 + gapY * 9;
  private final int rowOffsetJ = firstRowY + rowHeight * 10 + gapY * 10;
  private final int rowOffsetK = firstRowY + rowHeight * 11 + gapY * 11;

  /**
   * Fields start at labelX + gapX = 15 and are 300 wide, so they end at x=315, inside the 340-wide
   * dialog.
   */
  private final int labelWidth = 180;
  private final int fieldWidth = 300;
  private final int listWidth = 300;

  private final int fieldColumnX = 85;

  public SettingsDialog(Frame frame) {
    super(frame);
    initDialog(frame);
    pack();
  }

  private void initDialog(Frame frame) {
    setTitle("Settings");
    // A modal dialog makes setVisible(true) block the calling thread until the dialog is hidden.
    setModal(true);

    // Button panel added to content pane
    JPanel panel = new JPanel();
    this.addButtons(panel);
    panel.setPreferredSize(new Dimension(340, 40));

    // Tabbed pane added to content pane
    this.tabbedPane = new JTabbedPane();
    this.addGeneralTab(this.tabbedPane);
    this.addSimilarityTab(this.tabbedPane);
    this.tabbedPane.setPreferredSize(new Dimension(340, 320));

    // Dialog
    JPanel dialogPanel = new JPanel();
    dialogPanel.setLayout(new BorderLayout());
    dialogPanel.add(this.tabbedPane, BorderLayout.CENTER);
    dialogPanel.add(panel, BorderLayout.SOUTH);
    getContentPane().add(dialogPanel);
    dialogPanel.setPreferredSize(new Dimension(340, 390));
    // The tab pane (320) plus the button panel (40) gives the 360 inner height. pack, called after
    // initDialog, replaces this explicit size with one computed from the preferred sizes.
    setSize(new Dimension(340, 390));

    centerOver(frame);
  }

  /**
   * OK goes through onOk for validation. Cancel is handed to this dialog as its ActionListener, so
   * BaseDialog's actionPerformed handles it. Because OK is the default button, Enter pressed in a
   * text field normally triggers onOk.
   */
  private void addButtons(JPanel panel) {
    this.okButton = new JButton("OK");
    this.okButton.setMnemonic('O');
    this.cancelButton = new JButton("Cancel");
    this.cancelButton.setMnemonic('C');
    this.okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent event) {
        onOk(event);
      }
    });
    panel.add(this.okButton);
    panel.add(this.cancelButton);

    this.cancelButton.addActionListener(this);
    getRootPane().setDefaultButton(this.okButton);
  }

  private void addGeneralTab(JTabbedPane tabbedPane) {
    // Server URI
    JLabel serverUriLabel = new JLabel("Server URI: ");
    serverUriLabel.setDisplayedMnemonic('U');
    this.serverUriField = new JTextField();
    serverUriLabel.setLabelFor(this.serverUriField);

    // Pathway Depth
    JLabel pathwayDepthLabel = new JLabel("Pathway Depth: ");
    pathwayDepthLabel.setDisplayedMnemonic('D');
    this.pathwayDepthField = new JTextField();
    pathwayDepthLabel.setLabelFor(this.pathwayDepthField);

    // Author
    JLabel authorLabel = new JLabel("Author: ");
    authorLabel.setDisplayedMnemonic('A');
    this.authorField = new JTextField();
    authorLabel.setLabelFor(this.authorField);

    // Author mail
    JLabel authorMailLabel = new JLabel("Author's Mail Address: ");
    authorMailLabel.setDisplayedMnemonic('M');
    this.authorMailField = new JTextField();
    authorMailLabel.setLabelFor(this.authorMailField);

    // Font
    JLabel fontLabel = new JLabel("Font: ");
    fontLabel.setDisplayedMnemonic('F');
    this.fontComboBox = new FontComboBox();
    fontLabel.setLabelFor(this.fontComboBox);

    // Organism
    JLabel organismLabel = new JLabel("Organism: ");
    organismLabel.setDisplayedMnemonic('O');
    // The organism list is read once here, so the choices stay fixed for the life of the dialog.
    String[] values = InohApp.getApp().getOrganismList().getOrganisms();
    this.organismComboBox = new ListComboBox(values);
    organismLabel.setLabelFor(this.organismComboBox);
    ((AbstractComboBox.EditorComponent) this.organismComboBox.getEditor()).setEditable(false);

    // Bounding
    serverUriLabel.setBounds(new Rectangle(labelX, firstRowY, labelWidth, rowHeight));
    this.serverUriField.setBounds(new Rectangle(labelX + gapX, rowOffsetA, fieldWidth, rowHeight));
    pathwayDepthLabel.setBounds(new Rectangle(labelX, rowOffsetB, labelWidth, rowHeight));
    this.pathwayDepthField.setBounds(new Rectangle(labelX + gapX, rowOffsetC, fieldWidth, rowHeight));
    authorLabel.setBounds(new Rectangle(labelX, rowOffsetD, labelWidth, rowHeight));
    this.authorField.setBounds(new Rectangle(labelX + gapX, rowOffsetE, fieldWidth, rowHeight));
    authorMailLabel.setBounds(new Rectangle(labelX, rowOffsetF, labelWidth, rowHeight));
    this.authorMailField.setBounds(new Rectangle(labelX + gapX, rowOffsetG, fieldWidth, rowHeight));
    fontLabel.setBounds(new Rectangle(labelX, rowOffsetH, labelWidth, rowHeight));
    this.fontComboBox.setBounds(new Rectangle(labelX + gapX, rowOffsetI, fieldWidth, rowHeight));
    organismLabel.setBounds(new Rectangle(labelX, rowOffsetJ, labelWidth, rowHeight));
    this.organismComboBox.setBounds(new Rectangle(labelX + gapX, rowOffsetK, fieldWidth, rowHeight));

    JPanel tabPanel = new JPanel();
    tabbedPane.addTab("General", tabPanel);
    tabPanel.setLayout(null);
    tabPanel.add(serverUriLabel, null);
    tabPanel.add(this.serverUriField, null);
    tabPanel.add(pathwayDepthLabel, null);
    tabPanel.add(this.pathwayDepthField, null);
    tabPanel.add(authorLabel, null);
    tabPanel.add(this.authorField, null);
    tabPanel.add(authorMailLabel, null);
    tabPanel.add(this.authorMailField, null);
    tabPanel.add(fontLabel, null);
    tabPanel.add(this.fontComboBox, null);
    tabPanel.add(organismLabel, null);
    tabPanel.add(this.organismComboBox, null);

    this.bindEscapeKey(this.serverUriField, true);
    this.bindEscapeKey(this.pathwayDepthField, true);
    this.bindEscapeKey(this.authorField, true);
    this.bindEscapeKey(this.authorMailField, true);
    this.bindEscapeKey(this.fontComboBox, true);
    this.bindEscapeKey(this.organismComboBox, true);
  }

  private void addSimilarityTab(JTabbedPane tabbedPane) {

    // Base URI
    JLabel baseUriLabel = new JLabel("Base URI of Server: ");
    baseUriLabel.setDisplayedMnemonic('U');
    this.baseUriField = new JTextField();
    baseUriLabel.setLabelFor(this.baseUriField);

    // Submit Path
    JLabel submitPathLabel = new JLabel("Submit Path(relative path from Base URI): ");
    submitPathLabel.setDisplayedMnemonic('P');
    this.submitPathField = new JTextField();
    submitPathLabel.setLabelFor(this.submitPathField);

    // Mail Address
    JLabel mailAddressLabel = new JLabel("Mail Address: ");
    mailAddressLabel.setDisplayedMnemonic('M');
    this.mailAddressField = new JTextField();
    mailAddressLabel.setLabelFor(this.mailAddressField);

    // No Execution
    this.noExecutionCheckBox = new JCheckBox("No execution");

    // Bounding
    baseUriLabel.setBounds(new Rectangle(labelX, firstRowY, labelWidth, rowHeight));
    this.baseUriField.setBounds(new Rectangle(labelX + gapX, rowOffsetA, fieldWidth, rowHeight));
    // This label takes fieldWidth, 300 rather than 180, which gives its longer text room.
    submitPathLabel.setBounds(new Rectangle(labelX, rowOffsetB, fieldWidth, rowHeight));
    this.submitPathField.setBounds(new Rectangle(labelX + gapX, rowOffsetC, fieldWidth, rowHeight));
    mailAddressLabel.setBounds(new Rectangle(labelX, rowOffsetD, labelWidth, rowHeight));
    this.mailAddressField.setBounds(new Rectangle(labelX + gapX, rowOffsetE, fieldWidth, rowHeight));
    this.noExecutionCheckBox.setBounds(new Rectangle(labelX + gapX, rowOffsetF, fieldWidth, rowHeight));

    JPanel tabPanel = new JPanel();
    tabbedPane.addTab("Similarity search", tabPanel);
    tabPanel.setLayout(null);
    tabPanel.add(baseUriLabel, null);
    tabPanel.add(this.baseUriField, null);
    tabPanel.add(submitPathLabel, null);
    tabPanel.add(this.submitPathField, null);
    tabPanel.add(mailAddressLabel, null);
    tabPanel.add(this.mailAddressField, null);
    tabPanel.add(this.noExecutionCheckBox, null);

    this.bindEscapeKey(this.baseUriField, true);
    this.bindEscapeKey(this.submitPathField, true);
    this.bindEscapeKey(this.mailAddressField, true);
  }

  public void setVisible(boolean bool) {
    super.setVisible(bool);
  }

  public String getServerUri() {
    return this.serverUriField.getText();
  }

  public void setServerUri(String serverUri) {
    // Null becomes an empty string before it reaches the field.
    if (serverUri == null) {
      serverUri = "";
    }
    this.serverUriField.setText(serverUri);
  }

  /**
   * If strToInt throws NumberFormatException the result is 0, and a negative result is raised to
   * 0. A parsed -3 gives 0, and 5 stays 5.
   */
  public int getPathwayDepth() {
    String s = this.pathwayDepthField.getText();
    int result = 0;
    try {
      result = InohUtil.strToInt(s);
    } catch (NumberFormatException ignore) {
      result = 0; // In case of exception, set min value.
    }
    if (result < 0) {
      result = 0;
    }
    return result;
  }

  public void setPathwayDepth(int pathwayDepth) {
    // Matches the lower bound that getPathwayDepth applies.
    if (pathwayDepth < 0) {
      pathwayDepth = 0; // In case of negative, set min value
    }
    this.pathwayDepthField.setText(InohUtil.intToStr(pathwayDepth));
  }

  public String getAuthor() {
    return this.authorField.getText();
  }

  public void setAuthor(String value) {
    this.authorField.setText(value);
  }

  public String getAuthorMail() {
    return this.authorMailField.getText();
  }

  public void setAuthorMail(String value) {
    this.authorMailField.setText(value);
  }

  public Font getFont() {
    return this.fontComboBox.getSelectedFont();
  }

  public void setFont(Font font) {
    this.fontComboBox.setSelectedFont(font);
  }

  public String getOrganism() {
    Object obj = this.organismComboBox.getSelectedItem();
    // Returns an empty string when nothing is selected or the selection is not a String.
    if (obj != null && obj instanceof String) {
      return obj.toString();
    }
    return "";
  }

  /**
   * A value that InohUtil.isEmpty reports as empty becomes an empty string. The item selected is
   * whatever Organism's getValue yields for that string, not the argument itself.
   */
  public void setOrganism(String organism) {
    String value = "";
    if (InohUtil.isEmpty(organism)) {
      value = "";
    } else {
      value = organism;
    }
    Organism org = new Organism(value);
    this.organismComboBox.setSelectedItem(org.getValue());
  }

  public String getBaseUri() {
    return this.baseUriField.getText();
  }

  public void setBaseUri(String baseUri) {
    if (baseUri == null) {
      baseUri = "";
    }
    this.baseUriField.setText(baseUri);
  }

  public String getSubmitPath() {
    return this.submitPathField.getText();
  }

  public void setSubmitPath(String submitPath) {
    if (submitPath == null) {
      submitPath = "";
    }
    this.submitPathField.setText(submitPath);
  }

  public String getMailAddress() {
    return this.mailAddressField.getText();
  }

  public void setMailAddress(String mailAddress) {
    this.mailAddressField.setText(mailAddress);
  }

  public boolean isNoExecution() {
    return this.noExecutionCheckBox.isSelected();
  }

  public void setNoExecution(boolean noExecution) {
    this.noExecutionCheckBox.setSelected(noExecution);
  }

  /**
   * Only the font is validated here. A 12-point font passes. A size of 0 or 73 shows the size
   * message, and the method returns without touching result, which leaves the dialog open.
   */
  private void onOk(ActionEvent event) {

    // Check parameters
    final String FONT_NULL = "Font is null.";
    final String FONT_INVALID_SIZE = "Invalid font size. Value of font size must be positive integer between 1 and 72.";

    Font newFont = this.fontComboBox.getSelectedFont();

    boolean isNullFont = false;
    boolean isInvalidSize = false;
    if (newFont == null) {
      isNullFont = true;
    } else {
      int newSize = newFont.getSize();
      if (1 > newSize || newSize > 72) {
        isInvalidSize = true;
      }
    }

    // Index 0 is the General tab, which holds the font box. Selecting it before requestFocus puts
    // the box on screen so it can take focus.
    if (isNullFont || isInvalidSize) {
      this.tabbedPane.setSelectedIndex(0);
    }

    if (isNullFont) {
      InohUtil.errorMessage(FONT_NULL);
      this.fontComboBox.requestFocus();
      return;
    }

    if (isInvalidSize) {
      InohUtil.errorMessage(FONT_INVALID_SIZE);
      this.fontComboBox.requestFocus();
      return;
    }

    // Reached only after both font checks pass; 0 marks acceptance.
    this.result = 0;
    this.closeDialog();
  }

}
