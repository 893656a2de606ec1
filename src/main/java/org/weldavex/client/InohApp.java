/*
 * Starts and holds the single application instance of a Swing client. main creates it, and start
 * parses the command-line options, loads stored settings and lets the given options overwrite
 * them, then installs the look and feel. start next builds the configuration objects (object
 * definitions, external links, attribute checks, organism list, icons) in a fixed order, and any
 * failure among these exits the process. The layouter and the layout option handler are created by
 * reflection from class names, and their failure only warns. Settings live in one ClientConfig
 * reached through typed get/set wrappers keyed by strings, and the main frame's startup work is
 * queued on the Swing event thread.
 */
package org.weldavex.client;

import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;
import com.jidesoft.utils.SystemInfo;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.weldavex.layout.LayoutContext;
import app.layout.Layouter;
import org.w3c.dom.Document;

/**
 * The application object.
 */
public class InohApp {

  /**
   * The singleton object.
   */
  private static InohApp app;
  /**
   * Returns null until main has assigned the instance, so code that runs before main must not rely
   * on it; other classes reach the shared settings and frame through this call.
   */
  public static final InohApp getApp() {
    return app;
  }

  /**
   * Application name.
   */
  private static final String appName = "INOH client";
  public String getAppName() {
    return appName;
  }
  /**
   * Package name.
   */
  private static final String packageName = InohApp.class.getPackage().getName();
  /**
   * Computed once when the class is loaded, from the runtime package of this class rather than
   * from a literal string.
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * Whether to output debug messages or not.
   */
  private boolean debug = false;
  public boolean getDebug() {
    return debug;
  }
  /**
   * Whether to be executed under Protege or not.
   */
  private boolean protege = false;
  public boolean getProtege() {
    return protege;
  }
  /**
   * The base URI for manual files.
   */
  private String manBase;
  public String getManBase() {
    return manBase;
  }

  /**
   * The INOH INI file name.
   */
  private String iniFile = "inoh.ini";
  /**
   * Returns the file name exactly as held in the field; nothing here resolves it against a
   * directory.
   */
  public String getInifilePath() {
    return iniFile;
  }
  /**
   * Attribute/minhier definition file.
   */
  private String defObjFile = "";
  /**
   * External link definition file.
   */
  private String extLinkFile = "";
  /**
   * Attribute check definition file.
   */
  private String attrCheckFile = "";
  /**
   * SVG directory.
   */
  private String svgDir = "";
  /**
   * Organism list file.
   */
  private String organismListFile = "";
  /**
   * The configurator.
   */
  private Configurator configurator;
  public Configurator getConfigurator() {
    return configurator;
  }
  /**
   * The external link configurator.
   */
  private ExtLinkConfig configExtLink;
  public ExtLinkConfig getConfigExtLink() {
    return configExtLink;
  }
  /**
   * The attribute check configurator.
   */
  private AttrCheckConfig configAttrCheck;
  public AttrCheckConfig getConfigAttrCheck() {
    return configAttrCheck;
  }
  /**
   * The organism list.
   */
  private OrganismList organismList;
  public OrganismList getOrganismList() {
    return organismList;
  }
  /**
   * The FQCN of layouter.
   */
  private String layouterFQCN = "org.weldavex.layout.InohLayouter";
  /**
   * Holds the default until parseArgs overwrites it from -layouter; configureLayouter reads it
   * afterwards, so the option must be parsed first.
   */
  public String getLayouterFQCN() {
    return layouterFQCN;
  }
  /**
   * The auto layout module.
   */
  private LayoutContext autoLayoutModule;
  /**
   * Null until configureLayouter runs. It also stays null when the layouter name is empty, because
   * the context is only created after that check.
   */
  public LayoutContext getAutoLayoutModule() {
    return autoLayoutModule;
  }
  /**
   * The FQCN of layout option handler.
   */
  private String layoutOptionHandlerFQCN = "org.weldavex.layout.InohLayoutOptionHandler";
  public String getLayoutOptionHandlerFQCN() {
    return layoutOptionHandlerFQCN;
  }
  /**
   * The layout option handler.
   */
  private LayoutOptionHandler layoutOptionHandler;
  /**
   * Stays null when the handler class name is empty or the class cannot be instantiated; callers
   * must check for that.
   */
  public LayoutOptionHandler getLayoutOptionHandler() {
    return layoutOptionHandler;
  }
  /**
   * The settings file of this application.
   */
  private ClientConfig props = new ClientConfig();
  /**
   * The INOH files specified from command line.
   */
  private ArrayList inputFiles = new ArrayList();

