/*
 * An empty class that holds no state and defines no behavior.
 */
package org.weldavex.client;

public class UnusedPlaceholder {
}
