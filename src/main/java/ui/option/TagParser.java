/*
 * Scans a token stream for markup tags of the form < name key="value" ... >. A tag is found by
 * skipping to "<" and taking the next token as its name. Attributes are then read as a name, "=",
 * and a quoted value until ">". Every method consumes tokens from the caller's ValueTokenizer, so
 * a following call resumes after what was read. Exceptions from nextToken are swallowed and the
 * previous token is kept.
 */
package ui.option;

import java.util.Properties;

import app.graph.util.Log;

class TagParser
{
	private static int DEBUG_LEVEL = 5;
  
  public static Properties findTagProperties(ValueTokenizer valueStream, String tag)
  {
		Log.debug(DEBUG_LEVEL, "Search tag.. " + tag);
    String token= "";
    
		// Each round skips to the next "<" and reads the following token as a candidate tag name.
		// For tokens "<","b",">","<","a" and tag "a", the first round reads "b" and the second
		// reads "a".
		while (valueStream.hasMoreTokens() && !token.equals(tag)) {
			Log.debug(DEBUG_LEVEL, "Search <.. ");
      while (valueStream.hasMoreTokens() && !token.equals("<"))
        try {token= valueStream.nextToken();} catch(Exception ex){;}
      try {token= valueStream.nextToken();} catch(Exception ex){;}
    }
 
    // The stream ran out before a matching tag name, so there is nothing to return.
    if (!token.equals(tag)) {
      Log.debug(DEBUG_LEVEL, "Tag not found !");
      return null;
    }
    
		Log.debug(DEBUG_LEVEL, "Tag found, search key value pairs.. " + tag);

    if (token.equals(tag)) {
      Properties prop = new Properties();
			readAttributes(valueStream, prop);
      return prop; 
    }
    
    return null;
  }

  public static String findTagText(ValueTokenizer valueStream, String tag)
  {
    // Collects every token before the matching tag except the "<" markers, including the names and
    // ">" of tags that did not match. For tokens "x","<","b",">","<","a" and tag "a", the text is
    // "xb>".
    StringBuffer text = new StringBuffer();
		Log.debug(DEBUG_LEVEL, "Search tag.. " + tag);
    String token= "";
    
		while (valueStream.hasMoreTokens() && !token.equals(tag)) {
			Log.debug(DEBUG_LEVEL, "Search <.. ");
      while (valueStream.hasMoreTokens() && !token.equals("<")) {
        try {token= valueStream.nextToken();} catch(Exception ex){;}
        if (!token.equals("<"))
         text.append(token);
			}
      try {token= valueStream.nextToken();} catch(Exception ex){;}
           if (!token.equals(tag))
         text.append(token);
		}
 
    if (!token.equals(tag)) {
      Log.debug(DEBUG_LEVEL, "Tag not found !");
      return null;
    }
    
		Log.debug(DEBUG_LEVEL, "Tag found, search key value pairs.. " + tag);

    if (token.equals(tag)) {
      String name= "";
      String value;
      Properties attr= new Properties();
      // Pairs are consumed until readQuotedValue meets ">" or the stream ends, leaving the stream
      // positioned after the tag.
      while (name != null) {
        name = readQuotedValue(valueStream);
        if (name == null) return text.toString();      
        while (valueStream.hasMoreTokens() && !token.equals("=")) {
          try {token= valueStream.nextToken();} catch(Exception ex){;}
        }
        value = readQuotedValue(valueStream);
        if (value == null) return text.toString();
        attr.setProperty(name, value);
      }
    }

    return text.toString();
    
  }
  
  public static String readTagName(ValueTokenizer valueStream, Properties attr)
  {

    String tag = "";
		Log.debug(DEBUG_LEVEL, "Search tag.. " );
    String token= "";
    
		Log.debug(DEBUG_LEVEL, "Search <.. ");
		while (valueStream.hasMoreTokens() && !token.equals("<")) {
       try {token= valueStream.nextToken();} catch(Exception ex){;} 
    }
    // A "<" that is the last token yields null.
    if (!valueStream.hasMoreTokens()) return null;
      try {tag= valueStream.nextToken();} catch(Exception ex){;}
		Log.debug(DEBUG_LEVEL, "Tag " + tag + " found, search key value pairs.. " + tag);

      // The attributes go into the caller's Properties, which must not be null.
      readAttributes(valueStream, attr);

    return tag; 
  }
  
	private static void readAttributes(ValueTokenizer valueStream, Properties attr)
	{
    String key= "";
    String value;
    
		while (valueStream.hasMoreTokens()) {
			// Seeding key with a whitespace string forces at least one read. The loop then skips
			// whitespace tokens, which requires a tokenizer that returns delimiters as tokens.
			key = "\n";
			// Suche Name
			while (valueStream.hasMoreTokens() &&
			       (key.equals("\t") || key.equals("\n") || key.equals("\r") || key.equals(" ") || key.equals("\f")) )
				try {
					key= valueStream.nextToken();
					Log.debug(DEBUG_LEVEL, "Examin token " + key);
				} catch(Exception ex){;}
			// Test auf Tagende
			if (key.equals(">")) return;
			
			String name = key;
			Log.debug(DEBUG_LEVEL, "Found name: " + name);
			// A name that is the last token ends parsing without a value.
			if (!valueStream.hasMoreTokens()) return;
			
			// Suche "="
			while (valueStream.hasMoreTokens() && !key.equals("=") && !key.equals(">")) {
				try {key= valueStream.nextToken();} catch(Exception ex){;}
			}
			// Test auf Tagende
			if (key.equals(">")) return;
			
			// The value must be quoted. A ">" reached before an opening quote returns null and
			// ends the tag.
			value = readQuotedValue(valueStream);
			// Tagende erreicht
			if (value == null) return;
			attr.setProperty(name, value);
		}		
	}

  private static String readQuotedValue(ValueTokenizer valueStream)
  {
    String s= "";
    // Skips to the opening quote. Reaching ">" first means the attribute has no value.
    while (valueStream.hasMoreTokens() && !s.equals("\"")) {
      try {
        s= valueStream.nextToken();
        if (s.equals(">")) return null;
      } catch(Exception ex) {;}
    }
    StringBuffer buf = new StringBuffer();
    s = "";
    // Joins tokens until the closing quote. An unterminated quote returns the text collected
    // before the stream ended.
    while (valueStream.hasMoreTokens() && !s.equals("\"")) {
      try {
        s = valueStream.nextToken();
        if (!s.equals("\"")) {
          buf.append(s);
        }
      } catch(Exception ex){;}
    }
    return buf.toString();
  }
  
}