  /**
   * The URI of the INOH server.
   */
  private String serverURI;
  /**
   * The depth of pathway related retrieval.
   */
  private int pathwayDepth = -1;
  /**
   * The default value of author field.
   */
  private String author;
  /**
   * The default value of author mail address field.
   */
  private String authorMailAdd;
  private String unusedString;
  private boolean unusedFlag;
  /**
   * Keyword of keyword search.
   */
  private String keyword;
  /**
   * ID of ID search.
   */
  private String id;
  /**
   * The match method of keyword search.
   */
  private int matchMethod = -1;
  /**
   * Whether ignore case or not.
   */
  private boolean ignoreCase;
  /**
   * The ignore case flag string.<br>
   * Either "true" or not.
   */
  private String ignoreCaseValue;
  /**
   * AND/OR search.
   */
  private boolean andOr;
  /**
   * The AND/OR search flag string.<br>
   * Either "true" or not.
   */
  private String andOrValue;
  /**
   * Whether store the properties on exit or not.
   */
  private boolean storeOnExit = true;

  /*==========================*
   * objects                  *
   *==========================*/
  /**
   * The main frame of this application.
   */
  private InohFrame mainFrame;
  public InohFrame getMainFrame() {
    return mainFrame;
  }
  /**
   * Like the other frame delegates below, this needs start to have created the main frame and
   * disposeFrame not to have cleared it; otherwise calling through the null frame throws
   * NullPointerException.
   */
  public EditorView getView() {
    return getMainFrame().getView();
  }
  public boolean isNormalMode() {
    return getMainFrame().isNormalMode();
  }
  public boolean isReducedMode() {
    return getMainFrame().isReducedMode();
  }
  public Graph2D getGraph2D() {
    return getMainFrame().getGraph2D();
  }
  /**
   * Unlike getGraph2D, this asks the frame for its root graph; both come from the same main frame.
   */
  public Graph2D getRootGraph2D() {
    return getMainFrame().getRootGraph2D();
  }
  public HierarchyManager getHierarchyManager() {
    return getMainFrame().getHierarchyManager();
  }
  public UndoManager getUndoManager() {
    return getMainFrame().getUndoManager();
  }
  /**
   * Icon holder.
   */
  private IconManager iconManager;
  /**
   * Returns null while the icon manager is not yet created, which is the case during start until
   * the icon step has run.
   */
  public ImageIcon getIcon(String name) {
    if (this.iconManager != null) {
      return this.iconManager.getIcon(name);
    } else {
      return null;
    }
  }
  /**
   * The clipboard for multiple values.
   */
  private MultiValueClipboard multiValueClipboard = new MultiValueClipboard();

