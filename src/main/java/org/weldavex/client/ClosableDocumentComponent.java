/*
 * Wraps a Swing component as a document component and adds an allowClosing flag, which starts
 * false and is only stored and handed back to callers.
 */
package org.weldavex.client;

import com.jidesoft.document.DocumentComponent;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ClosableDocumentComponent extends DocumentComponent {

  private boolean allowClosing = false;

  public ClosableDocumentComponent(JComponent component, String id,
                                   String title, Icon icon) {
    super(component, id, title, icon);
  }

  public ClosableDocumentComponent(JComponent component, String id) {
    super(component, id);
  }

  public ClosableDocumentComponent(JComponent component, String id,
                                   String title) {
    super(component, id, title);
  }

  public boolean allowClosing() {
    return allowClosing;
  }

  public void setAllowClosing(boolean allowClosing) {
    this.allowClosing = allowClosing;
  }

  /**
   * Reports closable unconditionally, whatever the allowClosing flag holds.
   */
  public boolean isClosable() {
    return true;
  }
}
