/*
 * Lets a caller block until the user left-clicks a node: waitForClick arms a select state and
 * waits on this object's monitor, and a left release near its press that hits a node stores it and
 * wakes waiters. cancelWait arms a cancel state instead, which the next near release ends.
 */
package graph.view;

import y.slotmap.Node;

public class ClickNodeSelector extends InteractiveMouseHandler {
  double clickX, clickY;
  Node clickedNode;
  boolean clickDone;

  private final static int STATE_SELECT = 0;
  private final static int STATE_CANCEL = 1;
  private final static int STATE_DONE = 2;

  private int state = STATE_DONE;

  public void onPress(double x, double y) {
    clickX = x;
    clickY = y;
  }

  private boolean isNear(double x0, double y0) {
    double dx = clickX - x0;
    double dy = clickY - y0;
    double dx2 = dx * dx;
    double dy2 = dy * dy;
    // Distance is in world units, e.g. press (0,0) and release (1,1) give about 1.41, under 2, so
    // it counts as a click.
    return (dx2 + dy2 <= 0) || (Math.sqrt(dx2 + dy2) < 2.);
  }

  private synchronized void resetState() {
    try {
      state = STATE_DONE;
      notifyAll();
    } catch(Exception exception) {
      exception.printStackTrace(System.err);
    }
  }

  public synchronized void onLeftRelease(double x, double y) {
    if (isNear(x, y)) {
      switch(state) {
        default: break;
        case STATE_SELECT:
          // A release over empty space keeps the select state, so waiters go on waiting.
          clickedNode = getModel().getHitInfo(x, y).firstNode();
          if (clickedNode != null) resetState();
          break;
        case STATE_CANCEL: resetState(); break;
      }
    }
  }

  public synchronized Node waitForClick() {
    state = STATE_SELECT;
    while(state != STATE_DONE) {
      try { wait(); }
      catch (Exception exception) {
        System.out.println("bummer! getClickedNode. " + exception);
      }
    }
    return clickedNode;
  }

  /**
   * Setting the state does not wake waiters; the caller blocks until a later near left release
   * sets done.
   */
  public synchronized void cancelWait() {
    state = STATE_CANCEL;
    while(state != STATE_DONE) {
      try { wait(); }
      catch (Exception exception) {
        exception.printStackTrace(System.err);
      }
    }
  }
}
