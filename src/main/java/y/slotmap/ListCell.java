/*
 * Cell of a doubly linked list holding one value; only package code links cells, while the value
 * is readable and replaceable from anywhere.
 */
package y.slotmap;

public class ListCell {
    ListCell next;
    ListCell prev;
    Object value;

    ListCell(Object value) {
        this.value = value;
    }

    public ListCell getNext() {
        return this.next;
    }

    public ListCell getPrev() {
        return this.prev;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
