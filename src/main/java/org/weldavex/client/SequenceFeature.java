package org.weldavex.client;

/**
 * INOH sequence feature attribute value class
 *
 */
public class SequenceFeature extends AttrValue {

  /**
   * Every constructor only passes through to AttrValue, and this subclass adds no state.
   */
  public SequenceFeature() {
    super();
  }

  public SequenceFeature(String val) {
    super(val);
  }

  public SequenceFeature(String[] vals) {
    super(vals);
  }

  public SequenceFeature(SequenceFeature seqFeature) {
    super(seqFeature);
  }

} /* end of class SequenceFeature */
