/*
 * Runs a hierarchic layout by configuring a lazily created LayoutCore and delegating to it.
 * Settings kept on this object (routing mode, layering and sequencer objects, minimum layer
 * distance) are pushed into the core by configureCore at the start of every layoutCore call, so
 * changes take effect on the next run. Around the core's run, layoutCore swaps the graph's
 * port-assigner and label-placer data providers for maps that fall back to this object's defaults,
 * then puts the caller's providers back in a finally block. Gap settings are written straight
 * through to the core's router, which must implement CostModel.
 */
package layout.hierarchic.sequencing;

import y.slotmap.DataMap;
import app.layout.AbstractLayouter;
import app.layout.ChainableLayouter;
import app.layout.LayoutGraphAdapter;
import app.layout.PlacementLayouter;
import app.layout.sequence.CompositeLayouter;
import app.layout.sequence.CostModel;
import app.layout.sequence.CrossingMinimizer;
import app.layout.sequence.EdgeLayoutStage;
import app.layout.sequence.EdgeSorter;
import app.layout.sequence.ElementMapper;
import app.layout.sequence.LayerAssigner;
import app.layout.sequence.LayoutCore;
import app.layout.sequence.PortSettings;
import app.layout.sequence.Router;
import app.layout.sequence.RoutingCosts;
import app.layout.sequence.RoutingStage;
import app.graph.util.AbstractMapper;
import app.graph.util.LayoutUtils;

public class HierarchicLayouter extends AbstractLayouter {
	public static final Object KEY_LAYERING_ONE;
	public static final Object KEY_LAYERING_TWO;
	public static final Object SWIMLANE_DESCRIPTOR_DPKEY;

	static {
		// The two layering keys are the core's own key objects, so a constant from either class
		// finds the same data.
		KEY_LAYERING_ONE = LayoutCore.KEY_LAYERING_ONE;
		KEY_LAYERING_TWO = LayoutCore.KEY_LAYERING_TWO;
		SWIMLANE_DESCRIPTOR_DPKEY = "y.layout.hierarchic.incremental.HierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY";
	}

	/**
	 * Wraps a registered data map so that any key whose lookup returns null yields defaultValue
	 * instead; layoutCore uses it so elements without their own port assigner or label placer get
	 * this layouter's default.
	 */
	private static final class DefaultingMapper extends AbstractMapper {
		private final DataMap mapper;
		private final Object defaultValue;

		public DefaultingMapper(final DataMap mapper, final Object defaultValue) {
			this.mapper = mapper;
			this.defaultValue = defaultValue;
		}

		/**
		 * @see DataMap#get(Object)
		 */
		public Object getObject(final Object key) {
			final Object result = mapper.getObject(key);
			return result == null ? defaultValue : result;
		}
	}

	/**
	 * Strategy codes for setLayeringStrategy and getLayeringStrategy; LAYERING_STRATEGY_NONE is
	 * only ever returned, for a default layering these codes do not describe, and
	 * setLayeringStrategy rejects it.
	 */
	public static final byte LAYERING_STRATEGY_0 = 0x0;
	public static final byte LAYERING_STRATEGY_1 = 0x1;
	/**
	 * ROUTING_MODE_0 makes configureCore use the layering object and edgeRouter2; ROUTING_MODE_1,
	 * set by the constructor, uses the default layering and default sequencer.
	 */
	public static final byte ROUTING_MODE_0 = 0x0;
	public static final byte ROUTING_MODE_1 = 0x1;
	public static final byte LAYERING_STRATEGY_2 = 0x2;
	public static final byte LAYERING_STRATEGY_3 = 0x3;
	public static final byte LAYERING_STRATEGY_4 = 0x4;
	public static final byte LAYERING_STRATEGY_5 = 0x5;
	public static final byte LAYERING_STRATEGY_6 = 0x6;
	public static final byte LAYERING_STRATEGY_NONE = -1;

	private LayoutCore core;
	/**
	 * Layering used only in ROUTING_MODE_0; created on demand by getLayeringObject and left alone
	 * by setLayeringStrategy, which changes defaultLayering instead.
	 */
	private RoutingStage layeringStrategy;
	private EdgeSorter edgeRouter2;

	/**
	 * Layering used in ROUTING_MODE_1; seeded from the core in the constructor and replaced by
	 * setLayeringStrategy.
	 */
	private RoutingStage defaultLayering;

	private EdgeSorter defaultSequencer;

	private byte routingMode;
	private RoutingCosts portAssigner;

	private PortSettings labelPlacer;

	private double minLayerDistance = 20.0d;
	private boolean swimlaneEnabled = false;

	private ChainableLayouter labelLayoutTranslator;

