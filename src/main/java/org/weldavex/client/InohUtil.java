package org.weldavex.client;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * INOH utility
 *
 */
public class InohUtil {

  /** title string for error message */
  private static final String ERROR_TITLE = "Error";

  /** title string for warning message */
  private static final String WARNING_TITLE = "Warning";

  /** title string for message */
  private static final String APP_TITLE = "INOH";


//--------------------------------------------------------------------------
//  string
//--------------------------------------------------------------------------

  /**
   * Does the string empty?
   *
   * @param str target string
   *
   * @return true=empty, false=not empty
   */
  public static final boolean isEmpty(String str) {
    boolean empty = true;
    // Only null and "" count as empty. Whitespace-only text does not.
    if (str == null || str.length() == 0) {
      return empty;
    }
    return !empty;
  }

  /**
   * Does the string empty (after trimmed)?
   *
   * @param str target string
   *
   * @return true=empty, false=not empty
   */
  public static final boolean isTrimEmpty(String str) {
    if (str == null) {
      return true;
    }
    // Unlike isEmpty, "  " counts as empty here.
    return str.trim().length() == 0;
  }

  /**
   * Do not return null
   *
   * @param str target string
   *
   * @return "" if target string is null, otherwise original string
   */
  public static final String safeString(String str) {
    if (str == null) return "";
    return str;
  }

  /**
   * Is it YES?
   *
   * @param arg target string
   *
   * @return true = means "Yes"
   */
  public static final boolean yesNo(String arg) {
    if (arg == null) return false;
    // Matching ignores case, so "Y", "YES", "True" and "1" give true. Everything else, including
    // null, gives false.
    if ("y".equalsIgnoreCase(arg) || "yes".equalsIgnoreCase(arg)
      || "true".equalsIgnoreCase(arg) || "1".equalsIgnoreCase(arg)) {
      return true;
    }
    return false;
  }

  /**
   * Convert String to double number
   *
   * @param arg string
   *
   * @return double number
   */
  public static final double strToNum(String arg) throws NumberFormatException {
    return strToDouble(arg);
  }

  /**
   * Convert double number to String
   *
   * @param arg double number
   *
   * @return string
   */
  public static final String numToStr(double arg) {
    return doubleToStr(arg);
  }

  /**
   * Convert String to double number
   *
   * @param arg string
   *
   * @return double number
   */
  public static final double strToDouble(String arg) throws NumberFormatException {
    // Blank or null input gives 0.0. Double.valueOf ignores surrounding whitespace, so " 1.5"
    // parses.
    if (isTrimEmpty(arg)) return 0.0;
    return ((Double)(Double.valueOf(arg))).doubleValue();
  }

  /**
   * Convert double number to String
   *
   * @param arg double number
   *
   * @return string
   */
  public static final String doubleToStr(double arg) {
    return Double.toString(arg);
  }

  /**
   * Convert String to float number
   *
   * @param arg string
   *
   * @return float
   */
  public static final float strToFloat(String arg) throws NumberFormatException {
    if (isTrimEmpty(arg)) return 0.0F;
    return ((Float)(Float.valueOf(arg))).floatValue();
  }

  /**
   * Convert float number to String
   *
   * @param arg float
   *
   * @return string
   */
  public static final String floatToStr(float arg) {
    return Float.toString(arg);
  }

  /**
   * Convert String to int(integer) number.
   * radix is 10.
   *
   * @param arg string
   *
   * @return int number
   */
  public static final int strToInt(String arg) throws NumberFormatException {
    return strToInt(arg, 10);
  }

  /**
   * Convert String to int(integer) number.
   *
   * @param arg string
   * @param radix conversion radix(ex, 2, 16)
   *
   * @return int number
   */
  public static final int strToInt(String arg, int radix) throws NumberFormatException {
    if (isTrimEmpty(arg)) return 0;
    // Integer.parseInt does not trim, so " 12" throws even though "  " returns 0.
    return Integer.parseInt(arg, radix);
  }

  /**
   * Convert int(integer) number to String.
   *
   * @param arg int number
   *
   * @return string
   */
  public static final String intToStr(int arg) {
    return String.valueOf(arg);
  }

  /**
   * Join a collection of strings with a delimimeter
   * to the new string
   *
   * @param coll collection
   * @param delim string delimimeter
   *
   * @return joined string
   */
  public static final String joinString(Collection coll, String delim) {
    StringBuffer buf = new StringBuffer();
    if (coll != null) {
      Iterator iter = coll.iterator();
      while (iter.hasNext()) {
        // A null element is appended as "null". A null collection gives "".
        buf.append(iter.next());
        if (iter.hasNext())
          buf.append(delim);
      }
    }
    return buf.toString();
  }

