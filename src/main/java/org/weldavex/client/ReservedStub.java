/*
 * Declares an empty public class with no fields or methods.
 */
package org.weldavex.client;

public class ReservedStub {
}
