/*
 * Fills in the SequenceFeature specifics for the base attribute editor: config name, editor title,
 * and building a SequenceFeature from an owner entity id or from field values.
 */
package org.weldavex.client;

/**
 * Attribute editor for SequenceFeature values
 */
public class SequenceFeatureCreator extends AbstractAttrEditor {
    protected String getConfigName()
    {
        return "SequenceFeature";
    }
    
    protected String getEditorTitle()
    {
        return "SequenceFeature edit";
    }

    protected AttrValue parseValue(String ownerEntityId)
    {
        return new SequenceFeature(ownerEntityId);
    }

    protected AttrValue formatValues(String values[])
    {
        return new SequenceFeature(values);
    }
}
