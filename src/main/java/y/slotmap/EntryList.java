/*
 * Package-private type that merges the NodeCursor and EdgeCursor contracts without adding members.
 */
package y.slotmap;

interface EntryList extends NodeCursor, EdgeCursor {
}
