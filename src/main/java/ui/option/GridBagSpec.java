package ui.option;

import java.awt.GridBagConstraints;

/**
 * The place of a component in a {@link NestedGridBagLayout}.
 */
class GridBagSpec {
  private final GridBagConstraints constraints;

  public GridBagSpec(GridBagConstraints constraints) {
    // Copies are made going in and going out, so later changes to either constraints object never
    // alter the stored place.
    this.constraints = (GridBagConstraints) constraints.clone();
  }

  public GridBagConstraints toGridBagConstraints() {
    return (GridBagConstraints) constraints.clone();
  }
}
