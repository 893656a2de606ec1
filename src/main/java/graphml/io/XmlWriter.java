/*
 * Writes the bracketed format that Parser reads: a scope is its keyword on one line and '[' on the
 * next, an attribute is key, tab and value, and endScope closes with ']'. depth counts open scopes
 * and sets the number of tabs before each line, so beginScope and endScope calls must pair up.
 * Strings are quoted, with '&' and '"' written as entities and chars above 255 as hex entities.
 */
package graphml.io;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

public class XmlWriter
{
	/**
	 * Tab buffer that writeIndent doubles on demand; it starts with four tabs.
	 */
	private StringBuffer indent = new StringBuffer(100);
	private int depth;
	private Writer writer;
	private String lineSeparator;

	public XmlWriter(Writer writer)
	{
		indent.append("\t\t\t\t");
		this.depth = 0;
		this.writer = writer;
		lineSeparator = System.getProperty("line.separator");
	}

	/**
	 * Doubles the buffer until it covers depth: depth 9 grows it from 4 to 8 to 16 tabs, then
	 * writes the first 9.
	 */
	protected void writeIndent() throws IOException
	{
		int indentWidth = this.depth;

		while (indent.length() < indentWidth)
		{
			indent.append(indent.toString());
		}

		writer.write(indent.toString(), 0, indentWidth);
	}

	/**
	 * The '[' line uses the outer indent; depth rises afterwards, so the attributes inside get one
	 * more tab.
	 */
	public void beginScope(String keyword) throws IOException
	{
		writeIndent();
		writer.write(keyword);
		writer.write(lineSeparator);
		writeIndent();
		writer.write("["+lineSeparator);
		depth++;
	}

	protected void writeAttribute(String attribute, String value) throws IOException
	{
		writeIndent();
		writer.write(attribute);
		writer.write('\t');
		writer.write(value);
		writer.write(lineSeparator);
	}

	public void writeAttribute(String attribute, double value) throws IOException
	{
		writeAttribute(attribute, Double.toString(value));
	}

	public void writeAttribute(String attribute, int value) throws IOException
	{
		writeAttribute(attribute, Integer.toString(value));
	}

	public void writeAttribute(String attribute, Number value) throws IOException
	{
		writeAttribute(attribute, value.toString());
	}

	/**
	 * Booleans are written as 1 or 0.
	 */
	public void writeAttribute(String string, boolean b) throws IOException
	{
		writeAttribute(string, b ? "1" : "0");
	}

	public void writeStringAttribute(String key, String value) throws IOException
	{
		writeAttribute(key, quote(value));
	}

	/**
	 * Picks the format from the runtime type. Double and Integer keep their own text, other
	 * Numbers go through double, Collections become a nested scope, null becomes the quoted string
	 * null, and anything else becomes its quoted toString.
	 */
	public void writeAttribute(String key, Object value) throws IOException
	{
		if(value!=null)
		{
			//needs quoting for certain values
			if (value instanceof Double)
			{
				writeAttribute(key, ((Double) value).doubleValue());
			}
			else if (value instanceof Integer)
			{
				writeAttribute(key, ((Integer) value).intValue());
			}		
			else if (value instanceof Number)
			{
				writeAttribute(key, ((Number) value).doubleValue());
			}		
			else if (value instanceof Collection)
			{
				writeList(key, "item", (Collection) value);
			}		
			else
			{	
				writeStringAttribute(key, value.toString());
			}
		}
		else
		{
			writeStringAttribute(key, "null");
		}
	}

	/**
	 * Each element goes back through writeAttribute under itemKey, so nested collections become
	 * nested scopes.
	 */
	public void writeList(String rootKey, String itemKey, Collection value)
		throws IOException
	{
		beginScope(rootKey);
		for (Iterator iter = value.iterator(); iter.hasNext();)
		{
			writeAttribute(itemKey, iter.next());
		}
		endScope();
	}

	/**
	 * A first pass looks for a char that needs encoding; if none is found, the string is just
	 * wrapped in quotes. Otherwise the second pass encodes chars, so a"b becomes "a&quot;b".
	 */
	protected String quote(String s)
	{
		boolean reserved = false;
		int l = s.length();
		char c;

		for (int i = 0; i < l; i++)
		{
			c = s.charAt(i);
			if (c > 0xff || c == '\n' || c == '&' || c == '"')
			{
				reserved = true;
				break;
			}
		}
		if (reserved == false)
		{
			return new StringBuffer().append('"').append(s).append('"').toString();
		}
		StringBuffer sb = new StringBuffer(l + 5);
		sb.append('"');
		for (int i = 0; i < l; i++)
		{
			c = s.charAt(i);
			if (c <= 255)
			{
				switch (c)
				{
					case '"' :
						sb.append("&quot;");
						break;
					case '&' :
						sb.append("&amp;");
						break;
					default :
						sb.append(c);
				}
			}
			else
			{
				// Chars above 255 become hex entities, for example U+0100 gives &#x100;.
				sb.append("&#x");
				sb.append(Integer.toHexString(c));
				sb.append(';');

			}
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * depth drops before writing, so ']' lines up with its keyword and '['.
	 */
	public void endScope() throws IOException
	{
		depth--;
		writeIndent();
		writer.write("]"+lineSeparator);
	}

	/**
	 * Gets the depth.
	 * @return Returns a int
	 */
	public int getDepth()
	{
		return depth;
	}

}