	/**
	 * Calls getCore, and so the overridable createCore, during construction, before any subclass
	 * field initialisers have run. The label layout translator, default sequencer and default
	 * layering are read from that core once and kept here.
	 */
	public HierarchicLayouter() {
		setEdgeLayoutEnabled(false);
		setNodeLayoutEnabled(false);
		setLabelLayoutEnabled(false);
		routingMode = ROUTING_MODE_1;
		final LayoutCore core = getCore();
		labelLayoutTranslator = core.getLabelLayoutTranslator();
		defaultSequencer = core.getDefaultSequencer();
		defaultLayering = core.getDefaultLayering();
	}

	/**
	 * Enabling installs the stored label layout translator as edge router and turns on its two
	 * edge-port flags; if that router is not a PlacementLayouter it throws, after swimlaneEnabled
	 * and the edge router have already been changed. Disabling only switches edge routing off and
	 * leaves the router and its flags as they are.
	 */
	public void setSwimlaneEnabled(final boolean value) {
		swimlaneEnabled = value;
		if (swimlaneEnabled) {
			setEdgeRouter(labelLayoutTranslator);
			final ChainableLayouter ler = getEdgeRouter();
			if (ler instanceof PlacementLayouter) {
				((PlacementLayouter) ler).setEdgePortsEnabled(value);
				((PlacementLayouter) ler).setEdgePortPlacingEnabled(value);
			} else {
				throw new IllegalStateException(
						"No LabelLayoutTranslator registered");
			}
			setEdgeRoutingEnabled(true);
		} else {
			setEdgeRoutingEnabled(false);
		}
	}

	/**
	 * True only when the edge router is a PlacementLayouter with both port flags on; a router of
	 * another type gives false, or an IllegalStateException while swimlanes are enabled.
	 */
	public boolean isLabelTranslatorReady() {
		final ChainableLayouter ler = getEdgeRouter();
		if (ler instanceof PlacementLayouter) {
			return ((PlacementLayouter) ler).isEdgePortsEnabled()
					&& ((PlacementLayouter) ler).isEdgePortPlacingEnabled();
		} else {
			if (swimlaneEnabled) {
				throw new IllegalStateException(
						"No LabelLayoutTranslator registered");
			} else {
				return false;
			}
		}
	}

	public void setMinLayerDistance(final double minLayerDistance) {
		this.minLayerDistance = minLayerDistance;
	}

	public double getMinLayerDistance() {
		return minLayerDistance;
	}

	/**
	 * The gaps live on the router's CostModel: horizontal as base cost, vertical as rank cost,
	 * layer as loop cost. They throw just as getConfiguration does when the router is of another
	 * type.
	 */
	public void setHorizontalGap(final double hgap) {
		getConfiguration().setBaseCost(hgap);
	}

	public double getHorizontalGap() {
		return getConfiguration().getBaseCost();
	}

	public void setVerticalGap(final double vgap) {
		getConfiguration().setRankCost(vgap);
	}

	public double getVerticalGap() {
		return getConfiguration().getRankCost();
	}

	public void setLayerGap(final double lgap) {
		getConfiguration().setLoopCost(lgap);
	}

	/**
	 * The router is looked up in the core on every call, so replacing the core's router changes
	 * where later gap values are stored.
	 */
	protected CostModel getConfiguration() {
		final Router router = getCore().getRouter();
		if (router instanceof CostModel) {
			return (CostModel) router;
		} else {
			throw new IllegalStateException();
		}
	}

	protected LayoutCore createCore() {
		return new LayoutCore();
	}

	public LayoutCore getCore() {
		if (core == null) {
			core = createCore();
		}
		return core;
	}

	/**
	 * Each code builds a sequencer, wraps it in a LayerAssigner (the imported class, not this
	 * package's class of the same name, which is itself the sequencer for code 1) and then in a
	 * CompositeLayouter, and installs the result as default layering. The OrderSequencer modes do
	 * not follow the codes: code 2 uses mode 2 but code 3 uses mode 1. Code 5 installs its
	 * assigner without the composite wrapper. An unknown code throws before anything changes.
	 */
	public void setLayeringStrategy(final byte layeringStrategy) {
		Sequencer seq = null;
		switch (layeringStrategy) {
		case LAYERING_STRATEGY_0: {
			final OrderSequencer temp = new OrderSequencer();
			temp.setMode((byte) 0);
			seq = temp;
			break;
		}
		case LAYERING_STRATEGY_1:
			seq = new layout.hierarchic.sequencing.LayerAssigner();
			break;
		case LAYERING_STRATEGY_2: {
			final OrderSequencer temp = new OrderSequencer();
			temp.setMode((byte) 2);
			seq = temp;
			break;
		}
		case LAYERING_STRATEGY_3: {
			final OrderSequencer temp = new OrderSequencer();
			temp.setMode((byte) 1);
			seq = temp;
			break;
		}
		case LAYERING_STRATEGY_4:
			seq = new RowBuilder();
			break;
		case LAYERING_STRATEGY_5: {
			setDefaultLayering(new LayerAssigner(new PositionLayerer()));
			return;
		}
		case LAYERING_STRATEGY_6:
			seq = new GivenLayersLayerer();
			break;
		default:
			throw new IllegalArgumentException("Unknown strategy: "
					+ layeringStrategy);
		}
		setDefaultLayering(new CompositeLayouter(new LayerAssigner(seq)));
	}

