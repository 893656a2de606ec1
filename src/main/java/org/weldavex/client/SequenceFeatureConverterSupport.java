/*
 * Turns strings into SequenceFeature values and exposes a shared converter context named for them.
 */
package org.weldavex.client;

import com.jidesoft.converter.ConverterContext;

public class SequenceFeatureConverterSupport extends AbstractValueConverter {
    public static final ConverterContext converterContext = new ConverterContext("SequenceFeatureConverter");

    @Override
    protected AttrValue parseValue(String stringValue) {
        return new SequenceFeature(stringValue);
    }
}
