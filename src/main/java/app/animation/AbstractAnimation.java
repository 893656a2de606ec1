/*
 * Base for animations that holds an optional listener, a step count and a duration in
 * milliseconds, and supplies the Animatable getters that Animator.run2 reads; subclasses supply
 * prepare, advance and finish.
 */
package app.animation;

import y.slotmap.Action;

public abstract class AbstractAnimation implements Animatable, Action
{
  private AnimationListener listener;
  protected int stepCount;
  protected long duration = 0L;

  protected AbstractAnimation(AnimationListener listener)
  {
    this.listener = listener;
  }

  protected void fire(AnimationEvent event)
  {
    if (listener != null)
    {
      listener.handle(event);
    }
  }

  public void setListener(AnimationListener listener)
  {
    this.listener = listener;
  }

  public AnimationListener getListener()
  {
    return listener;
  }

  public void setStepCount(int stepCount)
  {
    this.stepCount = stepCount;
  }

  public int getStepCount()
  {
    return stepCount;
  }

  public long getDuration()
  {
    return duration;
  }

  public void setDuration(long duration)
  {
    this.duration = duration;
  }

  /**
   * Runs this animation with a default animator.
   */
  public void execute()
  {
    // Blocks the calling thread until the last step finishes, at rate factor 1; the default
    // duration of 0 gives the minimum 1 ms wait per step.
    new Animator().run2(this);
  }
}
