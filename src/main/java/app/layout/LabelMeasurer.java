package app.layout;

/**
 * An interface for measuring labels.
 */
public interface LabelMeasurer
{
  /**
   * Measures the specified label.
   */
  public double measure( BendBase label );
}
