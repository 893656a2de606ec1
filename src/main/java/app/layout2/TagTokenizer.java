package app.layout2;

import java.util.StringTokenizer;

/******************************************
 * Tokenizer for tag based property documents.
 * Whitespace, quotes, '=', '<' and '>' are delimiters
 * and are returned as tokens of their own.
 *********************************************************************/
class TagTokenizer extends StringTokenizer {

  public TagTokenizer (String inputStr) {
    // Return delimiters is true, so every delimiter character comes back as a one-character token;
    // the parser matches on these.
    super(inputStr, "\t\n\r\f\"=<> ", true);
  }
}
