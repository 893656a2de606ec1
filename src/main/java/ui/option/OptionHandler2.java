/*
 * An option item that also reports required, visible and nullable flags, a label, and values
 * stored under user-data keys.
 */
package ui.option;

interface OptionHandler2 extends OptionItem
{
  public boolean isRequired();

  public boolean isVisible();

  public boolean isNullable();

  public String getLabel();

  public Object getValue(String aUserDataKey);
}
