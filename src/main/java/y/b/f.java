package y.b;

import java.util.MissingResourceException;

import ui.option.OptionHandler;
import ui.option.ba;
import graph.view.ab;
import graph.view.bt;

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
  private y.d.v case_ = new y.d.v();

  /**
   * View we are operating on
   */
  private y.view.f do_;

  /**
   * options
   */
  private OptionHandler int_;

  /**
   * whether ag() is called on the graph before running in the foreground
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
  public String char_() {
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
   * Returns the y.d.v instance held by this algorithm.
   * 
   * @return the y.d.v instance held by this algorithm.
   */
  protected y.d.v if_() {
    return case_;
  }

  /**
   * set the graph view for the layout algorithm
   * 
   * @param view
   */
  public void if__2(y.view.f view) {
    this.do_ = view;
  }

  /**
   * get the graph view for the layout algorithm
   * 
   * @return View we are operating on
   */
  protected y.view.f else_() {
    return do_;
  }
  
  /**
   * Convenience method for getting the graph's bt instance.
   * 
   * @return the graph's bt instance 
   */
  protected bt new_() {
    return else_().ai();
  }

  /**
   * Convenience method for getting the graph's bt instance as an ab.
   * 
   * @return the graph's bt instance if it is an ab, otherwise null
   */
  protected ab int_() {
    bt e = else_().ai();
    if (e != null && e instanceof ab)
      return (ab) e;
    else
      return null;
  }

  /**
   * calls aa() on the graph's bt instance if it is an ab
   */
  protected void b() {
    bt e = else_().ai();
    if (e != null && e instanceof ab)
      ((ab) e).aa();
  }

  /**
   * get the OptionHandler which gives access to algorithm parameters
   * 
   * @return OptionHandler Object
   */
  public OptionHandler do__2() {
    // The options are built lazily on first request; a subclass that does not override c() leaves
    // this null and gets null back.
    if (int_ == null) {
      int_ = c();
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

  protected OptionHandler c() {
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
  public void do_(y.view.f initGraph) {
    a(initGraph, false);
  }

  /**
   * runs the algorithm on <code>initGraph</code> in a background thread.
   * 
   * @param initGraph
   *          the initial state of the graph.
   */
  public void a(y.view.f initGraph) {
    a(initGraph, true);
  }

  /**
   * The state is reset to not running on each call, but only a() can move it to running or
   * finished.
   */
  private void a(y.view.f initGraph, boolean needsBackground) {
    if__2(initGraph);
    byte_ = if_;
    if (needsBackground) {
      // The background path skips S(), ag() and D(); only the foreground run brackets the work
      // with those calls.
      Thread t = new Thread(new a_2());
      // Priority 1 is Thread.MIN_PRIORITY, so the background run yields to the user interface
      // thread.
      t.setPriority(1);
      t.start();
    } else {
      else_().S();
      // ag() runs only when the flag is true, which is the default set by the constructor.
      if (for_()) {
        else_().ag();
      }
      goto_();
      else_().D();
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
  protected void case_() {
  }

  /**
   * Runs the main function of this algorithms. This is the main entry point to subclasses of this abstract class.
   */
  protected abstract void void_();

  /**
   * hook method for graph cleanups - override
   */
  protected void try_() {
  }

  /**
   * get the flag that controls whether ag() is called on the graph before a foreground run
   * 
   * @return boolean flag
   */
  public boolean for_() {
    return try_;
  }

  /**
   * Set the flag that controls whether ag() is called on the graph before a foreground run.
   */
  public void a(boolean backgroundEnabled) {
    this.try_ = backgroundEnabled;
  }

  /**
   * runs the algorithm - main method for thread - override if needed
   */
  protected void goto_() {
    // The three hooks always run in this order in one thread; an exception from void_() skips
    // try_().
    case_(); // hook method
    void_(); // hook method
    try_(); // hook method
  }

  class a_2 implements Runnable {

    public void run() {
      goto_();
    }

  }
}
