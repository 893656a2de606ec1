package org.weldavex.client;

/**
 * INOH multivalue attribute value
 *
 */
public class MultiValue extends AttrValue {

  /**
   * Every constructor only passes through to AttrValue, and this type adds no state of its own.
   */
  public MultiValue() {
    super();
  }

  public MultiValue(String val) {
    super(val);
  }

  public MultiValue(String[] vals) {
    super(vals);
  }

  public MultiValue(MultiValue mvVal) {
    super(mvVal);
  }

} /* end of class MultiValue */
