/*
 * Gives access to a stored value object and to its label geometry.
 */
package app.layout;

import app.path.LabelInfo;

public interface LayoutHolder {
  public Object getValue();
  public void setValue(Object value);
  public LabelInfo getLabelInfo();
}
