/*
 * An option item holding a Boolean, written with the type name Bool.
 */
package ui.option;

/**
 * A yes/no option.
 */
public class BoolItem extends AbstractOptionItem implements BooleanItemMarker {
  public BoolItem(String label, boolean value) {
    super(label, Boolean.valueOf(value));
  }

  public String getTypeName() {
    return "Bool";
  }
}
