/*
 * Reads a bracketed key/value text format from a character stream and reports each scope and
 * attribute to a Handler as it goes, without building a tree. parse wraps the reader in a
 * PushbackReader so each helper can peek at one character through nextToken and push back the
 * character that ends its token. parseElements recurses once per '[' scope and returns after the
 * matching ']'. The handler must be set before parse, since it is called without a null check.
 */
package graphml.io;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import app.graph.util.Log;

public class Parser
{
	private Handler handler;

	/**
	 * Token classes from classify; TOKEN_ERROR marks a char that fits no class and is rejected
	 * where a key is expected.
	 */
	protected static final int TOKEN_OPEN = 0;
	protected static final int TOKEN_CLOSE = 1;
	protected static final int TOKEN_AMPERSAND = 2;
	protected static final int TOKEN_QUOTE = 3;
	protected static final int TOKEN_WHITESPACE = 4;
	protected static final int TOKEN_LETTER = 5;
	protected static final int TOKEN_DIGIT = 6;
	protected static final int TOKEN_EOF = 7;
	protected static final int TOKEN_NEWLINE = 8;
	protected static final int TOKEN_HASH = 9;
	protected static final int TOKEN_ERROR = -1;

	public Parser()
	{
		this(null);
	}

	public Parser(Handler handler)
	{
		setHandler(handler);
	}

	public void parse(Reader reader) throws IOException
	{
		parseElements(new PushbackReader(reader));
	}

	/**
	 * Peeks without consuming: the char is read and pushed back, so repeated calls return the same
	 * class until something reads.
	 */
	protected int nextToken(PushbackReader reader) throws IOException
	{
		int i = reader.read();
		if (i == -1)
		{
			return TOKEN_EOF;
		}
		else
		{
			reader.unread(i);
			return classify((char) i);
		}
	}

	/**
	 * Parses one scope's contents. The top-level call ends at EOF, and each nested call ends after
	 * consuming its ']'. Each pass skips whitespace or a comment, then reads at most one key with
	 * its scope or value.
	 */
	protected void parseElements(PushbackReader reader) throws IOException
	{
		int tokenType = -1;
		String key;
		Object value;

		tokenType = nextToken(reader);
		// Comments are skipped here at the start of a scope; later ones are skipped in the loop
		// below.
		while (tokenType == TOKEN_HASH)
		{
			skipComment(reader);
			tokenType = nextToken(reader);
		}
		;

		while (tokenType != TOKEN_EOF)
		{

			if (tokenType == TOKEN_WHITESPACE || tokenType == TOKEN_NEWLINE)
			{
				skipWhitespace(reader);
			}
			else if (tokenType == TOKEN_HASH)
			{
				skipComment(reader);
			}

			tokenType = nextToken(reader);

			if (tokenType == TOKEN_LETTER)
			{
				// A key runs to the next whitespace, so "graph [" opens a scope while "graph["
				// reads the key "graph[" and then expects a value.
				key = readName(reader);
				skipWhitespace(reader);
				if (nextToken(reader) == TOKEN_OPEN)
				{
					// The handler is told before and after the recursive call, which consumes
					// everything through the matching ']'.
					handler.beginScope(key);
					reader.read(); //consume OPEN token 
					parseElements(reader);
					handler.endScope(key);
				}
				else
				{
					value = parseValue(reader);
					// Values from parseList are neither String nor Number, so they produce no
					// handler call.
					if (value instanceof String)
					{
						handler.writeStringAttribute(key, (String) value);
					}
					else if (value instanceof Number)
					{
						handler.writeNumberAttribute(key, (Number) value);
					}
				}

				tokenType = nextToken(reader);
			}

			// Returning here hands control to the enclosing scope; at top level a ']' ends the
			// whole parse.
			if (tokenType == TOKEN_CLOSE)
			{
				reader.read();
				return;
			}

			// Throws on any char that is not a letter, whitespace, comment, closing bracket or EOF
			// where a key was expected.
			if (tokenType != TOKEN_EOF && tokenType != TOKEN_LETTER
				&& tokenType != TOKEN_WHITESPACE && tokenType != TOKEN_NEWLINE
				&& tokenType != TOKEN_HASH)
			{
				throw new IOException(
					"ParseException, did not find LETTER, EOF or ] but "
						+ (char) reader.read());
			}
		}
	}

