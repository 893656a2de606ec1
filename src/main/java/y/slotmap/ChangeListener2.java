/*
 * Listener interface receiving each ChangeEvent2 through onEvent.
 */
package y.slotmap;

import java.util.EventListener;

public interface ChangeListener2 extends EventListener {
    void onEvent(ChangeEvent2 event);
}
