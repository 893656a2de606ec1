// Stand-in for the commercial toolkit's property (com.jidesoft.grid.Property): one named, typed
// value of a PropertyTable, with its category, converter context and editor context.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

public abstract class Property {

    private String name;
    private String description;
    private Class type;
    private String category;
    private ConverterContext converterContext;
    private EditorContext editorContext;
    private boolean editable = true;
    private boolean categoryRow;

    public Property(String name) {
        this(name, null, String.class, null, null);
    }

    public Property(String name, String description, Class type) {
        this(name, description, type, null, null);
    }

    public Property(String name, String description, Class type, String category) {
        this(name, description, type, category, null);
    }

    public Property(String name, String description, Class type, String category, ConverterContext context) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.category = category;
        this.converterContext = context;
    }

    public abstract Object getValue();
    public abstract void setValue(Object value);

    public boolean hasValue() { return getValue() != null; }

    public String getName() { return name; }
    public String getDescription() { return description; }
    public Class getType() { return type; }
    public void setType(Class type) { this.type = type; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public ConverterContext getConverterContext() { return converterContext; }
    public void setConverterContext(ConverterContext context) { converterContext = context; }
    public EditorContext getEditorContext() { return editorContext; }
    public void setEditorContext(EditorContext context) { editorContext = context; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isCategoryRow() { return categoryRow; }
    public void setCategoryRow(boolean categoryRow) { this.categoryRow = categoryRow; }
}
