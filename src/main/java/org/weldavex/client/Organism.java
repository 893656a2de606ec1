package org.weldavex.client;

/**
 * INOH Organism attribute value class
 *
 */
public class Organism {

  /** attribute value */
  protected String m_value;


  /**
   * Constructor
   */
  protected Organism() {
    // m_value is never null. Both constructors and setValue store "" in place of null.
    m_value = "";
  }

  /**
   * Constructor
   *
   * @param defId Species definition ID(ex, 001)
   */
  protected Organism(String defId) {
    setValue(defId);
  }

  /**
   * Copy Constructor
   *
   * @param organism Organism attribute value
   */
  protected Organism(Organism organism) {
    this.m_value = organism.m_value;
  }

  /**
   * Get Species definition ID(ex, 001)
   *
   * @return Species definition ID
   */
  public String getValue() {
    return m_value;
  }

  /**
   * Set Species definition ID(ex, 001)
   *
   * @param defId Species definition ID
   */
  public void setValue(String defId) {
    // Null and "" are both stored as "", so getValue never returns null.
    this.m_value = ( InohUtil.isEmpty(defId) ? "" : defId );
  } /* end of setValue() */

  /**
   * Convert to string
   *
   * @return value string
   */
  public String toString() {
    return m_value;
  }

} /* end of class Organism */
