/*
 * Animates the view's zoom and center toward given values: prepare stores the view's current zoom
 * in endZoom and its center in startCenter, then each advance interpolates linearly toward the
 * constructor's zoom, kept in startZoom, and targetCenter over 30 steps.
 */
package graph.view;

import java.awt.geom.Point2D;
import app.animation.Animatable;
import app.animation.AnimationListener;

class ZoomAnimation implements Animatable
{
  double startZoom;
  double endZoom;
  Point2D targetCenter;
  Point2D startCenter;
  Graph2DView view;
  
  public ZoomAnimation(Graph2DView view, double targetZoom, Point2D targetCenter)
  {
    this.startZoom = targetZoom;
    this.targetCenter = targetCenter;
    this.view = view;
  }

  public AnimationListener getListener()
  {
    return view;
  }

  public int getStepCount()
  {
    return 30;
  }

  public long getDuration()
  {
    return 500L;
  }

  public void prepare()
  {
    this.endZoom = view.getZoom();
    this.startCenter = view.getCenter();
  }

  public void advance(int step, int maxSteps)
  {
    double maxSteps1 = getStepCount();
    
    // Divides by the fixed 30 rather than maxSteps; going from zoom 1 toward 2, step 15 gives 1 +
    // 1 * 15 / 30 = 1.5.
    view.setZoom(endZoom + (startZoom - endZoom) * step / maxSteps1);
    view.setCenter(
        startCenter.getX() + (targetCenter.getX() - startCenter.getX()) * step / maxSteps1, 
        startCenter.getY() + (targetCenter.getY() - startCenter.getY()) * step / maxSteps1
        );
  }

  public void finish() {}

}
