// Stand-in for the commercial toolkit's editor context (com.jidesoft.grid.EditorContext): a named
// key that picks one of several cell editors registered for the same type.
package com.jidesoft.grid;

public class EditorContext {

    private String name;

    public EditorContext(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean equals(Object o) {
        return (o instanceof EditorContext) && name.equals(((EditorContext) o).name);
    }

    public int hashCode() { return name.hashCode(); }
}
