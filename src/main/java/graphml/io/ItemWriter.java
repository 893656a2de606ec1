/*
 * One step of the output chain: writes a single object's attributes and scopes to an XmlWriter.
 */
package graphml.io;

import java.io.IOException;

public interface ItemWriter
{
	void write(Object param, XmlWriter writer) throws IOException;
}
