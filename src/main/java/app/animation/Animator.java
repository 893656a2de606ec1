/*
 * Drives an Animatable through its steps in real time on the calling thread. It sends START, calls
 * prepare, then repeatedly advances and reports a frame, sleeping to hold a per-step wait derived
 * from the duration, the step count and the rate factor. When the step counter reaches the step
 * count it calls finish and reports FRAME and then FINISH. Frame and finish events can be posted
 * to the Swing event thread instead of being delivered directly.
 */
package app.animation;

import javax.swing.SwingUtilities;

/**
 * Runs an Animation.
 */
public class Animator
{
  private double rateFactor = 1;
  private boolean onEventThread = false;


  public Animator()
  {
    this(1);
  }


  public Animator(double rateFactor)
  {
    this.rateFactor = rateFactor;
  }

  public void run2(Animatable a)
  {
    AnimationListener listener = a.getListener();

    long waitTime;
    int stepCount = 1;
    int framesToAdvance = 1;

    if (listener != null)
    {
      // START is delivered on the calling thread even when onEventThread is set.
      listener.handle(new AnimationEvent(AnimationEvent.START_EVENT));
    }
    
    a.prepare();

    stepCount = a.getStepCount();
    int p = 1;
    long duration = a.getDuration();

    // Example: duration 1000 ms, 10 steps and rate factor 1 give 100 ms per step, and rate factor
    // 2 gives 50 ms; results below 1 ms, such as those from a zero duration, are raised to 1.
    waitTime = (long) ((duration / (stepCount * rateFactor)));

    if (waitTime <= 0)
    {
      waitTime = 1;
    }

    while (true)
    {
      long time = System.currentTimeMillis();

      // The elapsed time measured from here includes advance and any frame event delivered
      // directly.
      a.advance(p,framesToAdvance);
      notifyFrame(listener);

      if (p >= stepCount)
      {
        a.finish();
        notifyDone(listener);

        return;
      }

      long elapsedTime = System.currentTimeMillis() - time;

      if (elapsedTime < waitTime)
      {  // wait out the rest of the frame time.

        try
        {
          Thread.sleep(waitTime - elapsedTime);
        } catch (Exception ignored)
        {

        }

        elapsedTime = waitTime;
      }

      // Skips steps when a frame ran long: with a 100 ms wait and 250 ms elapsed, two steps are
      // advanced. The clamp stops p from passing stepCount, so the loop always ends on a call with
      // p equal to stepCount.
      framesToAdvance = (int) (elapsedTime / waitTime);
      framesToAdvance = Math.min(stepCount - p, framesToAdvance);

      p += framesToAdvance;
    }
  }


  /**
   * Get the rate factor that scales the animation speed.
   */
  public double getRateFactor()
  {
    return rateFactor;
  }

  public void setRateFactor(double rateFactor)
  {
    this.rateFactor = rateFactor;
  }

  /**
   * Raise the rate factor by half, which shortens the wait between frames.
   */
  public void increaseDelay()
  {
    rateFactor *= 1.5;
  }

  /**
   * Lower the rate factor, which lengthens the wait between frames.
   */
  public void decreaseDelay()
  {
    rateFactor /= 1.5;

    if (rateFactor == 0)
    {
      rateFactor = 0.01;
    }
  }


  /**
   * Notify animation listener of a new frame.
   */
  private void notifyFrame(final AnimationListener listener)
  {
    if (listener != null)
    {
      if (onEventThread)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            listener.handle(new AnimationEvent(AnimationEvent.FRAME_EVENT));
          }
        });
      } else
      {
        listener.handle(new AnimationEvent(AnimationEvent.FRAME_EVENT));
      }
    }
  }


  /**
   * Notify animation listener of the end of the animation.
   */
  private void notifyDone(final AnimationListener listener)
  {
    if (listener != null)
    {
      if (onEventThread)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            listener.handle(new AnimationEvent(AnimationEvent.FRAME_EVENT));
            listener.handle(new AnimationEvent(AnimationEvent.FINISH_EVENT));
          }
        });
      } else
      {
        listener.handle(new AnimationEvent(AnimationEvent.FRAME_EVENT));
        listener.handle(new AnimationEvent(AnimationEvent.FINISH_EVENT));
      }
    }
  }

  public void setOnEventThread(boolean onEventThread)
  {
    this.onEventThread = onEventThread;
  }

  public boolean isOnEventThread()
  {
    return onEventThread;
  }
}
