package app.graph.util;

/**
 * This class is a simple stopwatch utility to measure the time needed to run some code.
 */
public class Stopwatch {

  private long startTime;
  private long accumulated;
  private boolean stopped = true;

  /**
   * The stopwatch is automatically started.
   */
  public Stopwatch() {
    this(true);
  }

  /**
   * The stopwatch is started according to the
   * boolean parameter.
   */
  public Stopwatch(boolean startNow) {
    if (startNow) start();
  }

  /**
   * Starts the stopwatch
   */
  public void start() {
    // Calling start while already running is ignored, so the original start time is kept.
    if (stopped) {
      startTime = now();
      stopped = false;
    }
  }

  /**
   * Stops the stopwatch
   */
  public void stop() {
    if (!stopped) {
      // Each run interval is added to the total, so stop/start pairs measure net time.
      accumulated += now() - startTime;
      stopped = true;
    }
  }

  /**
   * If the stopwatch is running, then it is stopped. Otherwise it is started.
   */
  public void toggle() {
    if (stopped)
      start();
    else
      stop();
  }

  /**
   * Retrieve the elapsed (net) time.
   */
  public long getElapsedTime() {
    // While running, the current interval is added without stopping the watch.
    return stopped
        ? accumulated
        : (accumulated + now() - startTime);
  }

  /**
   * Are we running?
   */
  public boolean isRunning() {
    return !stopped;
  }

  /**
   * Are we stopped?
   */
  public boolean isStopped() {
    return stopped;
  }

  /**
   * This clears the total but keeps the running state. If running, timing restarts from now.
   */
  public final void reset() {
    accumulated = 0;
    startTime = now();
  }

  public final String toString() {
    long time = getElapsedTime();

    // Example: 125430 ms gives 2 minutes, leaving 5430, which is 5 seconds and 430 millis.
    long minutes = time / (1000 * 60);
    time -= minutes * 60 * 1000;

    long seconds = time / 1000;
    long millis = time - seconds * 1000;

    String h = minutes + " Minutes ";
    String mt = h + seconds + " Seconds ";
    String rettime = mt + millis + " Millisec.";
    return rettime;
  }

  private long now() {
    return System.currentTimeMillis();
  }
}
