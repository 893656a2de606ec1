/*
 * Converts edited text into an attribute value by wrapping it in a new Evidence; the converter
 * context is a shared static.
 */
package org.weldavex.client;

import com.jidesoft.converter.ConverterContext;

public class EvidenceConverter extends AbstractValueConverter
{
	public static final ConverterContext converterContext = new ConverterContext("EvidenceConverter");
	protected AttrValue parseValue(String text)
	{
		return new Evidence(text);
	}
}
