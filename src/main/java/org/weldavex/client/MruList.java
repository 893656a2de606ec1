package org.weldavex.client;

import java.util.ArrayList;

/**
 * Most recently used strings (files, keywords), the newest first.
 */
public class MruList extends ArrayList {

	/**
	 * Moves the item to the front, adding it when it is not in the list yet.
	 */
	public void addRecent(String item) {
		// Removing first keeps each item once; addRecent never trims the list.
		remove(item);
		add(0, item);
	}
}
