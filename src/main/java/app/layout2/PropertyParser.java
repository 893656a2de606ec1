package app.layout2;

import java.util.Properties;

/**
 * A class for incremental parsing of properties
 */

class PropertyParser {


  private static int logLevel = 5;
  
  
  /******************************************
   * Function: readProperties
   * =====
   * Parameters:
   *  tokenizer     - The current tokenizer
   *  tag      - The name of the tag to read
   *
   * Returns a properties object with the atributes
   * of the next tag with the given name.
   * Moves the pointer until that tag is reached and
   * returns null if there is none.
   * Then reads the properties of the tag and finishes
   * with the pointer after the closing >
   ***************/
  public static Properties readProperties(TagTokenizer tokenizer, String tag) 
  {
    // Starting from an empty token lets the loops run at least once.
    String token = "";

// find the next open tag
    while(tokenizer.hasMoreTokens() 
          && !token.equals(tag))
    {
      while(tokenizer.hasMoreTokens() 
            && !token.equals("<")) 
      {
        // Tokenizer errors are swallowed; hasMoreTokens ends the loop.
        try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
      }
      // The token right after '<' is the tag name to compare.
      try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
    }

    // Input ran out before the tag was found; the tokenizer is left at its end.
    if (!token.equals(tag)) 
    {
      return null;
    } 
    
// Read in its attributes
    if (token.equals(tag)) 
    {
      Properties props = new Properties();
      parseAttributes(tokenizer,props);
      return props;
    }    
    return null;
  }
  
  
  /******************************************
   * Function: readTextBlock
   * =====
   * Parameters:
   *  tokenizer     - The current tokenizer
   *  endTag        - The name of the ending tag to read
   *
   * Returns a String object with the text up to the
   * given ending tag, or null if that tag is not found.
   * The attributes of the ending tag are read and
   * discarded.
   ***************/
  public static String readTextBlock(TagTokenizer tokenizer, String endTag) 
  {
    StringBuffer textBuf = new StringBuffer();
    String token = "";

// find the next open tag
// read all text in between
    while(tokenizer.hasMoreTokens() 
          && !token.equals(endTag))
    {
      // Text up to each '<' is collected, without the '<' tokens themselves.
      while(tokenizer.hasMoreTokens() 
            && !token.equals("<")) 
      {
        try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
        
        if (!token.equals("<")) 
        {
          textBuf.append(token);
        }
      }
      
      try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
      
      // Names of other tags are kept in the text, but their attributes are not read and any text
      // inside them goes in as-is.
      if (!token.equals(endTag)) 
      {
        textBuf.append(token);
      }
      
    }

    if (!token.equals(endTag)) 
    {
      return null;
    } 
    
// Read in its attributes
    if (token.equals(endTag)) 
    {
      String value = "";
      Properties props = new Properties();
      // Attributes of the end tag are read into a local Properties and then dropped.
      while (value != null && tokenizer.hasMoreTokens())
      {
        value = readQuotedValue(tokenizer);
        if (value == null) 
        {
          // no (more) attributes, break and return
          return textBuf.toString();
        }

        while(tokenizer.hasMoreTokens() 
              && !token.equals("=")) 
        {
          try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
        }
  
        String attr = readQuotedValue(tokenizer);
        if (attr == null) 
        {
          // unquoted value, the closing > was consumed
          return textBuf.toString();
        }
        props.setProperty(value, attr);        
      }
    }    

    return textBuf.toString();
  }

  
  
  /******************************************
   * Function: readElementText
   * =====
   * Parameters:
   *  tokenizer     - The current tokenizer
   *  props         - The object to write the properties into
   *
   * Returns the name of the next tag and reads its
   * attributes into props.
   * Returns null if no further tag follows.
   ***************/
  public static String readElementText(TagTokenizer tokenizer, Properties props) 
  {
    String name = "";
    String token = "";

// find the next open tag
    while(tokenizer.hasMoreTokens() 
          && !token.equals("<"))
    {
      try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
    }

    // Null means input ended before a name followed a '<'.
    if (tokenizer.hasMoreTokens())
    {
      try{ name=tokenizer.nextToken(); } catch(Exception ex){} 
    }
    else
    {
      return null;
    }
    
// Read in its attributes
    parseAttributes(tokenizer,props);
    
    return name;
  }
  
  private static void parseAttributes(TagTokenizer tokenizer, 
                                      Properties props) 
  {
    String key = "";
    String token = "";
// Read in its attributes
    while (tokenizer.hasMoreTokens()) 
    {    
      // Seeding with a whitespace token forces at least one read.
      token = "\n";
      // Skip whitespace
      while(tokenizer.hasMoreTokens() 
           && (token.equals("\t")
           || token.equals("\n")
           || token.equals("\r")
           || token.equals(" ")
           || token.equals("\f"))
           ) {
        try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
      }

      //name of attribute is in token
      if(token.equals(">")) 
      { 
        // no (more) attributes, break
        break;
      }
      key = token;

      if (!tokenizer.hasMoreTokens()) 
      {
        // no (more) attributes, break
        break;
      }

      // Get =
      while(tokenizer.hasMoreTokens() 
            && !token.equals("=")
            && !token.equals(">")) 
      {
        try{ token=tokenizer.nextToken(); } catch(Exception ex){} 
      }
      // A key without '=' ends parsing of the tag.
      if (token.equals(">")) { 
        // no (more) attributes, break
        break;
      }

      // now comes value
      String value = readQuotedValue(tokenizer);
      if (value == null) {
        // unquoted value, the closing > was consumed
        break;
      }
      props.setProperty(key, value);        
    }
  }

  
  private static String readQuotedValue(TagTokenizer tokenizer) 
  {
    String token = "";
    String value = "";
    // Skip until "

    while(tokenizer.hasMoreTokens() 
          && !token.equals("\"")) 
    {
      try
      {
        token=tokenizer.nextToken(); 
        if (token.equals(">"))
        {
          // A '>' before any quote means no value follows; the '>' is consumed.
          return null;
        }
      } catch(Exception ex){} 
    }

    token = "";
    // Read value
    while(tokenizer.hasMoreTokens() 
          && !token.equals("\"")) 
    {
      try
      {
        token=tokenizer.nextToken(); 
        if (!token.equals("\"")) {
          // Tokens between the quotes, whitespace and '=' included, are joined, so a value keeps
          // its spaces.
          value += token;
        }
      } 
      catch(Exception ex){} 
    }
    return value;
  }


}