	/**
	 * '+', '-' and '.' count as digits, so values such as -2 or .5 are sent to parseNumber.
	 */
	protected int classify(char ch)
	{
		switch (ch)
		{
			case '[' :
				return TOKEN_OPEN;

			case ']' :
				return TOKEN_CLOSE;

			case '"' :
				return TOKEN_QUOTE;

			case '\n' :
			case '\r' :
			case '\f' :
				return TOKEN_NEWLINE;

			case '#' :
				return TOKEN_HASH;

			case '&' :
				return TOKEN_AMPERSAND;

			case '+' :
			case '-' :
			case '.' :
				return TOKEN_DIGIT;

			default :
				if (Character.isWhitespace(ch))
				{
					return TOKEN_WHITESPACE;
				}
				else if (Character.isDigit(ch))
				{
					return TOKEN_DIGIT;
				}
				else if (Character.isLetter(ch))
				{
					return TOKEN_LETTER;
				}
				else
				{
					return TOKEN_ERROR;
				}
		}
	}

	/**
	 * Consumes spaces and line breaks, plus a '#' comment that starts right after a line break,
	 * then pushes back the first other char. A '#' after plain spaces is left for parseElements.
	 */
	protected void skipWhitespace(PushbackReader reader) throws IOException
	{
		int i = reader.read();

		int tokenType = -1;
		while (i != -1)
		{
			tokenType = classify((char) i);
			if (tokenType == TOKEN_WHITESPACE)
			{
				i = reader.read();
			}
			else if (tokenType == TOKEN_NEWLINE)
			{
				//check for comment
				while (tokenType == TOKEN_NEWLINE)
				{
					i = reader.read();
					tokenType = classify((char) i);
				}

				//check if whitespace follows comment
				if (tokenType == TOKEN_HASH)
				{
					reader.unread(i);
					skipComment(reader);
					i = reader.read();
				}
				else if (tokenType != TOKEN_WHITESPACE)
				{
					break;
				}
			}
			else
			{
				break;
			}
		}

		// pushback not relevant token again
		if (i != -1)
		{
			reader.unread(i);
		}
	}

	/**
	 * Requires the reader to be at '#'. It consumes through the end of the line but pushes the
	 * line break back, so skipWhitespace can handle it.
	 */
	protected void skipComment(PushbackReader reader) throws IOException
	{
		int i = reader.read();
		char ch = (char) i;
		if (ch != '#')
		{
			throw new IOException("ParseException: expected # but found: " + i);
		}

		i = reader.read();
		ch = (char) i;
		int tokenType = classify(ch);

		while (!(tokenType == TOKEN_NEWLINE || tokenType == TOKEN_EOF) && i != -1)
		{
			i = reader.read();
			ch = (char) i;
			tokenType = classify(ch);

		}

		// pushback not relevant token 
		if (i != -1)
		{
			reader.unread(i);
		}
	}

	/**
	 * Reads up to whitespace or EOF and pushes back the whitespace char.
	 */
	protected String readName(PushbackReader reader) throws IOException
	{
		int i = reader.read();

		char ch;
		StringBuffer sb = new StringBuffer(20);
		while (i != -1)
		{
			ch = (char) i;
			if (!Character.isWhitespace(ch))
			{
				sb.append(ch);
				i = reader.read();
			}
			else
			{
				break;
			}
		}

		// pushback not relevant token again
		if (i != -1)
		{
			reader.unread(i);
		}

		return sb.toString();
	}

	protected Object parseValue(PushbackReader reader) throws IOException
	{
		int tokenType = nextToken(reader);
		if (tokenType == TOKEN_QUOTE)
		{
			return parseQuoted(reader);
		}
		else if (tokenType == TOKEN_OPEN)
		{
			return parseList(reader);
		}
		else if (tokenType == TOKEN_DIGIT)
		{
			return parseNumber(reader);
		}
		else
		{
			throw new IOException(
				"ParseException, did not find QUOTE, OPEN or DIGIT but "
					+ reader.read());
		}
	}

	/**
	 * Collects chars up to whitespace or EOF. An 'e', 'E', '.' or '+' makes the result Double,
	 * otherwise Integer: "-3" gives Integer -3, "2.5" gives Double 2.5 and "+3" gives Double 3.0.
	 * Text that does not parse, such as "2]", throws NumberFormatException.
	 */
	protected Number parseNumber(PushbackReader reader) throws IOException
	{
		int i = reader.read();
		StringBuffer sb = new StringBuffer(10);
		boolean isInteger = true;
		// The number ends at whitespace or at EOF.
		while (i != -1 && !Character.isWhitespace((char) i))
		{
			if (isInteger)
			{
				switch (i)
				{
					case 'e' :
					case 'E' :
					case '.' :
					case '+' :
						{
							isInteger = false;
							break;
						}
				}
			}
			sb.append((char) i);
			i = reader.read();
		}
		if (i != -1)
		{
			reader.unread(i);
		}

		if (isInteger)
		{
			return new Integer(sb.toString());
		}
		else
		{
			return new Double(sb.toString());
		}
	}

