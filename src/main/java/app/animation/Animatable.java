package app.animation;

/**
 * Interface for something that can and should be animated.
 *
 * @see Animator
 */
public interface Animatable
{
  int getStepCount();

  void prepare();

  /**
   * Called with framesToAdvance greater than 1 when frames fall behind, so step counts can be
   * skipped.
   */
  void advance(int currentStep, int framesToAdvance);

  void finish();

  AnimationListener getListener();


  /**
   * The time in milliseconds to approximately run the animation.
   */
  long getDuration();
}
