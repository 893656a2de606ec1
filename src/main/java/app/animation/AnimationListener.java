package app.animation;

/**
 * Listeners for animations.
 */
public interface AnimationListener
{
  void handle(AnimationEvent event);
}