	/**
	 * The opening and closing quotes are both checked, so an unterminated string fails here with
	 * an IOException.
	 */
	protected String parseQuoted(PushbackReader reader) throws IOException
	{
		int quote = reader.read();
		if ((char) quote != '"')
		{
			throw new IOException("Expected \" but found " + quote);
		}
		//quote
		String result = readQuotedText(reader);

		quote = reader.read();
		if ((char) quote != '"')
		{
			throw new IOException("Expected \" but found " + quote);
		}
		return result;
	}

	/**
	 * Stops at the closing quote or EOF and pushes that char back for parseQuoted. Each '&' is
	 * pushed back and replaced by the char readEntity decodes, so a&amp;b yields a&b.
	 */
	protected String readQuotedText(PushbackReader reader) throws IOException
	{
		int i = reader.read();
		StringBuffer sb = new StringBuffer(20);
		char ch;
		while (true)
		{
			ch = (char) i;
			if (ch != '"' && i != -1)
			{
				if (ch == '&')
				{
					reader.unread(i);
					i = readEntity(reader);
				}
				sb.append((char) i);
				i = reader.read();
			}
			else
			{
				break;
			}
		}
		reader.unread(i);
		return sb.toString();
	}
	/**
	 * Reads the name between '&' and ';' or EOF and maps it to one char: "#13" and "para" give a
	 * line break, "amp" and "quot" their chars, "#x" plus hex digits that code point, and any
	 * other name '?'.
	 */
	protected char readEntity(PushbackReader reader) throws IOException
	{
		//ampersand
		int amp = reader.read();
		if ((char) amp != '&')
		{
			throw new IOException("Expected & but found " + amp);
		}

		//now read to semicolon
		int semicolon = reader.read();
		StringBuffer sb = new StringBuffer(20);
		while (true)
		{
			if ((char) semicolon != ';' && semicolon != -1)
			{
				sb.append((char) semicolon);
				semicolon = reader.read();
			}
			else
			{
				break;
			}
		}
		String s = sb.toString();

		//check for some special characters
		if (s.equals("#13"))
		{
			return '\n';
		}
		else if (s.equals("para"))
		{
			return '\n';
		}
		else if (s.equals("amp"))
		{
			return '&';
		}
		else if (s.equals("quot"))
		{
			return '"';
		}
		else if (s.startsWith("#x"))
		{
			// Hex entities are the inverse of XmlWriter.quote, so &#x100; yields U+0100.
			return (char) Integer.parseInt(s.substring(2), 16);
		}
		else
		{
			return '?'; //unknown
		}
	}
	protected List parseList(PushbackReader reader) throws IOException
	{
		//not implemented
		return new ArrayList(0);
	}

	/**
	 * Forwards parse events to an XmlWriter, so parsing a file writes it out again. IOExceptions
	 * are logged, not rethrown, because the Handler methods declare none.
	 */
	public static final class WriterHandler implements Handler
	{
		private XmlWriter writer;

		public WriterHandler(XmlWriter writer)
		{
			this.writer = writer;
		}

		public void beginScope(String name)
		{
			try
			{
				writer.beginScope(name);
			}
			catch (IOException e)
			{
				Log.error(e);
			}
		}

		/**
		 * The name is not passed on, because XmlWriter tracks nesting by depth alone.
		 */
		public void endScope(String name)
		{
			try
			{
				writer.endScope();
			}
			catch (IOException e)
			{
				Log.error(e);
			}
		}

		public void writeStringAttribute(String name, String value)
		{
			try
			{
				writer.writeStringAttribute(name, value);
			}
			catch (IOException e)
			{
				Log.error(e);
			}
		}

		public void writeNumberAttribute(String name, Number value)
		{
			try
			{
				writer.writeAttribute(name, value);
			}
			catch (IOException e)
			{
				Log.error(e);
			}
		}

	}
	/**
	 * Prints each parse event to standard output.
	 */
	public static final class PrintingHandler implements Handler
	{
		public void beginScope(String name)
		{
			System.out.println("begin scope " + name);

		}
		public void endScope(String name)
		{
			System.out.println("end scope " + name);

		}
		public void writeStringAttribute(String name, String value)
		{
			System.out.println("string attribute " + name + " => " + value);
		}
		public void writeNumberAttribute(String name, Number value)
		{
			System.out.println("Number attribute " + name + " => " + value);
		}
	}

	/**
	 * Receives parseElements events in document order; each beginScope is matched by an endScope
	 * with the same name once that scope's contents, or the input, end.
	 */
	public static interface Handler
	{
		public void beginScope(String name);
		public void endScope(String name);
		public void writeStringAttribute(String name, String value);
		public void writeNumberAttribute(String name, Number value);
	}
	public Handler getHandler()
	{
		return handler;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

}
