/*
 * Byte bit flags for a label's position, as stored by LabelLayoutInput.
 */
package app.layout;

public interface PositionFlags {
  public final static byte NONE = 0x00;
  public final static byte LEFT = 0x01;
  public final static byte RIGHT = 0x02;
  public final static byte TOP = 0x04;
  /**
   * Equals 0x07, so it shares a bit with each of LEFT, RIGHT and TOP under a mask test; ALL_SIDES
   * likewise equals 0x38.
   */
  public final static byte HORIZONTAL_CENTER = LEFT | RIGHT | TOP;
  public final static byte BOTTOM = 0x08;
  public final static byte CENTER = 0x10;
  public final static byte VERTICAL_CENTER = 0x20;
  public final static byte ALL_SIDES = BOTTOM | CENTER | VERTICAL_CENTER;
}
