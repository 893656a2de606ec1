package y.g.a;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import graphml.io.XmlWriter;

/**
 *	Serial XML Writer.
 */

public class w extends XmlWriter {
	// FIELDS
  private int int_;
  /**
   * Output writer. Sections nest: int_ counts open sections and try_ stacks their names.
   */
  private Writer new_;
  private String byte_;
	// CONSTRUCTORS
	public w(Writer w) {
		super(w);
		int_ = 0;
		new_ = w;
		byte_ = System.getProperty("line.separator");
	}
  
	// INTERFACE
	public void beginScope(String description) throws IOException {
    writeIndent();
    // Section names, keys, and values passed to writeAttribute(String, String) are written unescaped. Use
    // writeStringAttribute for escaped string values.
    new_.write("<section name=\"");
    new_.write(description);
		try_.add(description);
    new_.write("\">");
    new_.write(byte_);
    int_++;
	}
	
	protected void writeAttribute(String key, String value) throws IOException {
    writeIndent();
    new_.write("<attribute key=\"" + key + "\" type=\"String\">");
    new_.write(value);
    new_.write("</attribute>");    
    new_.write(byte_);
	}

	public void writeAttribute(String key, double value) throws IOException {
		writeIndent();
	  new_.write("<attribute key=\"" + key + "\" type=\"double\">");
	  new_.write(Double.toString(value));
	  new_.write("</attribute>");    
    new_.write(byte_);
	}

	public void writeAttribute(String key, int value) throws IOException {
		writeIndent();
    new_.write("<attribute key=\"" + key + "\" type=\"int\">");
    new_.write(Integer.toString(value));
    new_.write("</attribute>");    
    new_.write(byte_);
	}

	/**
	 * A Long is narrowed by intValue, so 2147483648 is written as -2147483648.
	 */
	public void writeAttribute(String key, Number n) throws IOException {
		if (n instanceof Integer || n instanceof Long)
			writeAttribute(key, n.intValue());
		else
			writeAttribute(key, n.doubleValue());
	}
	
	public void writeAttribute(String key, boolean value) throws IOException {
    writeIndent();
    new_.write("<attribute key=\"" + key + "\" type=\"boolean\">");
    new_.write(Boolean.toString(value));
    new_.write("</attribute>");    
    new_.write(byte_);
	}
	
	public void writeStringAttribute(String key, String value) throws IOException {
	  writeAttribute(key, if__2(value));
	}

	/**
	 * Only '&' and '<' are replaced, plus characters above 0xFF, which become hex references
	 * (U+20AC gives "&#x20ac;"). A newline forces the copying pass but is copied unchanged.
	 */
	protected String if__2(String value) {
		boolean reencode = false;
		// re-encode only if the string contains a character above 0xFF,
		// a newline, '&' or '<'
		for (int i = 0; i < value.length(); ++i) {
			char c = value.charAt(i);
			if ( (c > 0xFF) || (c == '\n') || (c == '&') || (c == '<') ) {
				reencode = true;
				break;
			}
		}
		if (reencode == false) {
			return value; // no changes really needed
		}
		
	  final StringBuffer sb = 
	  	new StringBuffer(value.length() + 5);
    		
    for (int i = 0; i < value.length(); i++) {
      final char c = value.charAt(i);
      if (c > 0x00ff) {
      	final int cp = Character.codePointAt(value, i);
      	sb.append("&#x");
      	sb.append(Integer.toHexString(cp));
      	sb.append(';');
      	i += Character.charCount(cp) - 1;
      } else	
	      switch (c) {
	        case '&':
	          sb.append("&amp;");
	          break;
	        case '<':
	          sb.append("&lt;");
	          break;
	        default:
	          sb.append(c);
	          break;
	      }
    }
    return sb.toString();
	}
	
	/**
	 * Unlike writeAttribute(String, Number), a Long here falls through to Number and is written as double.
	 */
	public void writeAttribute(String key, Object value) throws IOException {
    if (value != null) {
      if (value instanceof Double)
      	writeAttribute(key, ((Double)value).doubleValue());
      else if (value instanceof Integer)
      	writeAttribute(key, ((Integer)value).intValue());

      else if (value instanceof Number)
        writeAttribute(key, ((Number)value).doubleValue());

      else if (value instanceof Collection)
        writeList(key, "item", (Collection)value);

      else
        writeStringAttribute(key, value.toString());
    }
    // a null value is written as an empty attribute element
    else {
      writeIndent();
      new_.write("<attribute key=\"" + key + "\"/>");
      new_.write(byte_);
    }
	}
	
	/**
	 * Each call must match an earlier beginScope. Without an open section, removing index -1 throws
	 * IndexOutOfBoundsException.
	 */
	public void endScope() throws IOException {
	  int_--;
		writeIndent();
		new_.write("</section>");
		try_.remove(try_.size() - 1);
		new_.write(byte_);
	}
  
  /**
   * Returns the number of currently open sections.
   */
  public int getDepth() {
    return int_;
  }
  
  /**
   * This field initializer runs before the constructor body, despite its position.
   */
  private List try_ = new ArrayList(20);

	
  /**
   * Indents by one tab per open section.
   */
  protected void writeIndent() throws IOException {
    for (int i = 0; i < int_; i++) {
      new_.write('\t');
    }
  }
}
