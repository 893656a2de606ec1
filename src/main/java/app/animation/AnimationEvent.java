/*
 * Carries one of five integer codes; Animator sends START, FRAME and FINISH, and receivers compare
 * getValue against these constants.
 */
package app.animation;

/**
 * Event sent by animations.
 */
public class AnimationEvent
{
  public final static int FRAME_EVENT = 0;
  public final static int CANCEL_EVENT = 1;
  public final static int ERROR_EVENT = 2;
  public final static int START_EVENT = 3;
  public final static int FINISH_EVENT = 4;


  private int value;


  public AnimationEvent(int value)
  {
    this.value = value;
  }


  public int getValue()
  {
    return value;
  }
}
