package app.layout.sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The layering of a graph: layers in top-down order, each holding its nodes in order. The index of
 * a layer is its position in the grid, so it shifts when layers are inserted or removed before it.
 */
public class LayerGrid {
  /**
   * Layer objects in top-down order; a layer's index is its position here.
   */
  private final List layers = new ArrayList();
  final LayoutDataProvider data;

  /**
   * Creates an empty grid whose nodes take their layer in the given data from the layer that
   * holds them.
   */
  public LayerGrid(LayoutDataProvider data) {
    this.data = data;
  }

  public int layerCount() {
    return layers.size();
  }

  public Layer getLayer(int index) {
    return (Layer) layers.get(index);
  }

  /**
   * Inserts an empty layer of the given type at the given index and returns it.
   */
  public Layer insertLayer(byte type, int index) {
    Layer layer = new Layer(this, type);
    // The layer at this index and all later ones move down by one, which changes their indices.
    // The index must lie in 0..layerCount().
    layers.add(index, layer);
    return layer;
  }

  public void removeLayer(int index) {
    layers.remove(index);
  }

  /**
   * Returns a new empty grid, for example to layer a part of the graph on its own.
   */
  public LayerGrid emptyCopy() {
    // The copy shares this grid's data, so its layers also record the layer of the nodes they
    // hold.
    return new LayerGrid(data);
  }

  int indexOf(Layer layer) {
    return layers.indexOf(layer);
  }
}