	public byte getLayeringStrategy() {
		// This reads the default layering that setLayeringStrategy changes, so a strategy that
		// was just set is reflected here.
		RoutingStage lo = getDefaultLayering();
		byte result;
		// Unwrapping the composite only when present lets code 5, installed without it, be
		// recognised too. Example: after setLayeringStrategy(LAYERING_STRATEGY_3) the chain is
		// composite, assigner, OrderSequencer with mode 1, which maps back to LAYERING_STRATEGY_3.
		if (lo instanceof CompositeLayouter) {
			lo = ((CompositeLayouter) lo).getCoreLayouter();
		}
		Sequencer seq = null;
		if (lo instanceof LayerAssigner) {
			seq = ((LayerAssigner) lo).getRanker();
		}
		if (seq != null) {
			if (seq instanceof OrderSequencer) {
				switch (((OrderSequencer) seq).getMode()) {
				case 0:
					result = LAYERING_STRATEGY_0;
					break;
				case 2:
					result = LAYERING_STRATEGY_2;
					break;
				case 1:
					result = LAYERING_STRATEGY_3;
					break;
				default:
					result = LAYERING_STRATEGY_NONE;
					break;
				}
			} else if (seq instanceof layout.hierarchic.sequencing.LayerAssigner) {
				result = LAYERING_STRATEGY_1;
			} else if (seq instanceof PositionLayerer) {
				result = LAYERING_STRATEGY_5;
			} else if (seq instanceof GivenLayersLayerer) {
				result = LAYERING_STRATEGY_6;
			} else if (seq instanceof RowBuilder) {
				result = LAYERING_STRATEGY_4;
			} else {
				result = LAYERING_STRATEGY_NONE;
			}
		} else {
			result = LAYERING_STRATEGY_NONE;
		}
		return result;
	}

	public boolean canLayoutCore(final LayoutGraphAdapter graphAdapter) {
		return getCore().canLayoutCore(graphAdapter);
	}

	public void layoutCore(final LayoutGraphAdapter graphAdapter) {
		// A null adapter returns at once: no configuration, no provider changes and no afterLayout
		// call.
		if (graphAdapter == null) {
			return;
		}

		final LayoutCore core = getCore();
		configureCore(graphAdapter, core);

		// The caller's provider is held so it can be put back after the run.
		final DataMap oldPortAssigner = graphAdapter
				.getDataProvider(LayoutCore.PORT_ASSIGNER_KEY);

		DataMap assignerMapper;
		if (oldPortAssigner == null) {
			// With no provider registered, every element gets the one cached port assigner from
			// getPortAssigner.
			assignerMapper = LayoutUtils.constantMap(getPortAssigner());
		} else {
			graphAdapter.removeDataProvider(LayoutCore.PORT_ASSIGNER_KEY);
			// keep the registered map, falling back to the default assigner
			assignerMapper = new DefaultingMapper(oldPortAssigner,
					getPortAssigner());
		}
		graphAdapter.addDataProvider(LayoutCore.PORT_ASSIGNER_KEY, assignerMapper);

		final DataMap oldLabelPlacer = graphAdapter
				.getDataProvider(LayoutCore.LABEL_PLACER_KEY);

		DataMap placerMapper;
		if (oldLabelPlacer == null) {
			placerMapper = LayoutUtils.constantMap(getLabelPlacer());
		} else {
			graphAdapter.removeDataProvider(LayoutCore.LABEL_PLACER_KEY);
			// keep the registered map, falling back to the default placer
			placerMapper = new DefaultingMapper(oldLabelPlacer, getLabelPlacer());
		}
		graphAdapter.addDataProvider(LayoutCore.LABEL_PLACER_KEY, placerMapper);
		// The finally block runs even when the core throws: the wrapper maps are removed and each
		// original provider is added back only if one existed, so the adapter ends with the
		// providers it started with. afterLayout also runs on failure, after that restore.
		try {
			core.layoutCore(graphAdapter);
		} finally {
			graphAdapter.removeDataProvider(LayoutCore.PORT_ASSIGNER_KEY);
			if (oldPortAssigner != null) {
				graphAdapter.addDataProvider(LayoutCore.PORT_ASSIGNER_KEY,
						oldPortAssigner);
			}
			graphAdapter.removeDataProvider(LayoutCore.LABEL_PLACER_KEY);
			if (oldLabelPlacer != null) {
				graphAdapter.addDataProvider(LayoutCore.LABEL_PLACER_KEY,
						oldLabelPlacer);
			}
			afterLayout(graphAdapter, core);
		}
	}

