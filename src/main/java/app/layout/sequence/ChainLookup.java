/*
 * Declares a lookup from a node to a LayerGrid.
 */
package app.layout.sequence;

import y.slotmap.Node;

interface ChainLookup {
  LayerGrid getChainFor(Node n);
}