  /*==============================*
   * properties                   *
   *==============================*/
  public String getServerURI() {
    // Reads the stored URI and falls back to the built-in default when the key is absent; the
    // check below rewrites one known older stored value to the current one, so old settings files
    // keep working.
    String serverURIxx = getProp("server.uri", "http://pathway-server.example/axis2/services/InohWebService2");
    // replace the old server URI with the current one
    if (("http://pathway-server.example/axis/services/InohWebService").equals(serverURIxx)) {
      serverURIxx = "http://pathway-server.example/axis2/services/InohWebService2";
    }
    return serverURIxx;
  }
  public void setServerURI(String serverURI) {
    this.setProp("server.uri", serverURI);
  }
  /**
   * The default of 0 applies only when nothing is stored. The field pathwayDepth, by contrast,
   * uses -1 to mean "not given on the command line".
   */
  public int getPathwayDepth() {
    return getPropByInt("pathway.depth", 0);
  }
  public void setPathwayDepth(int pathwayDepth) {
    setPropByInt("pathway.depth", pathwayDepth);
  }
  public String getAuthor() {
    return getProp("objattr.author", "");
  }
  public void setAuthor(String author) {
    setProp("objattr.author", author);
  }
  public String getAuthorMailAdd() {
    return getProp("objattr.author-mail-add", "");
  }
  public void setAuthorMailAdd(String authorMailAdd) {
    setProp("objattr.author-mail-add", authorMailAdd);
  }
  public String getFontName() {
    return getProp("font.name", "DialogInput");
  }
  public void setFontName(String fontName) {
    setProp("font.name", fontName);
  }
  public String getFontSize() {
    // The default is the string "12", the same number getFontSizeByInt uses, so the string and int
    // views of the one key agree when it is unset.
    return getProp("font.size", String.valueOf(12));
  }
  /**
   * Reads the same "font.size" key as getFontSize, only converted to int by ClientConfig.
   */
  public int getFontSizeByInt() {
    return getPropByInt("font.size", 12);
  }
  public void setFontSize(String fontSize) {
    setProp("font.size", fontSize);
  }
  public String getFontStyle() {
    return getProp("font.style", "");
  }
  /**
   * Shares the "font.style" key with getFontStyle, but the defaults differ: the string view gives
   * "" and this one gives Font.PLAIN.
   */
  public int getFontStyleByInt() {
    return getPropByInt("font.style", Font.PLAIN);
  }
  public void setFontStyle(String fontStyle) {
    setProp("font.style", fontStyle);
  }
  public String getOrganism() {
    return getProp("objattr.organism", "");
  }
  public void setOrganism(String organism) {
    setProp("objattr.organism", organism);
  }
  public boolean getIdSearch() {
    return getPropByBool("search.id-search", false);
  }
  public void setIdSearch(boolean idSearch) {
    setPropByBool("search.id-search", idSearch);
  }
  public String getKeyword() {
    return getProp("search.keyword", "");
  }
  public void setKeyword(String keyword) {
    setProp("search.keyword", keyword);
  }
  public int getMatch() {
    return getPropByInt("search.matchmethod", 1); // the default value is 1 (= contains).
  }
  public void setMatch(int match) {
    // Only the four codes 0 to 3 are stored as given; for example setMatch(5) or setMatch(-2)
    // stores 1.
    if (match != 0 &&
            match != 1 &&
            match != 2 &&
            match != 3) {
      match = 1; // the default value is 1 (= contains).
    }
    setPropByInt("search.matchmethod", match);
  }
  public boolean getIgnoreCase() {
    return getPropByBool("search.ignorecase", true); // the default value is true (= ignore case)
  }
  public void setIgnoreCase(boolean ignoreCase) {
    setPropByBool("search.ignorecase", ignoreCase);
  }
  public boolean getAndOr() {
    return getPropByBool("search.andsearch", true); // the default value is true (= use AND)
  }
  public void setAndOr(boolean andOr) {
    setPropByBool("search.andsearch", andOr);
  }
  public String getId() {
    return getProp("search.id", "");
  }
  public void setId(String id) {
    setProp("search.id", id);
  }
  public MruList getKeywordIdMruList() {
    // The length 10 is passed both when reading and when writing this list, so the two calls must
    // keep using the same number.
    return getPropMruList("search.keywordId.mru", 10);
  }
  public void setKeywordIdMruList(MruList sl) {
    setPropMruList("search.keywordId.mru", sl, 10);
  }
  public boolean getPasteFromServerAutoLayout() {
    return getPropByBool("paste-from-server-auto-layout", false);
  }
  public void setPasteFromServerAutoLayout(boolean autoLayout) {
    setPropByBool("paste-from-server-auto-layout", autoLayout);
  }
  public MruList getFileMruList() {
    return getPropMruList("file.mru", 10);
  }
  public void setFileMruList(MruList sl) {
    setPropMruList("file.mru", sl, 10);
  }
  /**
   * Generic MRU helpers; the keyword/ID and file lists above are thin wrappers that fix the key
   * and length.
   */
  public MruList getPropMruList(String key, int length) {
    return props.getStringList(key, length);
  }
  public void setPropMruList(String key, MruList sl, int length) {
    props.setStringList(key, sl, length);
  }
  /**
   * Every typed accessor goes through the single ClientConfig held in props, which loadProps fills
   * from storage and storeProps writes back.
   */
  public String getProp(String key) {
    return props.getProperty(key);
  }
  public String getProp(String key, String defaultValue) {
    return props.getProperty(key, defaultValue);
  }
  public int getPropByInt(String key) {
    return props.getIntProperty(key);
  }
  public int getPropByInt(String key, int defaultValue) {
    return props.getIntProperty(key, defaultValue);
  }
  public boolean getPropByBool(String key) {
    return props.getBooleanProperty(key);
  }
  public boolean getPropByBool(String key, boolean defaultValue) {
    return props.getBooleanProperty(key, defaultValue);
  }
  public void setPropByBool(String key, boolean value) {
    props.setBooleanProperty(key, value);
  }
  public void setProp(String key, String value) {
    props.setProperty(key, value);
  }
  public void setPropByInt(String key, int value) {
    props.setIntProperty(key, value);
  }

  /**
   * The font using in this application.
   */
  private static final Font dialogFont = new Font("Dialog", Font.PLAIN, 12);

  /**
   * This method loads the settings.
   * A missing settings file is not an error.
   */
  public boolean loadProps() {
    boolean rtn = true;
    // FileNotFoundException is a subclass of IOException, so it must be caught first; the reverse
    // order would not compile. Here it leaves rtn true, while other I/O errors show a message and
    // return false.
    try {
      props.load();
    } catch (java.io.FileNotFoundException fne) {
    } catch (java.io.IOException ioe) {
      InohUtil.errorMessage("I/O error occured.\nCan't load settings.");
      rtn = false;
    }
    return rtn;
  }

