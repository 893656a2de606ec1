/*
 * Edits a file-path option with a text field and a "..." button side by side in a GridBag panel.
 * Pressing plain Enter commits the typed text. The button opens a file chooser, either supplied by
 * the item or newly created, starts it in the directory of the current text, and on approval
 * commits a canonical path. getComponent returns the wrapping panel, and setEnabled switches the
 * field, button and panel together.
 */
package ui.option;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.graph.util.Log;

class FileEditor extends TextOptionEditor
{
  private JComponent panel;
  private JButton browseButton;


  public FileEditor(final AbstractOptionItem item)
  {
    super(item, new JTextField(5));

    final JTextField field = (JTextField) textComponent;
    field.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ev)
      {
        // getModifiers() of 0 restricts the commit to Enter without Shift, Ctrl or Alt.
        if (KeyEvent.VK_ENTER == ev.getKeyCode() && 0 == ev.getModifiers()) {
          setValue(field.getText());
        }
      }
    });

    final JButton button = new JButton("...");
    button.setMargin(new Insets(0, 0, 0, 0));
    // The button keeps its preferred width but takes the text field's height, so both line up in
    // one row.
    button.setPreferredSize(
        new Dimension(button.getPreferredSize().width, field.getPreferredSize().height));

    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev)
      {
        JFileChooser chooser = getFileChooser();
        updateChooserDirectory(chooser);

        final int status = showChooser(chooser);
        if (status == JFileChooser.APPROVE_OPTION) {

          String fileName = null;
          try {
            final File file = chooser.getSelectedFile();
            // An existing selection is stored as its own canonical path. A name that does not
            // exist yet is replaced by its parent directory's canonical path.
            fileName = ((file == null) || file.exists())
                     ? file.getCanonicalPath()
                     : file.getParentFile().getCanonicalPath();
            setValue(fileName);
            // Committing a chosen path leaves the undefined state, which restores the field's
            // normal background.
            setUpdating(false);
          } catch (IOException ex) {
            // If canonicalization fails, the failure is only logged and the option value stays as
            // it was.
            Log.warn("file problem: " + ex);
          }
        }
      }
    });

    browseButton = button;

    JPanel ribbon = new JPanel(new GridBagLayout());

    GridBagConstraints constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.EAST;
    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.gridwidth = 1;
    constr.gridheight = 1;
    constr.gridx = 0;
    constr.gridy = 0;
    // The field column takes all extra horizontal space, while the button column (weightx 0) stays
    // at its preferred size.
    constr.weightx = 1.0D;
    constr.weighty = 0.0D;
    ribbon.add(field, constr);

    constr = new GridBagConstraints();
    constr.anchor = GridBagConstraints.WEST;
    constr.fill = GridBagConstraints.NONE;
    constr.gridwidth = 1;
    constr.gridheight = 1;
    constr.gridx = 1;
    constr.gridy = 0;
    constr.weightx = 0.0D;
    constr.weighty = 0.0D;
    ribbon.add(button, constr);

    panel = ribbon;
  }


  public void setEnabled(boolean flag)
  {
    // The text field's enabled flag stands for the whole editor. An unchanged flag returns early
    // so no event fires.
    final boolean old = textComponent.isEnabled();
    if (old == flag) {
      return;
    }

    browseButton.setEnabled(flag);
    textComponent.setEnabled(flag);
    panel.setEnabled(flag);

    fireEnabledChanged(old, flag);
  }


  public void setUpdating(boolean flag)
  {
    if (isUpdating() == flag) {
      return;
    }

    boolean oldState = updating;
    updating = flag;
    if(flag) {
      // While updating, which means the value is undefined, the field is blanked and tinted.
      // Leaving that state picks the active or inactive background depending on isEnabled.
      textComponent.setBackground(UiUtil.getUndefinedColor());
      textComponent.setText("");
    } else {
      textComponent.setBackground(isEnabled() ? UiUtil.getColor("TextField.background") : UiUtil.getColor("TextField.inactiveBackground"));
    }
    fireUpdatingChanged(oldState, flag);
  }


  public JComponent getComponent()
  {
    return panel;
  }


  private JFileChooser getFileChooser()
  {
    // The item may carry a preconfigured chooser under FILE_CHOOSER_KEY. Any other attribute value
    // yields a fresh open dialog.
    final Object obj = item.getAttribute(FileItem.FILE_CHOOSER_KEY);
    if (obj instanceof JFileChooser) {
      return (JFileChooser) obj;
    }
    JFileChooser ch = new JFileChooser();
    ch.setDialogType(JFileChooser.OPEN_DIALOG);
    return ch;
  }


  private void updateChooserDirectory(JFileChooser chooser)
  {
    if (textComponent.getText().length() > 0) {
      File file = new File(textComponent.getText());
      // A path that is not a directory, including one that does not exist, is replaced by its
      // parent: "/tmp/a.txt" starts the chooser in "/tmp". A bare name has no parent, and
      // JFileChooser treats a null directory as its default.
      if (!file.isDirectory()) {
        file = file.getParentFile();
      }
      chooser.setCurrentDirectory(file);
    }
  }


  private int showChooser(JFileChooser chooser)
  {
    // The chooser's dialog type picks the show method. A custom dialog uses the chooser's own
    // approve-button text, and any unknown type opens as an open dialog.
    switch (chooser.getDialogType()) {
    case JFileChooser.OPEN_DIALOG:
      return chooser.showOpenDialog(panel);
    case JFileChooser.SAVE_DIALOG:
      return chooser.showSaveDialog(panel);
    case JFileChooser.CUSTOM_DIALOG:
      return chooser.showDialog(panel, chooser.getApproveButtonText());
    default:
      return chooser.showOpenDialog(panel);
    }
  }
}
