package app.layout.sequence;

import y.slotmap.CandidateList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

/**
 * Merges the layers of a source layering into a target layering.
 * The alignment setting decides where the source layers are placed relative
 * to the target layers and whether the nodes of each layer are added in order
 * or inserted with reordering of the target layer's cells.
 */
public class PortAlignment implements PostProcessor {

	//
	//	Bit flags the alignment settings are composed of.
	//
	private static final byte NO_FLAGS          = 0;
	private static final byte BIT_ONE         = 1;
	private static final byte MASK_LOW_BITS    = 0x3;
	private static final byte BIT_TWO          = 2;
	private static final byte BIT_EIGHT        = 8;
	private static final byte BIT_SIXTEEN      = 16;
	private static final byte BIT_THIRTY_TWO   = 32;
	private static final byte BIT_SIXTY_FOUR   = 64;
	private static final byte MASK_TWO_BITS   = 0x3;
	private static final byte MASK_HIGH_BITS  = 0x78;
	
	
	/**
	 * The source layers are added after all target layers.
	 */
	public static final byte ALIGN_START                            = NO_FLAGS;
	
	/**
	 * The source layers are added before all target layers.
	 */
	public static final byte ALIGN_BEFORE                           = BIT_ONE;
	
	/**
	 * The source layers start at the first target layer.
	 * The nodes of each layer are added in order.
	 */
	public static final byte ALIGN_CENTER                           = BIT_TWO | BIT_SIXTEEN;
	
	/**
	 * The source layers start at the first target layer.
	 * The nodes of each layer are inserted with reordering.
	 */
	public static final byte ALIGN_CENTER_REVERSED         		    = BIT_ONE | BIT_TWO | BIT_SIXTEEN;
	                                                                

	/**
	 * The source layers end at the last target layer.
	 * The nodes of each layer are added in order.
	 */
	public static final byte ALIGN_END                              = BIT_TWO | BIT_THIRTY_TWO;
	
	/**
	 * The source layers end at the last target layer.
	 * The nodes of each layer are inserted with reordering.
	 */
	public static final byte ALIGN_END_REVERSED              = BIT_ONE | BIT_TWO | BIT_THIRTY_TWO;
	                                                                
	/**
	 * The source layers are centered within the target layers.
	 * The nodes of each layer are added in order.
	 */
	public static final byte ALIGN_MIDDLE                           = BIT_TWO | BIT_SIXTY_FOUR;
	
	/**
	 * The source layers are centered within the target layers.
	 * The nodes of each layer are inserted with reordering.
	 */
	public static final byte ALIGN_MIDDLE_REVERSED                  = BIT_ONE | BIT_TWO | BIT_SIXTY_FOUR;
	
	private byte alignment;
	
	/**
	 * Constructs a PortAlignment instance using the default alignment setting (ALIGN_CENTER).
	 */
	public PortAlignment() {
		this( ALIGN_CENTER );
	}
	
	/**
	 * Constructs a PortAlignment instance set to the passed alignment setting. 
	 * @param alignPosition An alignment setting.
	 */
	public PortAlignment( final byte alignPosition) {
		alignment = alignPosition;
	}
	
	/**
	 * Gets the current alignment setting.
	 * @return Byte representation of the class alignment scheme.
	 */
	public byte getAlignment() {
		return this.alignment;
	}
	
	/**
	 * Sets the current alignment scheme.
	 * @param alignPosition An alignment setting.
	 */
	public void setAlignment( final byte alignPosition) {
		this.alignment = alignPosition;
	}
	
