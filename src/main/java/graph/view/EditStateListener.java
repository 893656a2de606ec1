package graph.view;

import java.util.EventListener;

/**
 * Listener for state change events.
 */
public interface EditStateListener extends EventListener
{

	/**
	 * Called once for each edit state change.
	 */
	public void stateChanged(HitEvent hitEvent);
}
