package org.weldavex.client.action;

/**
 * All three callbacks are empty, so registering this listener has no effect.
 */
public class NoopListener implements y.a.t {

	public void a() {
	}

	public void do_() {
	}

	public void if_() {
	}

}
