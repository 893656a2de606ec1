/*
 * A converter that parses text into a MultiValue, with one static context that has a fixed name.
 */
package org.weldavex.client;

import com.jidesoft.converter.ConverterContext;

public class MultiValueConverter extends AbstractValueConverter {

    public final static ConverterContext converterContext = new ConverterContext("MultiValueConverter");

    protected AttrValue parseValue(String str) {
        return new MultiValue(str);
    }
}
