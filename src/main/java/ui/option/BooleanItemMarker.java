package ui.option;

/**
 * Marks items whose value is a Boolean; they are edited with a check box.
 */
interface BooleanItemMarker {
}