  /**
   * This method stores the settings unless storing is disabled.
   */
  public boolean storeProps() {
    // When storing is disabled the method reports success without writing anything.
    if (!storeOnExit) {
      return true;
    }

    boolean rtn = true;
    try {
      // Save errors are split the same way as in loadProps, but here a missing or unopenable file
      // is treated as a failure.
      props.save();
    } catch (java.io.FileNotFoundException fne) {
      InohUtil.errorMessage("Can't save settings.");
      rtn = false;
    } catch (java.io.IOException ioe) {
      InohUtil.errorMessage("I/O error occured.\nCan't save settings.");
      rtn = false;
    }
    return rtn;
  }

  /*==============================================*
   * multi value clipboard                        *
   *==============================================*/
  /**
   * This method retrieves data from multi value clipboard.
   * @param key A key string.
   * @return data Data
   */
  public Vector getDataFromMultiValueClipbord(String key) {
    // Delegates to the clipboard, which keeps a separate Vector for each key string.
    return this.multiValueClipboard.getVector(key);
  }
  /**
   * This method stores data to multi value clipboard.
   * @param key A key string.
   * @param data Data
   */
  public void setDataToMuliviValueClipboard(String key, Vector data) {
    // Stores the Vector under the key; a later getDataFromMultiValueClipbord with the same key
    // reads it back.
    this.multiValueClipboard.putVector(key, data);
  }
  /**
   * This method check the clipboard is empty or not.
   * @return TRUE: empty, FALSE: not empty
   */
  public boolean isEmptyMuliviValueClipboard(String key) {
    // Emptiness is checked per key, not for the clipboard as a whole.
    return this.multiValueClipboard.isEmpty(key);
  }

  /**
   * This method prints command line parameters into standard error output.
   */
  private void printUsage() {
    // Everything is written to standard error, and parseArgs returns false after this, which makes
    // start exit.
    System.err.println("How to invoke(When you invoke directly by Java)");
    final String delimiter = " ";

    // The class name is taken from the class object, so the printed command always matches the
    // real class name.
    System.err.println("java " + org.weldavex.client.InohApp.class.getName() + delimiter +
                "[-?]" + delimiter +
                "[-andor true|false]" + delimiter +
                "[-attrcheck attrCheckFile]" + delimiter +
                "[-author author]" + delimiter +
                "[-authorMailAdd mailAddress]" + delimiter +
                "[-defobj defobjFile]" + delimiter +
                "[-depth depth]" + delimiter +
                "[-extlink extLinkFile]" + delimiter +
                "[-help]" + delimiter +
                "[-id ID]" + delimiter +
                "[-ignorecase true|false]" + delimiter +
                "[-keyword keyword]" + delimiter +
                "[-layouter layouterFQCN]" + delimiter +
                "[-layoutoption layoutOptionHandlerFQCN]" + delimiter +
                "[-manbase baseURI]" + delimiter +
                "[-match method]" + delimiter +
                "[-organismList organismListFile]" + delimiter +
                "[-protege]" + delimiter +
                "[-server serverURI]" + delimiter +
                "[-svg svgDirectory]" + delimiter +
                "[inoh-files]"
                );
    System.err.println("\t-?\tShows usage.");
    System.err.println("\t-andor\tSpecifies AND/OR search of keyword search.\n\t\tYou can specify 'true' or 'false'.\n\t\tThis is valid only when -keyword is specified.\n\t\tThe default value is true which means AND search.");
    System.err.println("\t-attrcheck\tSpecifies the attribute check definition file with full pathname.");
    System.err.println("\t-author\tSpecifies the default value of author field of object.");
    System.err.println("\t-authorMailAdd\n\t\tSpecifies the default value of author mail address field of object.");
    System.err.println("\t-defobj\tSpecifies the object definition file with the full pathname.");
    System.err.println("\t-depth\tSpecifies the value of positive integer for the depth of pathway related retrieval.\n\t\tThe default value is 0.");
    System.err.println("\t-extlink\tSpecifies the external link definition file with full pathname.");
    System.err.println("\t-help\tshow usage.");
    System.err.println("\t-id\n\t\tSpecifies ID of ID search.");
    System.err.println("\t-ignorecase\n\t\tSpecifies ignorecase of keyword search.\n\t\tYou can specify 'true' or 'false'.\n\t\tThis is valid only when -keyword is specified.\n\t\tThe default value is true which means to ignore case.");
    System.err.println("\t-keyword\n\t\tSpecifies keyword of keyword search.");
    System.err.println("\t-layouter\n\t\tSpecifies the FQCN of layouter.\n\t\tdefault is 'org.weldavex.layout.InohLayouter'.");
    System.err.println("\t\tPlease add the path of layouter's jar to your -cp or CLASSPATH.");
    System.err.println("\t-layoutoption\n\t\tSpecifies the FQCN of layout option handler.\n\t\tdefault is 'org.weldavex.layout.InohLayoutOptionHandler'.");
    System.err.println("\t\tPlease add the path of layoutOptionHandle's jar to your -cp or CLASSPATH.");
    System.err.println("\t-manbase\n\t\tSpecifies the base URI of manual files.");
    System.err.println("\t-match\tSpecifies a match method of keyword search.\n\t\tThe valid values are 'x', 'c', 's' and 'e'.\n\t\t(x: exact, c: contains, s: starts with, e: ends with)\n\t\tThis is valid only when -keyword is specified.\n\t\tThe default value is c.");
    System.err.println("\t-organismList\tSpecifies the organism list file with the full pathname.");
    System.err.println("\t-protege\tSpecifies to work as Protege plugin.");
    System.err.println("\t-server\tSpecifies the URI of the INOH server.");
    System.err.println("\t\tex. -server http://myhost.com:8080/axis/services/InohWebService");
    System.err.println("\t-svg\tSpecifies svg directory.");
    System.err.println("\tinoh-files\tSpecifies INOH files.");
  }

