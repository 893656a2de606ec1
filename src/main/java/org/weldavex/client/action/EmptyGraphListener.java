package org.weldavex.client.action;

/**
 * 何もしない空の実装。
 */
public class EmptyGraphListener implements y.a.t {
	
	/**
	 * No-op implementation used where a listener is required.
	 */
	public void a() {
	}
	
	public void do_() {
	}
	
	public void if_() {
	}
}
