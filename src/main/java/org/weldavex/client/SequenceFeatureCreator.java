package org.weldavex.client;

/**
 * Attribute editor for SequenceFeature values
 */
public class SequenceFeatureCreator extends AbstractAttrEditor {
    protected String getFeatureName()
    {
        return "SequenceFeature";
    }
    
    protected String getEditName()
    {
        return "SequenceFeature edit";
    }

    /**
     * Builds an empty feature for the given owner entity.
     */
    protected AttrValue createFeature(String ownerEntityId)
    {
        return new SequenceFeature(ownerEntityId);
    }

    /**
     * Rebuilds a feature from stored values.
     */
    protected AttrValue createFeatureFromArray(String values[])
    {
        return new SequenceFeature(values);
    }
}