  /**
   * Split a string by a token(default)
   *
   * @param arg string
   * @return list of strings
   */
  public static final ArrayList splitString(String arg) {
    // The default delimiters are '.', space and tab, so "255 128.0" gives [255, 128, 0].
    return splitString(arg, ". \t");
  }

  /**
   * Split a string by tokens
   *
   * @param arg string
   * @param delim string delimimeter
   *
   * @return list of strings
   */
  public static final ArrayList splitString(String arg, String delim) {
    if (arg == null) return null;
    arg = arg.trim();
    // Blank input gives null rather than an empty list, so callers must check for null.
    // StringTokenizer drops empty tokens, so "a..b" gives [a, b].
    if (arg.length() == 0) return null;
    StringTokenizer st = new StringTokenizer(arg, delim);
    ArrayList tkList = new ArrayList();
    while (st.hasMoreTokens()) tkList.add(st.nextToken());
    return tkList;
  }

  /**
   * Split a string by a token(default)
   *
   * @param arg string
   * @return list of strings
   */
  public static final ArrayList splitStringEx(String arg) {
    return splitStringEx(arg, ". \t");
  }

  /**
   * Split a string by tokens
   *
   * @param arg string
   * @param delim string delimimeter
   *
   * @return list of strings
   */
  public static final ArrayList splitStringEx(String arg, String delim) {
    if (arg == null) return null;
    arg = arg.trim();
    // Blank input gives null rather than an empty list.
    if (arg.length() == 0) return null;
    SimpleTokenizer st = new SimpleTokenizer(arg, delim);
    ArrayList tkList = new ArrayList();
    while (st.hasMoreTokens()) tkList.add(st.nextToken());
    return tkList;
  }

  /**
   * Split public array
   *
   * @param arg string
   * @param regex delimimeter
   * @param size data size
   *
   * @result string array
   */
  public static final String[] split(String arg, String regex, int size) {
    // The result always has at least size entries, and missing ones are "". For example,
    // split("a", ",", 3) gives ["a", "", ""].
    String[] data = new String[size];
    for (int i=0; i<data.length; i++) {
      data[i] = "";
    }
    if (isTrimEmpty(arg)) return data;

    // The limit leaves the rest unsplit in the last entry, so split("a,b,c", ",", 2) gives ["a",
    // "b,c"].
    String[] strs = arg.split(regex, size);
    if (strs.length >= size) return strs;

    data = new String[size];
    for (int i=0; i<strs.length; i++) {
      data[i] = strs[i];
    }
    for (int i=strs.length; i<data.length; i++) {
      data[i] = "";
    }
    return data;
  }

  /**
   * Split escaped text to multi-value
   *
   * @param arg string
   * @param delim delimimeter character
   * @param size data size
   *
   * @result string array
   */
  public static final String[] splitEscapedMultiValue(String arg, char delim, int size) {
    // The result always has exactly size entries, padded with "".
    String[] data = new String[size];
    for (int i=0; i<data.length; i++) {
      data[i] = "";
    }
    if (isTrimEmpty(arg)) return data;

    // split with escape
    ArrayList tokenList = splitEscaped(arg, delim);
    // Extra tokens are concatenated into the last slot without the delimiter. For example,
    // "a,b,c,d" with size 2 gives ["a", "bcd"].
    if (tokenList.size() > size) {
      // join tokens over size
      for (int i=0; i<size-1; i++) {
        data[i] = (String)(tokenList.get(i));
      }
      StringBuffer buf = new StringBuffer();
      for (int i=size-1; i<tokenList.size(); i++) {
        buf.append((String)(tokenList.get(i)));
      }
      data[size-1] = buf.toString();
    } else {
      int i = 0;
      Iterator iter = tokenList.iterator();
      while (iter.hasNext()) {
        String token = (String)(iter.next());
        data[i++] = token;
      }
    }
    return data;
  }

