package org.weldavex.client.action;

/**
 * Implements y.a.t with empty bodies, so every callback it receives is ignored.
 */
public class NoOpListener implements y.a.t {

	public void a() {
	}

	public void do_() {
	}

	public void if_() {
	}

}
