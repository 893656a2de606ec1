package y.b;

import java.util.MissingResourceException;

import ui.option.OptionHandler;
import ui.option.ba;
import app.graph.util.Stopwatch;
import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.View;

/**
 * This class is the base for every GUI algorithm. It offers functionality that
 * is needed by every layout algorithm.
 * 
 */

public abstract class f {

  /**
   * state of algorithm: not running
   */
  public static final short if_ = 0;

  /**
   * state of algorithm: running
   */
  public static final short a = 1;

  /**
   * state of algorithm: finished
   */
  public static final short char_ = 2;



  /**
   * cur state
   */
  private short byte_;

  /**
   * algorithm name
   */
  private String else_;

  /**
   * author
   */
  private String new_;

  /**
   * algorithm description
   */
  private String for_;

  /**
   * This instance is created once per algorithm object and the same instance is always returned by
   * if_().
   */
  private Stopwatch case_ = new Stopwatch();

  /**
   * View we are operating on
   */
  private Graph2D do_;

  /**
   * options
   */
  private OptionHandler int_;

  /**
   * whether the graph's realizers are backed up before running in the foreground
   */
  private boolean try_;

  /**
   * Constructor.
   * 
   * @param i_name
   *          of algorithm
   * @param i_author
   *          of algorithm
   * @param i_description
   *          of algorithm
   */
  public f(String i_name, String i_author, String i_description) {

    else_ = i_name;
    new_ = i_author;
    for_ = i_description;
    try_ = true;
  }

  /**
   * Returns the algorithm´s name.
   * 
   * @return the algorithm´s name.
   */
  public String getName2() {
    return else_;
  }

  public void a(String name) {
    this.else_ = name;
  }

  /**
   * Returns the algorithm´s author.
   * 
   * @return the algorithm´s author.
   */
  public String null_() {
    return new_;
  }

  /**
   * Returns the algorithm´s description.
   * 
   * @return the algorithm´s description.
   */
  public String long_() {
    return for_;
  }

  /**
   * Returns the Stopwatch instance held by this algorithm.
   * 
   * @return the Stopwatch instance held by this algorithm.
   */
  protected Stopwatch if_() {
    return case_;
  }

  /**
   * set the graph view for the layout algorithm
   * 
   * @param view
   */
  public void setView(Graph2D view) {
    this.do_ = view;
  }

  /**
   * get the graph view for the layout algorithm
   * 
   * @return View we are operating on
   */
  protected Graph2D getView() {
    return do_;
  }
  
  /**
   * Convenience method for getting the graph's View instance.
   * 
   * @return the graph's View instance 
   */
  protected View getGraphBridge() {
    return getView().getCurrentView();
  }

  /**
   * Convenience method for getting the graph's View instance as a Graph2DView.
   * 
   * @return the graph's View instance if it is a Graph2DView, otherwise null
   */
  protected Graph2DView getBridgeOrNull() {
    View e = getView().getCurrentView();
    if (e != null && e instanceof Graph2DView)
      return (Graph2DView) e;
    else
      return null;
  }

  /**
   * calls fitContent() on the graph's View instance if it is a Graph2DView
   */
  protected void b() {
    View e = getView().getCurrentView();
    if (e != null && e instanceof Graph2DView)
      ((Graph2DView) e).fitContent();
  }

  /**
   * get the OptionHandler which gives access to algorithm parameters
   * 
   * @return OptionHandler Object
   */
  public OptionHandler getOptions() {
    // The options are built lazily on first request; a subclass that does not override createOptionHandler() leaves
    // this null and gets null back.
    if (int_ == null) {
      int_ = createOptionHandler();
    }
    // A GUI factory is attached only once, keyed by the concrete class name; when its resources
    // are missing the handler keeps its default GUI.
    if (int_ != null && int_.getGuiFactory() == null) {
      try {
        ba guiFactory= new ba();
        guiFactory.for_(getClass().getName());
        int_.setGuiFactory(guiFactory);
      } catch (MissingResourceException mre) {
        // go with default
      }
    }
    return int_;
  }

  protected OptionHandler createOptionHandler() {
    return null;
  }

  /**
   * @param options
   */
  public void a(OptionHandler options) {
    this.int_ = options;
  }

  /**
   * runs the algorithm on <code>initGraph</code>.
   * 
   * @param initGraph
   *          the initial state of the graph.
   */
  public void performLayout(Graph2D initGraph) {
    a(initGraph, false);
  }

  /**
   * runs the algorithm on <code>initGraph</code> in a background thread.
   * 
   * @param initGraph
   *          the initial state of the graph.
   */
  public void a(Graph2D initGraph) {
    a(initGraph, true);
  }

  /**
   * The state is reset to not running on each call, but only a() can move it to running or
   * finished.
   */
  private void a(Graph2D initGraph, boolean needsBackground) {
    setView(initGraph);
    byte_ = if_;
    if (needsBackground) {
      // The background path skips the pre/post events and the realizer backup; only the
      // foreground run brackets the work with those calls.
      Thread t = new Thread(new a_2());
      // Priority 1 is Thread.MIN_PRIORITY, so the background run yields to the user interface
      // thread.
      t.setPriority(1);
      t.start();
    } else {
      getView().firePreEvent();
      // The realizers are backed up only when the flag is true, which is the default set by the
      // constructor.
      if (for_()) {
        getView().backupRealizers(getView().nodes());
        getView().backupRealizers(getView().edges());
      }
      goto_();
      getView().firePostEvent();
    }
  }

  /**
   * override in children if thread is needed
   * 
   * @return boolean
   */
  public boolean a() {
    return false;
  }

  /**
   * get cur state
   * 
   * @return short cur state
   */
  public short byte_() {
    return byte_;
  }

  /**
   * Set's the state of this algorithm. Subclasses may modify the state through this facility.
   * 
   * @param i_state
   *          new state of the algorithm.
   */
  protected void a(short i_state) {
    byte_ = i_state;
  }

  /**
   * hook method - runs before the main function - override if needed
   */
  protected void prepare() {
  }

  /**
   * Runs the main function of this algorithms. This is the main entry point to subclasses of this abstract class.
   */
  protected abstract void runAlgorithm();

  /**
   * hook method for graph cleanups - override
   */
  protected void cleanup() {
  }

  /**
   * get the flag that controls whether the realizers are backed up before a foreground run
   * 
   * @return boolean flag
   */
  public boolean for_() {
    return try_;
  }

  /**
   * Set the flag that controls whether the realizers are backed up before a foreground run.
   */
  public void a(boolean backgroundEnabled) {
    this.try_ = backgroundEnabled;
  }

  /**
   * runs the algorithm - main method for thread - override if needed
   */
  protected void goto_() {
    // The three hooks always run in this order in one thread; an exception from runAlgorithm() skips
    // cleanup().
    prepare(); // hook method
    runAlgorithm(); // hook method
    cleanup(); // hook method
  }

  class a_2 implements Runnable {

    public void run() {
      goto_();
    }

  }
}