  /**
   * Split escaped text to multi-value
   *
   * @param arg string
   * @param delim delimimeter character
   *
   * @result string array
   */
  public static final String[] splitEscapedMultiValue(String arg, char delim) {
    // Trailing empty tokens are dropped, so "a,,b,," gives ["a", "", "b"], and ",," gives an empty
    // array.
    if (isTrimEmpty(arg)) {
      String[] data = new String[0];
      return data;
    }

    // split with escape
    ArrayList tokenList = splitEscaped(arg, delim);

    // calculate smaller size, if last tokens are empty
    int size = tokenList.size();
    for (int i=size-1; i>=0; i--) {
      String token = (String)(tokenList.get(i));
      if (isEmpty(token)) {
        size--;
      } else {
        break;
      }
    }

    String[] data = null;
    if (size > 0) {
      data = new String[size];
      for (int i=0; i<size; i++) {
        data[i] = (String)(tokenList.get(i));
      }
    } else {
      data = new String[0];
    }
    return data;
  }

  /**
   * Splits at each unescaped delim. Backslashes are kept in the tokens, so "a\,b,c" gives ["a\,b",
   * "c"]. arg must not be null.
   */
  private static ArrayList splitEscaped(String arg, char delim) {
    int len = arg.length();
    ArrayList tokenList = new ArrayList();
    int stIdx = 0;
    int i = 0;
    while (i < len) {
      char c = arg.charAt(i);
      if (c == '\\') {
        // Character after '\' is escaped.
        i++;
        // escaped character is second to last, so the rest is the last token.
        if (i == (len - 2)) {
          break;
        }
      } else {
        if (c == delim) {
          // The token is everything since the previous delimiter, escapes included.
          String token = arg.substring(stIdx, i);
          tokenList.add(token);
          // next token start from next char of 'delim'
          stIdx = i+1;

          // 'delim' is last character, so the last token is empty.
          if (i == (len - 1)) {
            stIdx = len;
            break;
          }
        }
      }
      i++;
    }
    // last token
    String token = arg.substring(stIdx, len);
    // A trailing delimiter yields a final "" token, so "a," gives ["a", ""].
    tokenList.add(token);
    return tokenList;
  }