  /**
   * This method checks the existence of parameter value.
   * @param idx index of current parameter
   * @param total length of command line parameter
   * @return TRUE: exists, FALSE: not exists
   */
  private boolean requireArg(int idx, int total) {
    // Callers advance the index before calling, so idx equal to total means the option was the
    // last argument. For example, args {"-author"} gives idx 1 and total 1, which fails.
    if (idx >= total) {
      System.err.println("Parameter value is missing.");
      printUsage();
      return false;
    }
    return true;
  }
  /**
   * This method parses command line parameters.
   * @param args command line parameters
   * @return TRUE: all command line parameters are valid,
   *         FALSE: some command line parameter(s) is(are) invalid.
   */
  private boolean parseArgs(String[] args) {
    // Options that take a value advance i inside the body, so the loop's own increment then moves
    // past that value to the next option.
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];

      if (arg.equals("-?")) {
        printUsage();
        return false;
      } else if (arg.equals("-andor")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        andOrValue = args[i];
        // Only the exact string "true" gives true, so "TRUE" or "yes" gives false. The raw string
        // is kept so applySettings can tell that the option was given at all.
        andOr = "true".equals(andOrValue) ? true : false;
      } else if (arg.equals("-attrcheck")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set attribute check file
        attrCheckFile = args[i];
      } else if (arg.equals("-author")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set the internal variable.
        author = args[i];
      } else if (arg.equals("-authorMailAdd")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set the internal variable.
        authorMailAdd = args[i];
      } else if (arg.equals("-debug")) {
        // A flag with no value; i is not advanced.
        debug = true;
      } else if (arg.equals("-defobj")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set defattr/minhier file
        defObjFile = args[i];
      } else if (arg.equals("-depth")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        String depthStr = args[i];
        int dept = 0;
        try {
          // Bad input falls back to 0: "abc" throws and gives 0, and "-3" is clamped to 0. After
          // this option pathwayDepth is never negative, so applySettings always stores it.
          dept = InohUtil.strToInt(depthStr);
        } catch (NumberFormatException e) {
          dept = 0;
        }
        if (dept < 0) {
          dept = 0;
        }
        pathwayDepth = dept;
      } else if (arg.equals("-extlink")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set external link definition file
        extLinkFile = args[i];
      } else if (arg.equals("-help")) {
        printUsage();
        return false;
      } else if (arg.equals("-id")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        id = args[i];
      } else if (arg.equals("-ignorecase")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        ignoreCaseValue = args[i];
        // Same rule as -andor: only the exact string "true" turns case-insensitive search on, and
        // the raw string marks that the option was present.
        ignoreCase = "true".equals(ignoreCaseValue) ? true : false;
      } else if (arg.equals("-keyword")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        keyword = args[i];
      } else if (arg.equals("-layouter")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        layouterFQCN = args[i];
      } else if (arg.equals("-layoutoption")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        layoutOptionHandlerFQCN = args[i];
      } else if (arg.equals("-manbase")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        this.manBase = args[i];
      } else if (arg.equals("-match")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        String matchWord = args[i];
        // Maps the letter to the numeric code that setMatch accepts. Any other letter silently
        // becomes 1 instead of causing a usage error.
        if ("x".equals(matchWord)) {
          matchMethod = 0; // exact
        } else if ("c".equals(matchWord)) {
          matchMethod = 1; // contains
        } else if ("s".equals(matchWord)) {
          matchMethod = 2; // starts with
        } else if ("e".equals(matchWord)) {
          matchMethod = 3; // ends with
        } else {
          matchMethod = 1; // contains
        }
      } else if (arg.equals("-organismList")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        organismListFile = args[i];
      } else if (arg.equals("-protege")) {
        protege = true;
      } else if (arg.equals("-server")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set server URI
        serverURI = args[i];
      } else if (arg.equals("-svg")) {
        i++;
        if (!requireArg(i, args.length)) { return false; }
        // set svg directory
        svgDir = args[i];
      } else if (arg.startsWith("-")) {
        System.err.println("invalid parameter : " + arg);
        return false;
      } else {
        // Plain arguments are collected in command-line order; start opens them in this order once
        // the frame exists.
        inputFiles.add(arg);
      }
    }
    return true;
  }
  private void applySettings() {
    // Writes only the options actually given into props, so they override the values just loaded
    // and would be saved by storeProps. "Not given" is marked by a null or empty string, or by -1
    // for the numbers.
    if (!InohUtil.isEmpty(serverURI)) {
      this.setServerURI(serverURI);
    }
    // -1 is the "not given" marker; parseArgs only ever sets 0 or more.
    if (pathwayDepth >= 0) {
      this.setPathwayDepth(pathwayDepth);
    }
    if (!InohUtil.isEmpty(author)) {
      this.setAuthor(author);
    }
    if (!InohUtil.isEmpty(authorMailAdd)) {
      this.setAuthorMailAdd(authorMailAdd);
    }
    if (!InohUtil.isEmpty(keyword)) {
      this.setKeyword(keyword);
    }
    if (!InohUtil.isEmpty(id)) {
      this.setId(id);
    }
    // A parsed code is always 0 to 3, which setMatch keeps unchanged.
    if (matchMethod >= 0) {
      this.setMatch(matchMethod);
    }
    // The boolean alone cannot tell "not given" from false, so its companion string decides
    // whether to store it; the same holds for AND/OR below.
    if (!InohUtil.isEmpty(ignoreCaseValue)) {
      this.setIgnoreCase(ignoreCase);
    }
    if (!InohUtil.isEmpty(andOrValue)) {
      this.setAndOr(andOr);
    }
  }
  private boolean installLookAndFeel() {
    // remember fonts to restore after installing the look and feel
    Font JideButtonFont = UIManager.getFont("JideButton.font");
    Font sysLabelFont   = dialogFont;
    Font TabbedPaneFont         = dialogFont;
    Font SelectedTabFont        = dialogFont;
    Font SidePaneFont           = UIManager.getFont("SidePane.font");
    Font CollapsiblePaneFont    = UIManager.getFont("CollapsiblePane.font");
    Font dockableFrameFont      = UIManager.getFont("DockableFrame.font");
    Font DockableFrameTitleFont = UIManager.getFont("DockableFrameTitlePane.font");
    Font StatusBarFont = UIManager.getFont("StatusBar.font");
    Font tableFont = dialogFont;
    Font listFont = dialogFont;
    Font buttonFont = dialogFont;

    // verify JIDE license
    String cd  = "Example Company";
    String key = "EXAMPLE_PRODUCT";
    String val = "YOUR_JIDE_LICENSE_KEY";
    Lm.verifyLicense(cd, key, val);

    try { // settings for look and feel
      // The screen menu bar property is set before any frame is created.
      if (SystemInfo.isMacOSX()) {
        System.setProperty("apple.laf.useScreenMenuBar", "true");
      }
      // Linux and Unix use the Metal look and feel; every other system uses the platform's own.
      if (SystemInfo.isLinux() || SystemInfo.isUnix()) {
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
      } else {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      if (SystemInfo.isWindowsXP()) {
        LookAndFeelFactory.installJideExtension(3);
      } else {
        LookAndFeelFactory.installJideExtension();
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return false;
    } catch (InstantiationException e) {
      e.printStackTrace();
      return false;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return false;
    } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
      return false;
    }

    // Puts the remembered fonts back over the new look and feel's defaults. A font that was
    // missing before was read as null, and UIDefaults removes a key when it is given a null value.
    UIManager.put("JideButton.font", JideButtonFont);
    UIManager.put("Label.font", sysLabelFont);
    UIManager.put("JideTabbedPane.font", TabbedPaneFont);
    UIManager.put("JideTabbedPane.selectedTabFont", SelectedTabFont);
    UIManager.put("SidePane.font", SidePaneFont);
    UIManager.put("CollapsiblePane.font", CollapsiblePaneFont);
    UIManager.put("DockableFrame.font", dockableFrameFont);
    UIManager.put("DockableFrameTitlePane.font", DockableFrameTitleFont);
    UIManager.put("StatusBar.font", StatusBarFont);
    UIManager.put("Table.font", tableFont);
    UIManager.put("List.font", listFont);
    UIManager.put("Button.font", buttonFont);

    System.setProperty("shadingtheme", "true");

    return true;
  }
  private boolean configureLayouter() {
      // An empty name returns before any context is created, so autoLayoutModule stays null in
      // that case.
      if (InohUtil.isEmpty(this.layouterFQCN)) {
          return false;
      }
      // An empty name or a layouter that can't be created gives false, and start() treats that as
      // a warning, not a fatal error; the built-in layout stays.
      this.autoLayoutModule = new LayoutContext(this.layouterFQCN);
      try {
          // The class named by -layouter must be a Layouter on the class path with a no-argument
          // constructor.
          this.autoLayoutModule.layouter = (Layouter)Class.forName(this.layouterFQCN).newInstance();
      } catch (Exception e) {
          // autoLayoutModule was already assigned above, so after this failure it holds a context
          // whose layouter was not set by this method.
          InohUtil.errorMessage("Can't create layouter '" + this.layouterFQCN + "'.");
          return false;
      }
      return true;
  }
  private boolean createLayoutOptionHandler() {
      if (InohUtil.isEmpty(this.layoutOptionHandlerFQCN)) {
          return false;
      }
      try {
          // newInstance needs an accessible no-argument constructor. A class that is not a
          // LayoutOptionHandler fails with ClassCastException, which the catch below also handles.
          this.layoutOptionHandler = (LayoutOptionHandler)Class.forName(this.layoutOptionHandlerFQCN).newInstance();
          return true;
      } catch (Exception e) {
          InohUtil.errorMessage("Can't create layout option handler '" + this.layoutOptionHandlerFQCN + "'.");
          return false;
      }
  }
  private void start(String[] args) {
    try { // configure properties
      // enter invalid parameter or just want to see usage.
      if (!parseArgs(args)) {
        System.exit(1); // user must fix parameter or see usage before start this application.
      }

      // configure properties
      loadProps();
      // Must follow loadProps; in the reverse order the loaded file would overwrite the
      // command-line values.
      applySettings();

      // display splash
      SplashWindow splash = new SplashWindow();
      // The splash is shown before the slow initialisation, and each step below posts its progress
      // message to it.
      splash.setVisible(true);

      // install JIDE
      splash.message("Installing JIDE library...");
      if (!installLookAndFeel()) {
        InohUtil.errorMessage("Failed to install GUI library.");
        System.exit(1);
      }

      // configure attribute/minhier definitions
      splash.message("Initializing objects and SVGs...");
      // The Configurator is built first because the external link and attribute check
      // configurations are loaded with it as an argument.
      configurator = new Configurator();
      if (!configurator.init(this.defObjFile, this.svgDir)) {
        InohUtil.errorMessage("Failed to configure the application.");
        System.exit(1);
      }

      // configure external lilnks
      splash.message("Initializing external link configuration...");
      configExtLink = new ExtLinkConfig();
      if (!configExtLink.load(this.extLinkFile, configurator)) {
        InohUtil.errorMessage("Failed to configure external link.");
        System.exit(1);
      }

      // configure attribute check
      splash.message("Initializing attribute check configuration...");
      configAttrCheck = new AttrCheckConfig();
      if (!configAttrCheck.load(this.attrCheckFile, configurator)) {
        InohUtil.errorMessage("Failed to configure attribute check.");
        System.exit(1);
      }

      // load organism list
      splash.message("Loading organism list...");
      organismList = new OrganismList();
      if (!organismList.load(this.organismListFile)) {
        InohUtil.errorMessage("Failed to load the organism list.");
        System.exit(1);
      }

      // configure IconManager
      splash.message("Initializing Icons...");
      // Until this step succeeds getIcon returns null.
      iconManager = new IconManager();
      if (!iconManager.init()) {
        InohUtil.errorMessage("Failed to initialize icon manager.");
        System.exit(1);
      }

      // configure auto-layout module
      splash.message("Initializing autolayout modules...");
      // configure layotuer
      if (!configureLayouter()) {
          // Unlike the steps above, a layout failure only warns, and startup continues without the
          // module.
          InohUtil.warningMessage("Failed to configure the auto layout module.");
      }
      // configure layout option handler
      if (!createLayoutOptionHandler()) {
          InohUtil.warningMessage("Failed to configure the layout option handler.");
      }

      // create main frame
      mainFrame = new InohFrame();

      // initialize docking manager and dockable bar manager
      splash.message("Initializing docking manager...");
      DockingManager dockingManager = mainFrame.getDockingManager();
      DockableBarManager dockableBarManager = mainFrame.getDockableBarManager();
      // Initial showing is turned off and layout loading begun before the frame is initialised, so
      // panes added during init stay hidden until the saved layout is applied and showInitial is
      // called below.
      dockingManager.setShowInitial(false);
      dockingManager.beginLoadLayoutData();
      dockableBarManager.setShowInitial(false);
      dockableBarManager.beginLoadLayoutData();

      splash.message("Initializing main frame...");
      if (!mainFrame.init()) {
        InohUtil.errorMessage("Failed to initilize frame window.");
        System.exit(1);
      }
      // Packed before the saved window state is loaded, so the restored bounds are applied after
      // the default size.
      mainFrame.pack();

      // load window status
      splash.message("Restoring window status...");
      // Restores the layout saved under the same profile and names that saveWindowState writes.
      this.loadWindowState();

      dockingManager.showInitial();
      dockableBarManager.showInitial();

      splash.message("finished.");
      splash.dispose();

      // invokeLater runs its tasks on the event thread in the order they were posted, so the new
      // document is created before any search or file opening below.
      SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            mainFrame.fileNew();
                        }
                    });

      // A keyword search takes precedence: when both a keyword and an ID are given, only the
      // keyword search runs.
      if (!InohUtil.isEmpty(keyword)) { // keyword search.
        SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The search parameters are read back through the getters, so they
                            // come from props, which already holds either the command-line values
                            // or the stored ones.
                            mainFrame.searchKeywordDirect(getKeyword(),
                        getMatch(),
                        getIgnoreCase(),
                        getAndOr(),
                        true);
                        }
                    });
      } else if (!InohUtil.isEmpty(id)) {
        SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            mainFrame.searchIdDirect(getId(),
                        true);
                        }
                    });
      }

      if (inputFiles.size() > 0) {
        SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Files open in command-line order, and the loop stops at the first
                            // file that fails, so later files are not opened.
                            for (String fn : (ArrayList<String>) inputFiles) {
                                if (!InohTransferHandler.openFile(new File(fn)))
                                  break;
                            }
                        }
                    });
      }

    } catch (Exception ex) {
      // Any exception escaping startup prints its stack trace and ends the process with status 1.
      ex.printStackTrace();
      System.exit(1);
    }

  }
  public void loadWindowState() {
    this.applyWindowLayout(false);
  }
  public void saveWindowState() {
    this.applyWindowLayout(true);
  }
  /**
   * Shared by loadWindowState and saveWindowState. The profile key "inoh" and the names "frame"
   * and "toolbar" must match between saving and loading, or a saved layout is not found.
   */
  private void applyWindowLayout(boolean isStore) {
    // initialize docking manager and dockable bar manager
    DockingManager dockingManager = mainFrame.getDockingManager();
    DockableBarManager dockableBarManager = mainFrame.getDockableBarManager();
    // Turns off Java preferences storage for both managers, so the layout data use the named
    // layout data instead.
    dockingManager.setUsePref(false);
    dockableBarManager.setUsePref(false);

    dockingManager.setUseFrameState(true);
    dockingManager.setUseFrameBounds(true);

    dockingManager.setProfileKey("inoh");
    dockableBarManager.setProfileKey("inoh");

    if (isStore) {
      dockingManager.saveLayoutDataAs("frame");
      dockableBarManager.saveLayoutDataAs("toolbar");
        } else {
      dockingManager.loadLayoutDataFrom("frame");
      dockableBarManager.loadLayoutDataFrom("toolbar");
        }
  }

  /**
   * Constructor
   */
  public InohApp() {
  }
  /**
   * This method is invoked by Java when INOH client starts.
   */
  public static void main(String[] args) {
    // The instance is assigned before start runs, so code called during startup can already reach
    // it through getApp.
    app = new InohApp();
    app.start(args);
  }
  /**
   * This method disposes the main frame when working as a Protege plugin.
   */
  public void disposeFrame() {
      // Only acts when running as a Protege plugin. Clearing the field means updateGraph then
      // returns false, and the frame delegates above would throw.
      if ((this.protege) && (mainFrame != null)) {
      mainFrame.dispose();
      mainFrame = null;
    }
  }
    /**
     * Server からの access に対し最新の論理構造の graph を作成し更新する。
     *
     * @param inohDoc 論理構造
     * @return 処理が成功したか否か
     */
    public boolean updateGraph(Document inohDoc) {
        // Returns false without doing anything when no main frame exists, for example before
        // startup or after disposeFrame.
        return (this.mainFrame != null) ? this.mainFrame.updateGraph(inohDoc) : false;
    }
}
