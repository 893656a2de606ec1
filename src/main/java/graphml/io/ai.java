package graphml.io;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads GML over XML, the form that y.g.a.w writes, and reports its sections and attributes to a
 * parse handler as the bracketed form's parser does. The document element holds the file and is
 * not reported; int and double attributes are reported as numbers, the others as text.
 */
public class ai extends DefaultHandler
{
	private Parser.Handler handler;
	/**
	 * Counts open section elements, including the outermost one.
	 */
	private int depth;
	private String key;
	private String type;
	private StringBuffer text = new StringBuffer();

	public void parse(InputStream in, Parser.Handler handler) throws IOException
	{
		this.handler = handler;
		// Reset so that each parse starts at the outermost level.
		depth = 0;
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		}
		catch (SAXException e)
		{
			// Only the message is kept; the cause is not attached to the IOException.
			throw new IOException(e.getMessage());
		}
		catch (ParserConfigurationException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		if (qName.equals("section"))
		{
			// The outermost section belongs to the document and is not reported. Deeper ones open
			// scopes named by their name attribute.
			if (depth++ > 0)
			{
				handler.beginScope(atts.getValue("name"));
			}
		}
		else if (qName.equals("attribute"))
		{
			key = atts.getValue("key");
			type = atts.getValue("type");
			// The buffer is cleared at each attribute start, so text from earlier elements is
			// dropped.
			text.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver text in several pieces, so it is collected until the element ends.
		text.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName)
	{
		if (qName.equals("section"))
		{
			// Closing the outermost section brings the depth back to 0 and reports nothing,
			// matching the unreported start.
			if (--depth > 0)
			{
				// The name is passed as null; handlers match scopes by nesting, not by name.
				handler.endScope(null);
			}
		}
		else if (qName.equals("attribute") && type != null)
		{
			if (type.equals("int"))
			{
				// Number text is trimmed, while string text is kept as is. A malformed number
				// throws NumberFormatException out of the parse.
				handler.writeNumberAttribute(key, Integer.valueOf(text.toString().trim()));
			}
			else if (type.equals("double"))
			{
				handler.writeNumberAttribute(key, Double.valueOf(text.toString().trim()));
			}
			else
			{
				handler.writeStringAttribute(key, text.toString());
			}
		}
	}
}