	/**
	 * Merges the source layers into the target layers according to the alignment setting.
	 * @param source Source layer GraphGrid.
	 * @param target Target layer GraphGrid.
	 */
	public void postProcess( final LayoutGraphAdapter layoutGraph, 
			                   final LayoutDataProvider layoutData,
							   final LayerGrid source, 
			                   final LayerGrid target ) {
		// Bits 1 and 2 are both set only in the REVERSED settings, so only those turn on
		// reordering; every other setting adds nodes in order.
		final boolean noResortingRequired = ( getAlignment() & MASK_TWO_BITS ) != MASK_TWO_BITS;
		final int availableLayers                      = target.layerCount();

		int centerOffset;
		// The switch compares whole values, so a combination not listed here, such as a plain MASK
		// value, falls to the default and appends after all target layers.
		switch( getAlignment() ) {
			case ALIGN_BEFORE:
				// With a negative offset of -source.size(), alignLayer first inserts every source
				// layer in front of the target layers.
				centerOffset = -source.layerCount();
				alignLayer( source, target, centerOffset, true );
				break;
			case ALIGN_END:
			case ALIGN_END_REVERSED:
				// Example: 5 target layers and 2 source layers give offset 3, so the source layers
				// land on target layers 3 and 4.
				centerOffset = availableLayers - source.layerCount();
				alignLayer( source, target, centerOffset, noResortingRequired );
				break;
			case ALIGN_CENTER:
			case ALIGN_CENTER_REVERSED:
				centerOffset = 0;
				alignLayer( source, target, centerOffset, noResortingRequired );
				break;
			case ALIGN_MIDDLE:
			case ALIGN_MIDDLE_REVERSED:
				// Integer division rounds toward zero: 5 target and 2 source layers give 1, while
				// 2 target and 5 source layers give -1, and one new layer is inserted in front.
				centerOffset = (availableLayers - source.layerCount()) / 2;
				alignLayer( source, target, centerOffset, noResortingRequired );
				break;
			default:
				centerOffset = availableLayers;
				alignLayer( source, target, centerOffset, true );
				break;
		}
	}
	
	/**
	 * Merges the source layers into the target layers at the given offset.
	 * @param source Source layer GraphGrid.
	 * @param target Target layer GraphGrid.
	 * @param offset The offset to apply.
	 * @param keepLayerOrder If true, the nodes are added in order, otherwise each added
	 *                      node is followed by moving the last cell of the target layer to its front.
	 */
	private void alignLayer( final LayerGrid source, 
			                     final LayerGrid target,
							             int offset, 
							             final boolean keepLayerOrder ) {
		// Layers inserted in front of the target keep the keys of the first source layers, in
		// reverse order, because each one is inserted at index 0.
		int sourceIndex = 0;
		/** For a negative offset, new layers are inserted in front of the target layers first. */
		for( ; offset < 0; sourceIndex++, offset++ ) {
			target.insertLayer( source.getLayer(sourceIndex).getKey(), 0 );
		}

		/** Now insert the source layers into the target layer grid. */
		for( int i=0; i<source.layerCount(); i++) {
			final Layer currentSourceLayer = source.getLayer( i );
			// After the first loop the offset is never negative, so newLayer is a valid index once
			// the target has been grown below.
			final int newLayer             = i + offset;
			// Missing target layers are appended and take the key of the source layer that needs
			// them.
			while( target.layerCount() <= newLayer )
				target.insertLayer(currentSourceLayer.getKey(),target.layerCount());
			
			final Layer currentTargetLayer = target.getLayer( newLayer );

			
			/** Insert the source nodes either in sequence or from the last to the first,
			 *  moving the last cell of the target layer to its front after each insertion.
			 */
			if( keepLayerOrder == true ) {
				for( ListCell node2 = currentSourceLayer.getNodes().firstCell(); node2 != null; node2 = node2.getNext() ) {
					currentTargetLayer.add( (Node) node2.getValue() );
				}
			} else {
				// This is the target layer's own node list, so the rotation below reorders the
				// target layer itself.
				final CandidateList sourceNodeBackup = currentTargetLayer.getNodes();
				// Source nodes are taken from last to first, and after each one is added the last
				// cell of the target list is moved to the front.
				for( ListCell node2 = currentSourceLayer.getNodes().lastCell(); node2 != null; node2= node2.getPrev() ) {
					currentTargetLayer.add( (Node) node2.getValue() );
					final ListCell firstNodeToMove = sourceNodeBackup.lastCell();
					sourceNodeBackup.removeCell(firstNodeToMove);
					sourceNodeBackup.addFirstCell(firstNodeToMove);
				}
			}
		}
	}
}