  /**
   * Escape a string
   *
   * @param arg orignal string
   *
   * @return escaped string
   */
  public static final String escapeMultiValue(String arg) {
    // Only ';' and ',' get a backslash, so "a,b;c" becomes "a\,b\;c". A backslash already in the
    // text is left unchanged. arg must not be null.
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<arg.length(); i++) {
      char c = arg.charAt(i);
      if (c == ';' || c == ',') {
        buf.append('\\');
      }
      buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Unescape a string
   *
   * @param arg orignal string
   *
   * @return unescaped string
   */
  public static final String unescapeMultiValue(String arg) {
    StringBuffer buf = new StringBuffer();
    int len = arg.length();
    int i = 0;
    while (i < len) {
      char c = arg.charAt(i);

      if (c == '\\') {
        // '\' is last character, copy as is, and break.
        if (i == len - 1) {
          buf.append(c);
          break;
        }
        char c2 = arg.charAt(i+1);
        // A backslash before any other character is dropped and that character is kept, so "a\b"
        // becomes "ab".
        if (c2 == ';' || c2 == ',') {
          buf.append(c2);
          i++;
        }
      } else {
        buf.append(c);
      }
      i++;
    }
    return buf.toString();
  }


//--------------------------------------------------------------------------
//  ID
//--------------------------------------------------------------------------

  /**
   * Split INOH object ID to its component
   *
   * @param id INOH object ID
   *
   * @return ObjDef(0), DefId(1), INOHID(2)
   */
  public static String[] splitId(String id) {
    // Always returns three non-null entries. For example, "x:*:z" gives ["x", "", "z"].
    String[] ws = new String[3];
    String objDef = "";
    String defId  = "";
    String inohId  = "";

    if (isTrimEmpty(id)) {
      ws[0] = objDef;
      ws[1] = defId;
      ws[2] = inohId;
      return ws;
    }

    // if ":" is not exist, return id as value1
    if (id.indexOf(":") == -1) {
      // Text without a colon is taken whole as the second component, and the first and third stay
      // "".
      defId = id;
    } else {
      // get String[]
      String[] values = id.split(":");
      if (values != null) {
        if (values.length >= 1 && !isEmpty(values[0]) && !values[0].equals("*")) {
          objDef = values[0];
        }
        if (values.length >= 2 && !isEmpty(values[1]) && !values[1].equals("*")) {
          defId = values[1];
        }
        if (values.length >= 3 && !isEmpty(values[2]) && !values[2].equals("*")) {
          inohId = values[2];
        }
      }
    }

    ws[0] = objDef;
    ws[1] = defId;
    ws[2] = inohId;

    return ws;
  }

  /**
   * Get attribute value
   *
   * @param attrName attribute name
   * @param fullAttrValue attribute value(with sub-attributes)
   * @param isSubAttr is sub-attribute?
   * @param type index of the sub-attribute value
   * @param subAttrName sub-attribute name
   * @param configurator config object
   * @param embedError show error message when error occured?
   *
   * @return attribute value
   */
  public static String getAttrValue(String attrName, String fullAttrValue,
                                     boolean isSubAttr, int type, String subAttrName, Configurator configurator,
                                     boolean embedError) {
    // if not sub-attribute, return fullAttrValue
    if (!isSubAttr) return fullAttrValue;

    String value  = null;

    String notfoundMsg = "Can't get attribute value of sub-attribute '" + subAttrName
                         + "' of attribute '" + attrName + "'.";

    // count # of sub attributes
    int nSubAttr = configurator.getSubAttrAttrCount(attrName);

    // -1 means the configurator has no sub-attribute count for attrName.
    if (nSubAttr == -1) {
      if (embedError) errorMessage(notfoundMsg);
      return value;
    }

    // split sub attributes.
    // size of return array should be subAttr.
    String[] subAttrValueList = splitEscapedMultiValue(fullAttrValue, ',', nSubAttr);

    // no sub-attribute value, return null
    if (subAttrValueList == null || subAttrValueList.length == 0) {
      if (embedError) errorMessage(notfoundMsg);
      return value;
    }

    // A type of -1 or an index beyond the sub-attribute count gives null.
    if (type != -1 && subAttrValueList.length > type) {
      value = subAttrValueList[type];
    } else {
      if (embedError) errorMessage(notfoundMsg);
    }

    return value;
  }

//--------------------------------------------------------------------------
//  conversion
//--------------------------------------------------------------------------

  /**
   * Convert String to Color
   *
   * @param arg string
   *
   * @return Color
   */
  public static final Color strToColor(String arg) throws NumberFormatException {
    if (isTrimEmpty(arg)) return null;

    ArrayList tokens = null;
    int rgb[] = new int[3];
    rgb[0] = 0;
    rgb[1] = 0;
    rgb[2] = 0;

    // #FFFFFF style
    int radix = 10;
    // "#RRGGBB" is read as hex pairs. For example, "#FF8000" gives (255, 128, 0). Other text is
    // split on '.', space and tab and read as decimal.
    if (arg.startsWith("#")) {
      radix = 16;
      tokens = new ArrayList();
      for (int i=1; i<arg.length(); i=i+2) {
        tokens.add(arg.substring(i, i+2));
      }
    } else {
      // 255, 255, 255
      tokens = splitString(arg);
    }

    if (tokens == null) return null;

    int size = tokens.size();
    for (int i=0; i<size; i++) {
      // Fewer than three components leave the rest at 0, so "#FF" gives (255, 0, 0). A component
      // outside 0..255 makes the Color constructor throw IllegalArgumentException.
      rgb[i] = strToInt((String)(tokens.get(i)), radix);
    }

    return new Color(rgb[0], rgb[1], rgb[2]);
  }


//--------------------------------------------------------------------------
//  message
//--------------------------------------------------------------------------

  /**
   * Show warning message dialog
   *
   * @param message warning message
   */
  public static void warningMessage(String message) {
    warningMessage(message, WARNING_TITLE);
  }

  /**
   * Show warning message dialog
   *
   * @param message warning message
   * @param title title of this dialog
   */
  public static void warningMessage(String message, String title) {
    // Every dialog helper beeps first and uses the main frame as its parent, so the main frame
    // must exist before any message is shown.
    Toolkit.getDefaultToolkit().beep();
    JOptionPane.showMessageDialog(InohApp.getApp().getMainFrame(), message, title, JOptionPane.WARNING_MESSAGE);
  }

  /**
   * Show error message dialog
   *
   * @param message error message
   */
  public static void errorMessage(String message) {
    errorMessage(message, ERROR_TITLE);
  }

  /**
   * Show error message dialog
   *
   * @param message error message
   * @param title title of this dialog
   */
  public static void errorMessage(String message, String title) {
    Toolkit.getDefaultToolkit().beep();
    JOptionPane.showMessageDialog(InohApp.getApp().getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Show information dialog
   *
   * @param message message
   */
  public static void showMessage(String message) {
    showMessage(message, APP_TITLE);
  }

  /**
   * Show information dialog
   *
   * @param message message
   * @param title title of dialog
   */
  public static void showMessage(String message, String title) {
    Toolkit.getDefaultToolkit().beep();
    JOptionPane.showMessageDialog(InohApp.getApp().getMainFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Show confirm dialog.
   *
   * @param message message
   * @param type option type of dialog
   *
   * @return choice
   */
  public static int showConfirm(String message, int type) {
    return showConfirm(message, APP_TITLE, type);
  }

  /**
   * Show confirm dialog.
   *
   * @param message message
   * @param title title of dialog
   * @param type option type of dialog
   *
   * @return choice
   */
  public static int showConfirm(String message, String title, int type) {
    Toolkit.getDefaultToolkit().beep();
    return JOptionPane.showConfirmDialog(InohApp.getApp().getMainFrame(),
                                          message,
                                          title,
                                          type);
  }


//--------------------------------------------------------------------------
//  time
//--------------------------------------------------------------------------

  /**
   * Format millisecond to time format(HH:MM:SS)
   *
   * @param time millisecond
   * @result formatted string
   */
  public static String makeTimeString(long time) {
    // convert to second
    long dec = time/1000;
    // For example, 3723600 ms gives 1 h, 2 min, 3 s and 600 ms, which rounds to "01:02:04".
    int msec = (int)(time%1000);
    int hh = (int)(dec/3600);
    int mm = (int)((dec - hh*3600)/60);
    int ss = (int)(dec - mm*60 - hh*60*60);

    // round up
    if (msec >= 500) {
      ss++;
    }

    Object[] params = new Object[3];
    params[0] = new Integer(hh);
    params[1] = new Integer(mm);
    params[2] = new Integer(ss);
    // The "00" pattern pads to at least two digits, and hours above 99 print in full.
    String timestr = MessageFormat.format("{0,number,00}:{1,number,00}:{2,number,00}", params);
    return timestr;
  }


//--------------------------------------------------------------------------
//  system
//--------------------------------------------------------------------------

  /**
   * Is Mac OS?
   *
   * @result true=Mac OS, false=otherwise
   */
  public static boolean isMacOS() {
    String osname = System.getProperty("os.name");
    // If the os.name property is missing, the result is false.
    if (!isEmpty(osname)) {
      // "Mac OS X" OR "Mac OS"
      return osname.startsWith("Mac OS");
    }
    return false;
  }


//--------------------------------------------------------------------------
//  JFileChooser
//--------------------------------------------------------------------------

  /**
   * Set INOH file filter to JFileChooser
   *
   * @param fchooser file chooser object
   */
  public static void setFileFilter(JFileChooser fchooser) {
    if (fchooser == null) return;
    fchooser.addChoosableFileFilter(new FileNameExtensionFilter("INOH (*.inoh)", "inoh"));
  }

  /**
   * Load last directory(open or save)
   *
   * @param fchooser file chooser object
   * @param save true = last save directory, false = last open directory
   */
  public static void loadLastDir(JFileChooser fchooser, boolean save) {
    if (fchooser == null) return;

    String propName = save?"file.last-save-dir":"file.last-open-dir";
    String dir = InohApp.getApp().getProp(propName, "");

    // With no stored directory, the chooser keeps its own default.
    if (isEmpty(dir)) return;
    fchooser.setCurrentDirectory(new File(dir));
  }

  /**
   * Save current directory(open or save)
   *
   * @param fchooser file chooser object
   * @param save true = as last save directory, false = as last open directory
   */
  public static void saveLastDir(JFileChooser fchooser, boolean save) {
    // Unlike loadLastDir, fchooser must not be null here.
    File directory = fchooser.getCurrentDirectory();
    if (directory == null) return;

    String dir = directory.toString();

    if (isEmpty(dir)) return;

    InohApp app = InohApp.getApp();
    String propName = save?"file.last-save-dir":"file.last-open-dir";
    app.setProp(propName, dir);
    // Properties are written out at once, so the directory survives a crash.
    app.storeProps();
  }


//--------------------------------------------------------------------------
//  misc
//--------------------------------------------------------------------------

  /**
   * Output object identifier string(CLASSNAME@HASHCODE)
   *
   * @param arg target object to display
   *
   * @return object inforamtion string
   */
  public static String toString(Object arg) {
    String str = "null";
    if (arg != null)
      str = arg.getClass() + "@" + arg.hashCode();
    return str;
  }

} /* end of class InohUtil */