	/**
	 * Runs at the start of every layoutCore call. The minimum layer distance is passed as a Double
	 * property. Mode 0 uses the layering object and edgeRouter2, created on demand as a
	 * LayerAssigner over a PositionLayerer and as a CrossingMinimizer; any other mode uses the
	 * default layering and sequencer.
	 */
	protected void configureCore(final LayoutGraphAdapter graphAdapter,
			final LayoutCore core) {
		core.setProperty(
				"DefaultEdgeRouter.defaultMinLayerDistance",
				new Double(minLayerDistance));
		switch (getRoutingMode()) {
		case ROUTING_MODE_0:
			core.setLayering(getLayeringObject());
			core.setSequencer(getEdgeRouter2());
			break;
		default:
			core.setLayering(getDefaultLayering());
			core.setSequencer(getDefaultSequencer());
			break;
		}
	}

	/**
	 * Empty hook for subclasses; layoutCore calls it from its finally block, after the data
	 * providers have been restored.
	 */
	protected void afterLayout(final LayoutGraphAdapter graphAdapter,
			final LayoutCore core) {
	}

	public ElementMapper getElementMapper() {
		return getCore().getElementMapper();
	}

	public RoutingStage getDefaultLayering() {
		return defaultLayering;
	}

	/**
	 * Null is rejected here as in every setter below that takes an object, so configureCore never
	 * installs a null stage.
	 */
	public void setDefaultLayering(final RoutingStage defaultLayering) {
		if (defaultLayering == null) {
			throw new NullPointerException();
		}
		this.defaultLayering = defaultLayering;
	}

	public EdgeSorter getDefaultSequencer() {
		return defaultSequencer;
	}

	public void setDefaultSequencer(final EdgeSorter defaultSequencer) {
		if (defaultSequencer == null) {
			throw new NullPointerException();
		}
		this.defaultSequencer = defaultSequencer;
	}

	public EdgeLayoutStage getPortConstraints() {
		return getCore().getPortConstraints();
	}

	public void setPortConstraints(final EdgeLayoutStage portConstraints) {
		if (portConstraints == null) {
			throw new NullPointerException();
		}
		getCore().setPortConstraints(portConstraints);
	}

	public RoutingStage getLayeringObject() {
		if (layeringStrategy == null) {
			layeringStrategy = new LayerAssigner(new PositionLayerer());
		}
		return layeringStrategy;
	}

	public void setLayeringObject(final RoutingStage layeringStrategy) {
		if (layeringStrategy == null) {
			throw new NullPointerException();
		}
		this.layeringStrategy = layeringStrategy;
	}

	public EdgeSorter getEdgeRouter2() {
		if (edgeRouter2 == null) {
			edgeRouter2 = new CrossingMinimizer();
		}
		return edgeRouter2;
	}

	public void setEdgeRouter2(final EdgeSorter edgeRouter2) {
		if (edgeRouter2 == null) {
			throw new NullPointerException();
		}
		this.edgeRouter2 = edgeRouter2;
	}

	public byte getRoutingMode() {
		return routingMode;
	}

	/**
	 * Only the two routing mode codes are accepted, so configureCore's default branch in practice
	 * means ROUTING_MODE_1.
	 */
	public void setRoutingMode(final byte routingMode) {
		if (routingMode != ROUTING_MODE_1 && routingMode != ROUTING_MODE_0) {
			throw new IllegalArgumentException();
		}
		this.routingMode = routingMode;
	}

	/**
	 * Factory used once by getPortAssigner, which caches the result; that single instance is what
	 * layoutCore gives every element without its own assigner.
	 */
	protected RoutingCosts createPortAssigner() {
		return new RoutingCosts();
	}

	public RoutingCosts getPortAssigner() {
		if (portAssigner == null) {
			portAssigner = createPortAssigner();
		}
		return portAssigner;
	}

	public void setPortAssigner(final RoutingCosts portAssigner) {
		if (portAssigner == null) {
			throw new NullPointerException();
		}
		this.portAssigner = portAssigner;
	}

	/**
	 * Factory used once by getLabelPlacer, which caches the result for layoutCore's fallback map.
	 */
	protected PortSettings createLabelPlacer() {
		return new PortSettings();
	}

	public PortSettings getLabelPlacer() {
		if (labelPlacer == null) {
			labelPlacer = createLabelPlacer();
		}
		return labelPlacer;
	}

	public void setLabelPlacer(final PortSettings labelPlacer) {
		if (labelPlacer == null) {
			throw new NullPointerException();
		}
		this.labelPlacer = labelPlacer;
	}
}
