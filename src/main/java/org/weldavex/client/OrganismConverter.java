package org.weldavex.client;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

public class OrganismConverter implements ObjectConverter {

	/**
	 * Protected so instances come from this package or subclasses.
	 */
	protected OrganismConverter() {
		
	}
	
	public static final ConverterContext organismContext = new ConverterContext("OrganismConverter");
	
	@Override
	public String toString(Object object, ConverterContext context) {
		// Objects that are not an Organism fall back to their own toString; a null argument
		// yields an empty string.
		if (object == null || (! (object instanceof Organism)))
			return object == null ? "" : object.toString();
		Organism og = (Organism) object;
		return og.getValue();
	}

	@Override
	public boolean supportToString(Object object, ConverterContext context) {
		return true;
	}

	@Override
	public Object fromString(String string, ConverterContext context) {
		return new Organism(string);
	}

	@Override
	public boolean supportFromString(String string, ConverterContext context) {
		return true;
	}
}
