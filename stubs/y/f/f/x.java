// Stand-in for y.f.f.x, of which LayoutBase uses only the key bQ: the data provider that hands
// the hierarchic layouter (layout.hierarchic.sequencing.aj) a given layer per node. Same key
// string as layout.hierarchic.sequencing.GivenLayersLayerer.layerIdKey (that file does not compile).
package y.f.f;

public class x {
	public static final Object bQ = "y.layout.hierarchic.GivenLayersLayerer.LAYER_ID_KEY";
}
