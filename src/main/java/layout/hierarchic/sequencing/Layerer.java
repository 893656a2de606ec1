/*
 * Declares what a layer drawer offers: doLayout takes the graph, its ordered layers and a data
 * map, and setters supply the node map, the top and bottom borders, and the layer and node
 * distances beforehand. The static keys name per-node data providers.
 */
package layout.hierarchic.sequencing;

import app.layout.LayoutGraphAdapter;
import y.slotmap.DataMap;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

public abstract interface Layerer {
   /**
    * Each key is a fixed string computed once when the interface is initialized;
    * CoordinateAssigner looks up its left and right border providers with the first two.
    */
   static Object BORDER_LEFT_KEY = initBorderLeftKey();
   static Object BORDER_RIGHT_KEY = initBorderRightKey();
   static Object BORDER_TOP_KEY = initBorderTopKey();
   static Object BORDER_BOTTOM_KEY = initBorderBottomKey();
   static Object NODE_DISTANCE_KEY = initNodeDistanceKey();

   static Object initBorderLeftKey() {
      return "y.layout.hierarchic.Drawer.NODE_BORDER_LEFT";
   }

   static Object initBorderRightKey() {
      return "y.layout.hierarchic.Drawer.NODE_BORDER_RIGHT";
   }

   static Object initBorderTopKey() {
      return "y.layout.hierarchic.Drawer.NODE_BORDER_TOP";
   }

   static Object initBorderBottomKey() {
      return "y.layout.hierarchic.Drawer.NODE_BORDER_BOTTOM";
   }

   static Object initNodeDistanceKey() {
      return "y.layout.hierarchic.Drawer.NODE_DISTANCE";
   }

   void doLayout(LayoutGraphAdapter graph, NodeList2[] layers, DataMap data);

   void setNodeMap(NodeMap nodeMap);

   void setBorderTop(double top);

   void setLayerDistance(double distance);

   void setNodeDistance(double distance);

   void setBorderBottom(double bottom);
}
