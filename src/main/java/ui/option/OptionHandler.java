/*
 * Holds named option items grouped into titled sections, lets callers read and set them by section
 * and label, and shows them in a modal Swing dialog built by an editor factory. Items enter
 * through the add methods, which put them in the current section chosen by useSection and then
 * overlay any value stored under this handler's name in the MapHolder. commitValues later writes
 * every section back to that MapHolder. Nested handlers share their section objects with the
 * parent and are checked, committed and reset along with it. Handlers can also be written to and
 * parsed from a tag text format, and those built by name register themselves in a weak, name-keyed
 * registry.
 */
package ui.option;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import app.graph.util.Log;
import y.util.NodeCursor;

/**
 * Items keep insertion order within a section, and sections keep the order in which they were
 * first used; lookups, serialization and validation all walk them in that order.
 */
public class OptionHandler implements BindableEditor, ChildPropertySource {

  /**
   * Button layouts for showEditor: OK and Cancel are always added, and these values only decide
   * whether Reset and Apply appear between them.
   */
  public static final byte OK_RESET_CANCEL_BUTTONS = 0;
  public static final byte OK_APPLY_CANCEL_BUTTONS = 1;
  public static final byte OK_CANCEL_BUTTONS = 2;
  public static final byte OK_RESET_APPLY_CANCEL_BUTTONS = 3;

  /**
   * The property key under which the title of the editor dialog frame is stored.
   */
  public static final String ATTRIBUTE_TITLE = "OptionHandler.title";

  /**
   * The property key under which a translation key of the editor dialog frame is stored.
   */
  public static final String ATTRIBUTE_TITLE_KEY = "OptionHandler.titleKey";

  /**
   * May be null; resolveGuiFactory then substitutes the built-in localizer.
   */
  protected Localizer guiFactory;
  /**
   * When non-null, supplies stored values as items are added and receives all values on
   * commitValues.
   */
  protected MapHolder optionsIOHandler;
  /**
   * Null means the shared DefaultEditorFactory is used.
   */
  protected EditorFactory editorFactory;

  /**
   * Maps a handler name to a WeakReference of the handler, so registration does not keep a handler
   * alive; a later handler with the same name replaces the earlier entry.
   */
  static Map registry = new HashMap();

  /**
   * The Resourcebundle where language-dependent texts are stored.
   */
  static ResourceBundle resourceBundle;

  static {
    // A missing bundle is swallowed and leaves resourceBundle null, so localize falls back to
    // deriving text from the key.
    try {
      resourceBundle = ResourceBundle.getBundle(OptionHandler.class.getName());
    } catch (Exception e) {}
  }

  /**
   * Read only by the constructors, so installing a new default does not change handlers that
   * already exist.
   */
  private static Localizer defaultGuiFactory;
  private static MapHolder defaultOptionsIOHandler;
  /**
   * Used whenever a handler's own factory is null.
   */
  private static EditorFactory fallbackEditorFactory = new DefaultEditorFactory();
  private static Localizer fallbackGuiFactory = new DefaultGuiFactory();

  public static void installDefaultGuiFactory(Localizer handler) {
    defaultGuiFactory = handler;
  }

  public static void installDefaultOptionsIOHandler(MapHolder f) {
    defaultOptionsIOHandler = f;
  }

  public static MapHolder getDefaultOptionsIOHandler() {
    return defaultOptionsIOHandler;
  }

  public static Localizer getDefaultGuiFactory() {
    return defaultGuiFactory;
  }

  /**
   * Builds a new list on each call and skips entries whose handler has been garbage collected, so
   * the result can shrink between calls.
   */
  public static List getRegisteredOptionHandlers() {
    List l = new ArrayList();
    for (Iterator i = registry.values().iterator(); i.hasNext();) {
      OptionHandler oh = (OptionHandler) ((WeakReference) i.next()).get();
      if (oh != null) {
        l.add(oh);
      }
    }
    return l;
  }

  /**
   * Linear search by equals that returns the first matching index cast to byte, or -1 when nothing
   * matches; for example, items {"a","b"} and "b" give 1.
   */
  public static byte getIndex(Object[] items, Object item) {
    for (int i = 0; i < items.length; i++) {
      if (items[i].equals(item)) return (byte) i;
    }
    return -1;
  }

  /**
   * Demo: loads properties.txt if it exists (a failed load is ignored and leaves p empty), builds
   * a handler with several sections and a nested child, shows it, and stores the properties back
   * into the same file.
   */
  public static void main(String[] args) throws IOException {
    Properties p = new Properties();
    try {
      InputStream ins = new FileInputStream("properties.txt");
      p.load(ins);
      ins.close();
    } catch (IOException ex) {}
    PropertiesIOHandler f = new PropertiesIOHandler(p);
    OptionHandler oh = new OptionHandler("Grid");
    // Set before any add call so the items can pick up values stored under this handler's name.
    oh.setOptionsIOHandler(f);
    oh.useSection("Basic");
    oh.addInt("Rows", 5, 1, 300);
    oh.addInt("Columns", 5, 1, 20);
    oh.addColor("Color", Color.blue, true);
    oh.addEnum("Model", new String[]{"Random", "Deterministic", "Buba"}, 2);
    oh.addBool("BlaFasel options", true);
    oh.addDouble("Quality", 0.5, 0, 1, 2);
    oh.useSection("Advanced");
    // Reuses the label Rows in a second section; getInt with a section name tells the two apart.
    oh.addInt("Rows", 5);
    oh.addInt("Columns", 5, 1, 100);
    oh.addComment("Well, here is a useless Comment.");
    oh.addDouble("Good Rows", 300, -1, 300);
    oh.addComment("Well, here is a another useless Comment.\nThis time multilined");
    oh.addDouble("Bad Columns", 5);
    oh.addFile("File", "blafasel");
    oh.useSection("Info");
    oh.addComment("This is a useless waste of time.this is a useless line.This is it.");
    OptionHandler oh2 = new OptionHandler("Innerhandler");
    oh2.useSection("inner");
    oh2.addInt("Rows", 5, 1, 300);
    oh2.addInt("Columns", 5, 1, 20);
    oh2.addString("String", "value asdf asdf asdf asdf", 4);
    oh2.addString("String2", "value asdf asdf asdf asdf");
    // The current section is no longer the root at this point, so this call only appends oh2's
    // inner section.
    oh.addOptionHandler(oh2, "innerh");
    if (oh.showEditor()) {
      Log.info("B Row = " + oh.getInt("Basic", "Rows"));
      Log.info("A Row = " + oh.getInt("Advanced", "Rows"));
      Log.info("inner Row = " + oh2.getInt("inner", "Rows"));
    } else {
      Log.info("cancelled");
    }
    OutputStream outs = new FileOutputStream("properties.txt");
    p.store(outs, "My Properties");
    outs.close();
    System.exit(0);
  }

  private static void register(OptionHandler oh) {
    registry.put(oh.getName(), new WeakReference(oh));
  }

  /**
   * Key for the registry, for the MapHolder map and for the context attribute of items.
   */
  String name;
  /**
   * Sections in display order. Holds the root section until the first useSection or
   * addOptionHandler replaces it, and also holds sections borrowed from child handlers.
   */
  Vector sections;
  /**
   * Target section for items added through the add methods.
   */
  ItemContainer currentSection;
  /**
   * Set by the dialog listener and returned by showEditor.
   */
  boolean okPressed;
  /**
   * Only meaningful while showEditor runs; closeDialog disposes it.
   */
  JDialog dialog;
  boolean readOnly;
  int preferredEditorWidth;
  private ActionRegistry editorList;
  /**
   * Untitled section. write omits its SECTION opening tag, and the map code reads its items from
   * the top-level map.
   */
  private ItemContainer rootSection;

  private List childHandlers = new ArrayList(1);
  private final ObservableModel attributeSupport;
  private final ChildChangeSupport childChangeSupport;

  public OptionHandler(final String name) {
    this(null, null, name);
  }

  /**
   * Null factories fall back to the installed defaults, which may also be null. The name is
   * assigned before initSectionName so the root section is tagged with it, and the handler
   * registers itself last.
   */
  public OptionHandler(Localizer guiFactory, MapHolder optionsIOHandler,
                       final String name) {
    super();
    this.guiFactory = guiFactory;
    this.optionsIOHandler = optionsIOHandler;
    if (guiFactory == null) {
      this.guiFactory = getDefaultGuiFactory();
    }
    if (optionsIOHandler == null) {
      this.optionsIOHandler = getDefaultOptionsIOHandler();
    }
    this.name = name;
    attributeSupport = new ObservableModel(this);
    childChangeSupport = new ChildChangeSupport(this);
    editorList = null;
    sections = new Vector(10);
    rootSection = new ItemContainer("");
    currentSection = rootSection;
    initSectionName(currentSection);
    sections.add(currentSection);
    registerSelf();
  }

  public OptionHandler(InputStream ins) {
    this(null, ins);
  }

  /**
   * Reads the whole stream, then rebuilds sections and items from OPTIONHANDLER, SECTION and ITEM
   * tags. No MapHolder is set here, so added items keep the parsed values, and this constructor
   * does not register the handler.
   */
  public OptionHandler(Localizer guiFactory, InputStream ins) {
    if (guiFactory == null) {
      guiFactory = getDefaultGuiFactory();
    }
    this.attributeSupport = new ObservableModel(this);
    this.childChangeSupport = new ChildChangeSupport(this);
    this.editorList = null;

    this.guiFactory = guiFactory;
    // Reads one character at a time; an IOException is logged, and whatever was read up to that
    // point is still parsed.
    StringBuffer buffer = new StringBuffer();
    try {
      BufferedReader input = new BufferedReader(new InputStreamReader(ins));
      int c;
      while ((c = input.read()) != -1) {
        buffer.append((char) c);
      }
      input.close();
    } catch (IOException e) {
      Log.error(e);
    }
    sections = new Vector(10);
    // The empty name keeps initSectionName from tagging the root section; the real name comes from
    // the OPTIONHANDLER tag just below, defaulting to NONAME.
    name = new String("");
    rootSection = new ItemContainer("");
    currentSection = rootSection;
    initSectionName(currentSection);
    sections.add(currentSection);
    ValueTokenizer st = new ValueTokenizer(buffer.toString());
    setName(TagParser.findTagProperties(st, "OPTIONHANDLER").getProperty("name", "NONAME"));
    boolean cont = true;
    // Loops until readTagName returns null; tags other than SECTION and ITEM, and ITEM types not
    // listed below, add nothing.
    while (cont) {
      Properties p = new Properties();
      String tag = TagParser.readTagName(st, p);
      if (tag == null)
      	break;
      if (tag.equals("SECTION")) {
        useSection(p.getProperty("name", "NONAME"));
      } else if (tag.equals("ITEM")) {
        String name = p.getProperty("name", "NONAME");
        String type = p.getProperty("type", "String");
        String value = p.getProperty("value", "");
        if (type.equals("String")) {
          addString(name, value);
        } else if (type.equals("Int")) {
          // A value that is not an integer is logged and the item is left out, as is a bad Double
          // below.
          try {
            addInt(name, Integer.parseInt(value));
          } catch (NumberFormatException e) {
            Log.error(e);
          }
        } else if (type.equals("Bool")) {
          addBool(name, Boolean.valueOf(value).booleanValue());
        } else if (type.equals("Enum")) {
          // The range is a colon-separated list, and the entry equal to value is selected, or
          // index 0 when none matches; for example, range "A:B:C" with value "B" selects index 1.
          String range = p.getProperty("range", "");
          int selectedIndex = 0;
          StringTokenizer stt = new StringTokenizer(range, ":");
          String[] rangeItems = new String[stt.countTokens()];
          for (int i = 0; i < rangeItems.length; i++) {
            rangeItems[i] = stt.nextToken();
            if (rangeItems[i].equals(value)) selectedIndex = i;
          }
          addEnum(name, rangeItems, selectedIndex);
        } else if (type.equals("Double")) {
          try {
            addDouble(name, Double.parseDouble(value));
          } catch (NumberFormatException e) {
            Log.error(e);
          }
        } else if (type.equals("Comment")) {
          addComment(value);
        } else if (type.equals("File")) {
          addFile(name, value);
        }
      }
    }
    Log.info(this, "Option handler read:");
    Log.info(this, this.toString());
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public EditorFactory getEditorFactory() {
    return editorFactory;
  }

  public void setEditorFactory(EditorFactory editorFactory) {
    this.editorFactory = editorFactory;
  }

  public FileItem addFile(String label, String value) {
    FileItem fi = new FileItem(label, value);
    addItem(fi);
    return fi;
  }

  public AbstractOptionItem addInt(String label, int value) {
    IntItem ii = new IntItem(label, value);
    addItem(ii);
    return ii;
  }

  public AbstractOptionItem addInt(String label, int value, int min, int max) {
    IntItem ii = new IntItem(label, value, min, max);
    addItem(ii);
    return ii;
  }

  public AbstractOptionItem addDouble(String label, double value) {
    DoubleItem di = new DoubleItem(label, value);
    addItem(di);
    return di;
  }

  public AbstractOptionItem addDouble(String label, double value, double min,
                                      double max) {
    DoubleItem di = new DoubleItem(label, value, min, max);
    addItem(di);
    return di;
  }

  public AbstractOptionItem addDouble(String label, double value, double min,
                                      double max, int decimal) {
    DoubleItem di = new DoubleItem(label, value, min, max, decimal);
    addItem(di);
    return di;
  }

  public ArrayOptionItem addEnum(String label, Object[] items, int index) {
    ArrayOptionItem eli = new ArrayOptionItem(label, items, index);
    addItem(eli);
    return eli;
  }

  public ArrayOptionItem addEnum(String label) {
    ArrayOptionItem eli = new ArrayOptionItem(label);
    addItem(eli);
    return eli;
  }

  public ArrayOptionItem addEnum(String label, Object[] items,
                                 Object selectedItem, ListCellRenderer cellRenderer) {
    ArrayOptionItem eli = new ArrayOptionItem(label, items, selectedItem);
    eli.setRenderer(cellRenderer);
    addItem(eli);
    return eli;
  }

  public AbstractOptionItem addBool(String label, boolean boolVal) {
    BoolItem bi = new BoolItem(label, boolVal);
    addItem(bi);
    return bi;
  }

  /**
   * The order matters. Listeners are attached first so later changes reach child listeners, and
   * the context attribute is taken from the current section. A stored value is looked up only
   * after that, so a value from the MapHolder overrides the default passed to the add method.
   */
  public AbstractOptionItem addItem(AbstractOptionItem item) {
    item.addPropertyChangeListener(childChangeSupport);
    item.addVetoableChangeListener(childChangeSupport);
    currentSection.add(item);
    setItemOwnerName(currentSection, item);
    loadItemValue(currentSection.getTitle(), item);
    return item;
  }

  public AbstractOptionItem addString(String label, String value) {
    StringItem si = new StringItem(label, value);
    addItem(si);
    return si;
  }

  public AbstractOptionItem addString(String label, String value, int rows) {
    StringItem si = new StringItem(label, value, rows);
    addItem(si);
    return si;
  }

  /**
   * Rows and columns are set as item attributes instead of being passed to the constructor.
   */
  public AbstractOptionItem addString(String label, String value, int rows, int columns) {
    StringItem si = new StringItem(label, value);
    si.setAttribute(StringItem.ROWS_KEY, new Integer(rows));
    si.setAttribute(StringItem.COLUMNS_KEY, new Integer(columns));
    addItem(si);
    return si;
  }

  public AbstractOptionItem addColor(String label, Object value) {
    return addColor(label, value, false, false, false, true);
  }

  public AbstractOptionItem addColor(String label, Object value, boolean transparency) {
    return addColor(label, value, transparency, transparency, transparency, true);
  }

  /**
   * isNull is true only for a non-null value that is not a Color; such an item gets a null color
   * and is marked undefined, while a null value gives a null color that still counts as defined.
   */
  public AbstractOptionItem addColor(String label, Object value,
                                     boolean transparency, boolean alpha,
                                     boolean translucency, boolean picker) {
    boolean isNull = value != null && !(value instanceof Color);
    value = value instanceof Color ? (Color) value : null;
    AbstractOptionItem ci = new ColorItem(label, (Color) value, transparency, alpha, translucency, picker);
    ci.setUndefined(isNull);
    addItem(ci);
    return ci;
  }

  /**
   * Passes numberPerLine through unchanged; the one-argument form uses -1.
   */
  public void addComment(String comment, int numberPerLine) {
    addCommentItem(comment, numberPerLine);
  }

  public void addComment(String comment) {
    addComment(comment, -1);
  }

  public CommentItem addCommentItem(String comment, int nPerLine) {
    CommentItem ci = new CommentItem(comment, nPerLine);
    addItem(ci);
    return ci;
  }

  public CommentItem addCommentItem(String comment) {
    return addCommentItem(comment, -1);
  }

  /**
   * If nothing has been sectioned yet, the root section and any items in it are dropped and a
   * section named sectionName becomes current; otherwise sectionName is not used. The child's
   * section objects are appended as they are, so lookups and writes here reach the child's items,
   * and the child is kept for checkValues, commitValues and resetValues.
   */
  public void addOptionHandler(OptionHandler oh, String sectionName) {
    if (currentSection == rootSection) {
      sections.clear();
      currentSection = new ItemContainer(sectionName);
      sections.add(currentSection);
    }
    sections.addAll(oh.sections);
    childHandlers.add(oh);
  }

  /**
   * Throws IllegalArgumentException through getItem when no item has this label.
   */
  public void set(String optionName, Object val) {
    getItem(optionName).setValue(val);
  }

  public void set(String sectionName, String optionName, Object val) {
    getItem(sectionName, optionName).setValue(val);
  }

  public void setStringValue(String sectionName, String optionName, String val) {
    getItem(sectionName, optionName).setValueFromString(val);
  }

  /**
   * The item's value is converted by NodeCursor.toInt; the other typed getters follow the same
   * pattern.
   */
  public int getInt(String sectionName, String optionName) {
    return NodeCursor.toInt(get(sectionName, optionName));
  }

  public int getInt(String optionName) {
    return NodeCursor.toInt(get(optionName));
  }

  public double getDouble(String sectionName, String optionName) {
    return NodeCursor.toDouble(get(sectionName, optionName));
  }

  public double getDouble(String optionName) {
    return NodeCursor.toDouble(get(optionName));
  }

  public boolean getBool(String optionName) {
    return NodeCursor.toBoolean(get(optionName));
  }

  public boolean getBool(String sectionName, String optionName) {
    return NodeCursor.toBoolean(get(sectionName, optionName));
  }

  /**
   * A plain cast, so the item's value must be a String or null.
   */
  public String getString(String optionName) {
    return (String) get(optionName);
  }

  public String getString(String sectionName, String optionName) {
    return (String) get(sectionName, optionName);
  }

  /**
   * The item must be an ArrayOptionItem, or a ClassCastException follows.
   */
  public int getEnum(String optionName) {
    return ((ArrayOptionItem) getItem(optionName)).getSelectedIndex();
  }

  public int getEnum(String sectionName, String optionName) {
    return ((ArrayOptionItem) getItem(sectionName, optionName)).getSelectedIndex();
  }

  public Object get(String sectionName, String optionName) {
    return getItem(sectionName, optionName).getValue();
  }

  public Object getStringValue(String sectionName, String optionName) {
    return getItem(sectionName, optionName).getValueAsString();
  }

  /**
   * Searches only the first section with this title and returns the first item there with this
   * label; a missing section and a missing label both throw IllegalArgumentException.
   */
  public AbstractOptionItem getItem(String sectionName, String optionName) {
    AbstractOptionItem item = null;
    ItemContainer sec = section(sectionName);
    if (sec != null) {
      for (int i = 0; i < sec.size(); i++) {
        if (sec.getItem(i).getLabel().equals(optionName)) {
          item = sec.getItem(i);
          break;
        }
      }
    }
    if (item == null)
      throw new IllegalArgumentException("No such Option: [" + sectionName + "," + optionName + "]");
    return item;
  }

  public Object get(String optionName) {
    return getItem(optionName).getValue();
  }

  /**
   * Scans every section, but the break only leaves the inner loop, so when several sections hold
   * the label, the match from the last of them is returned; with Rows in Basic and in Advanced,
   * getItem("Rows") returns the one in Advanced.
   */
  public AbstractOptionItem getItem(String optionName) {
    AbstractOptionItem item = null;
    for (int i = 0; i < sections.size(); i++) {
      ItemContainer sec = section(i);
      for (int j = 0; j < sec.size(); j++) {
        if (sec.getItem(j).getLabel().equals(optionName)) {
          item = sec.getItem(j);
          break;
        }
      }
    }
    if (item == null)
      throw new IllegalArgumentException("No such Option: [" + optionName + "]");
    return item;
  }

  /**
   * Zero or less leaves the editor's own preferred width in place.
   */
  public void setPreferredEditorWidth(int width) {
    preferredEditorWidth = width;
  }

  /**
   * Unlike the constructors, this does not tag the new root section with the handler name.
   */
  public void clear() {
    sections.clear();
    rootSection = new ItemContainer("");
    currentSection = rootSection;
    sections.add(currentSection);
  }

  /**
   * The first call while the root section is current discards the root section and its items and
   * starts a section with this title. Later calls switch to an existing section with the same
   * title or append a new one, so repeating a title adds to the same section.
   */
  public ItemContainer useSection(String sectionName) {
    if (currentSection == rootSection) {
      sections.clear();
      currentSection = new ItemContainer(sectionName);
      initSectionName(currentSection);
      sections.add(currentSection);
    } else {
      ItemContainer sec = section(sectionName);
      if (sec == null) {
        currentSection = new ItemContainer(sectionName);
        initSectionName(currentSection);
        sections.add(currentSection);
      } else {
        currentSection = sec;
      }
    }
    return currentSection;
  }

  /**
   * Vector throws ArrayIndexOutOfBoundsException for an index outside 0 to sectionCount()-1.
   */
  public ItemContainer section(int idx) {
    return (ItemContainer) sections.elementAt(idx);
  }

  public int sectionCount() {
    return sections.size();
  }

  /**
   * Returns the first section whose title matches, or null when none does.
   */
  public ItemContainer section(String name) {
    ItemContainer result = null;
    for (int i = 0; i < sections.size(); i++) {
      if (((ItemContainer) sections.elementAt(i)).getTitle().equals(name)) {
        result = (ItemContainer) sections.elementAt(i);
        break;
      }
    }
    return result;
  }

  public boolean showEditor() {
    return showEditor(null);
  }

  public boolean showEditor(Frame parent) {
    return showEditor(parent, OK_RESET_CANCEL_BUTTONS);
  }

  private EditorFactory resolveEditorFactory() {
    return editorFactory != null ? editorFactory : fallbackEditorFactory;
  }

  Localizer resolveGuiFactory() {
    return guiFactory != null ? guiFactory : fallbackGuiFactory;
  }

  /**
   * Returns true at once when readOnly is set. The dialog from JOptionPane.createDialog is modal,
   * so setVisible blocks until the dialog is closed, and okPressed is read only after that.
   */
  public boolean showEditor(Frame parent, byte buttonMask) {
    if (readOnly) return true;

    JComponent editor = resolveEditorFactory().createEditor(this).getComponent();
    // Help key derived from the handler name, for example "Grid.ONLINE_HELP.URL".
    String onlineHelpURL = getName() + ".ONLINE_HELP.URL";


    ActionListener alistener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Cleared on every action, so Apply followed by Cancel yields false; the flag becomes true
        // only when OK passes checkValues.
        okPressed = false;
        String command = e.getActionCommand();
        if (command.equals("OK_ACTION")) {
          if (checkValues()) {
            commitValues();
            okPressed = true;
            closeDialog();
          }
        } else if (command.equals("CANCEL_ACTION")) {
          closeDialog();
        } else if (command.equals("RESET_ACTION")) {
          resetValues();
        } else if (command.equals("APPLY_ACTION")) {
          if (checkValues()) {
            commitValues();
          }
        }
      }
    };

    JPanel panel = new JPanel(new BorderLayout());

    // Only the width is overridden; the editor keeps its own preferred height.
    if (preferredEditorWidth > 0)
      editor.setPreferredSize(new Dimension(preferredEditorWidth, editor.getPreferredSize().height));

    JPanel buttonPanel = new JPanel(
        new FlowLayout(FlowLayout.RIGHT, 6, 0));
    buttonPanel.setBorder(
        BorderFactory.createEmptyBorder(10, 0, 0, 0));

    JButton okButton = resolveGuiFactory().createNamedButton("OK_ACTION");
    okButton.setDefaultCapable(true);
    okButton.addActionListener(alistener);
    buttonPanel.add(okButton);
    okButton.requestFocus();
    JButton defaultButton = okButton;

    if (buttonMask == OK_RESET_CANCEL_BUTTONS || buttonMask == OK_RESET_APPLY_CANCEL_BUTTONS) {
      JButton resetButton = resolveGuiFactory().createNamedButton("RESET_ACTION");
      resetButton.addActionListener(alistener);
      buttonPanel.add(resetButton);
    }
    if (buttonMask == OK_APPLY_CANCEL_BUTTONS || buttonMask == OK_RESET_APPLY_CANCEL_BUTTONS) {
      JButton applyButton = resolveGuiFactory().createNamedButton("APPLY_ACTION");
      applyButton.addActionListener(alistener);
      buttonPanel.add(applyButton);
    }
    {
      JButton cancelButton = resolveGuiFactory().createNamedButton("CANCEL_ACTION");
      cancelButton.addActionListener(alistener);
      buttonPanel.add(cancelButton);
    }
    // The help button appears only when the localizer returns an action, and the built-in one
    // returns null.
    Action helpAction = resolveGuiFactory().createHelpAction(onlineHelpURL);
    if (helpAction != null) {
      JButton helpButton = resolveGuiFactory().createNamedButton("HELP_ACTION");
      helpButton.addActionListener(helpAction);
      buttonPanel.add(helpButton);
    }

    panel.add(editor, BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    JOptionPane pane = new JOptionPane(panel);
    // An empty options array suppresses the pane's own buttons, so only the buttons in the panel
    // act.
    pane.setOptions(new Object[0]);

    dialog = pane.createDialog(parent, getDialogTitle());
    // Escape and Enter anywhere in the dialog fire the same listener as the Cancel and OK buttons.
    dialog.getRootPane().registerKeyboardAction(alistener, "CANCEL_ACTION", KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    dialog.getRootPane().registerKeyboardAction(alistener, "OK_ACTION", KeyStroke.getKeyStroke("ENTER"), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    dialog.getRootPane().setDefaultButton(defaultButton);

    dialog.setVisible(true);
    dialog.dispose();
    return okPressed;
  }

  /**
   * Retrieve the component that renders this handlers data.
   */
  public JComponent getEditor() {
    // When the editor factory has no model, the localizer is installed for this one createEditor
    // call and removed in finally, so the factory is left as it was even if creation throws.
    OptionItem editor0;
    EditorFactory ef = resolveEditorFactory();
    if (ef.getModel() == null) {
      ef.setModel(resolveGuiFactory());
      try {
        editor0 = resolveEditorFactory().createEditor(this);
      } finally {
        ef.setModel((Localizer) null);
      }
    } else {
      editor0 = ef.createEditor(this);
    }
    return editor0.getComponent();
  }

  void closeDialog() {
    dialog.dispose();
  }

  /**
   * Registered editors are refreshed first, then isValid is called on every item in every section,
   * then child handlers commit, and the values go to the MapHolder last. Child sections sit in
   * this handler's list and are also committed again by the child itself.
   */
  public void commitValues() {
    if (editorList != null) {
      for (Iterator it = editorList.getItems().iterator(); it.hasNext();) {
        OptionItem item = (OptionItem) it.next();
        item.refresh();
      }
		}
    for (int i = 0; i < sections.size(); i++) {
      ItemContainer sec = section(i);
      for (int j = 0; j < sec.size(); j++) {
        AbstractOptionItem item = sec.getItem(j);
        item.isValid();
      }
    }
    for (Iterator it = childHandlers.iterator(); it.hasNext();) {
      ((OptionHandler) it.next()).commitValues();
    }
    if (optionsIOHandler != null) {
      write(optionsIOHandler);
    }
  }

  /**
   * Stops at the first invalid item, shows an error message box and returns false; child handlers
   * are checked only after all of this handler's own items pass.
   */
  public boolean checkValues() {
    for (int i = 0; i < sections.size(); i++) {
      ItemContainer sec = section(i);
      for (int j = 0; j < sec.size(); j++) {
        AbstractOptionItem item = sec.getItem(j);
        if (!item.isValid()) {
          JOptionPane.showMessageDialog(null,
              "Illegal Input Value!!!",
              "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
      }
    }
    for (Iterator it = childHandlers.iterator(); it.hasNext();) {
      if (!((OptionHandler) it.next()).checkValues()) return false;
    }
    return true;
  }

  /**
   * Editors are reset before items are refreshed, and child handlers are reset last.
   */
  public void resetValues() {
    if (editorList != null) {
      for (Iterator it = editorList.getItems().iterator(); it.hasNext();) {
        OptionItem item = (OptionItem) it.next();
        item.reset();
      }
    }
    for (int i = 0; i < sections.size(); i++) {
      ItemContainer sec = section(i);
      for (int j = 0; j < sec.size(); j++)
        sec.getItem(j).refresh();
    }
    for (Iterator it = childHandlers.iterator(); it.hasNext();) {
      ((OptionHandler) it.next()).resetValues();
    }
  }

  //implementation of ChildPropertySource
  public void addChildPropertyChangeListener(PropertyChangeListener l) {
    childChangeSupport.addPropertyChangeListener(l);
  }

  public void removeChildPropertyChangeListener(PropertyChangeListener l) {
    childChangeSupport.removePropertyChangeListener(l);
  }

  public void addChildPropertyChangeListener(String name, PropertyChangeListener l) {
    childChangeSupport.addPropertyChangeListener(name, l);
  }

  public void removeChildPropertyChangeListener(String name, PropertyChangeListener l) {
    childChangeSupport.removePropertyChangeListener(name, l);
  }

  public void addChildVetoableChangeListener(VetoableChangeListener l) {
    childChangeSupport.addVetoableChangeListener(l);
  }

  public void removeChildVetoableChangeListener(VetoableChangeListener l) {
    childChangeSupport.removeVetoableChangeListener(l);
  }

  public void addChildVetoableChangeListener(String name, VetoableChangeListener l) {
    childChangeSupport.addNamedVetoableChangeListener(name, l);
  }

  public void removeChildVetoableChangeListener(String name, VetoableChangeListener l) {
    childChangeSupport.removeNamedVetoableChangeListener(name, l);
  }

  /**
   * Writes the tag format that the stream constructor parses: one OPTIONHANDLER tag, a SECTION tag
   * for each titled section, and one ITEM tag per item carrying name, value (from getValue) and
   * type, plus range for enum items.
   */
  public void write(OutputStream outs) {
    PrintStream fileOut = new PrintStream(outs);
    String quote = "\"";

    fileOut.println("<OPTIONHANDLER" + " name=" + quote + getName() + quote + ">");
    for (int i = 0; i < sections.size(); i++) {
      ItemContainer sec = section(i);
      if (sec != rootSection)
        fileOut.println("<SECTION name=" + quote + sec.getTitle() + quote + ">");
      for (int j = 0; j < sec.size(); j++) {
        AbstractOptionItem item = sec.getItem(j);
        fileOut.print("<ITEM" + " name=" + quote + item.getLabel() + quote + " " +
            "value" + "=" + quote + item.getValue() + quote + " " +
            "type" + "=" + quote + item.getTypeName() + quote
        );
        if (item instanceof ArrayOptionItem) {
          fileOut.print(" range=" + quote);
          Object[] items = ((ArrayOptionItem) item).getItems();
          // The values are joined with ':' to match the range parsing in the stream constructor.
          // An empty range is written as an empty string.
          for (int k = 0; k < items.length; k++)
            fileOut.print((k > 0 ? ":" : "") + items[k]);
          fileOut.print(quote);
        }
        fileOut.print(">");
        fileOut.println("</ITEM>");
      }
      fileOut.println("</SECTION>");
    }
    fileOut.println("</OPTIONHANDLER>");
    // Closing the PrintStream also closes outs.
    fileOut.close();
  }

  /**
   * Serializes into memory with write and decodes the bytes with the platform default charset.
   */
  public String toString() {
    ByteArrayOutputStream s = new ByteArrayOutputStream();
    write(s);
    return s.toString();
  }

  /**
   * Returns false when the MapHolder has no map under this handler's name; otherwise returns
   * whether any item received a string value.
   */
  public boolean read(MapHolder f) {
    Map m = f.getMap(getName());
    if (m != null) {
      return readFromMap(m);
    }
    return false;
  }

  /**
   * With no MapHolder, nothing is read and true is returned.
   */
  public boolean read() {
    if (getOptionsIOHandler() != null) {
      return read(getOptionsIOHandler());
    }
    return true;
  }

  /**
   * The map is fetched once and cached in storedValues; while the MapHolder has no map, the lookup
   * is repeated for each added item.
   */
  private boolean loadItemValue(String sectionName, AbstractOptionItem item) {
    if (optionsIOHandler != null) {
      if (storedValues == null) {
        storedValues = optionsIOHandler.getMap(getName());
      }
      if (storedValues != null) {
        return loadFromMap(sectionName, item, storedValues);
      }
    }
    return false;
  }

  /**
   * A null value marks the item undefined and counts as unchanged; a string is parsed into the
   * item and clears the undefined flag.
   */
  private boolean applyValue(AbstractOptionItem item, String value) {
    if (value == null) {
      item.setUndefined(true);
      return false;
    } else {
      item.setValueFromString(value);
      item.setUndefined(false);
      return true;
    }
  }

  /**
   * Items of the root section are looked up in the top-level map, and items of other sections in
   * the nested map stored under the section title. An entry counts only when it is a String or an
   * explicit null; a missing key or a value of another type leaves the item unchanged.
   */
  private boolean loadFromMap(String sectionName, AbstractOptionItem item, Map m) {
    Map sm = null;
    boolean modified = false;
    if (rootSection.getTitle().equals(sectionName)) {
      sm = m;
    } else {
      Object shm = m.get(sectionName);
      if (shm instanceof Map)
        sm = (Map) shm;
    }
    if (sm != null) {
      Object val = sm.get(item.getLabel());
      if ((val == null && sm.containsKey(item.getLabel())) ||
          (val instanceof String)) {
        modified |= applyValue(item, (String) val);
      }
    }
    return modified;
  }

  /**
   * Applies the same lookup rules as loadFromMap to all sections at once, and returns true if at
   * least one item received a string value.
   */
  private boolean readFromMap(Map m) {
    boolean modified = false;
    for (Iterator it = sections.iterator(); it.hasNext();) {
      ItemContainer sec = (ItemContainer) it.next();
      if (sec == rootSection) {
        for (Iterator iit = sec.iterator(); iit.hasNext();) {
          AbstractOptionItem item = (AbstractOptionItem) iit.next();
          Object val = m.get(item.getLabel());
          if ((val == null && m.containsKey(item.getLabel())) ||
              (val instanceof String)) {
            modified |= applyValue(item, (String) val);
          }
        }
      } else {
        Object entry = m.get(sec.getTitle());
        if (entry instanceof Map) {
          Map sm = (Map) entry;
          for (Iterator iit = sec.iterator(); iit.hasNext();) {
            AbstractOptionItem item = (AbstractOptionItem) iit.next();
            Object val = sm.get(item.getLabel());
            if ((val == null && sm.containsKey(item.getLabel())) ||
                (val instanceof String)) {
              modified |= applyValue(item, (String) val);
            }
          }
        }
      }
    }
    return modified;
  }

  /**
   * The inverse of readFromMap. Items of untitled sections go into the top-level map, and others
   * into one map per section title; handler Grid with item Rows in section Basic gives
   * setMap("Grid", {Basic={Rows=...}}). Undefined items are stored as keys with null values, and
   * defined items whose string form is null are left out.
   */
  public void write(MapHolder f) {
    Map m = new HashMap();
    for (int i = 0; i < sectionCount(); i++) {
      Map sm = null;
      ItemContainer sec = section(i);
      if (sec.getTitle() == null || sec.getTitle().length() < 1) {
        sm = m;
      } else {
        sm = new HashMap();
        m.put(sec.getTitle(), sm);
      }
      for (int j = 0; j < sec.getItemCount(); j++) {
        AbstractOptionItem item = sec.getItem(j);
        if (item.isUndefined()) {
          sm.put(item.getLabel(), null);
        } else {
          String value = item.getValueAsString();
          if (value != null) sm.put(item.getLabel(), value);
        }
      }
    }
    f.setMap(getName(), m);
  }

  public Localizer getGuiFactory() {
    return guiFactory;
  }

  public void setGuiFactory(Localizer guiFactory) {
    this.guiFactory = guiFactory;
  }

  public MapHolder getOptionsIOHandler() {
    return optionsIOHandler;
  }

  public void setOptionsIOHandler(MapHolder optionsIOHandler) {
    this.optionsIOHandler = optionsIOHandler;
  }

  /**
   * Cache of this handler's stored map, filled lazily by loadItemValue.
   */
  Map storedValues = null;

  /**
   * The editor registry is created on first use; until then getEditors returns an empty list and
   * the remove calls do nothing.
   */
  public OptionItem addEditor(OptionItem editor) {
    if (editorList == null) {
      editorList = new ActionRegistry(this, 1);
    }
    return editorList.add(editor);
  }

  public void removeEditor(OptionItem editor) {
    if (editorList == null) return;
    editorList.remove(editor);
  }

  public List getEditors() {
    if (editorList == null) return Collections.EMPTY_LIST;
    return editorList.getItems();
  }

  public void addEditorListener(OptionItem.OptionItemListener l) {
    if (editorList == null) {
      editorList = new ActionRegistry(this, 1);
    }
    editorList.addListener(l);
  }

  public void removeEditorListener(OptionItem.OptionItemListener l) {
    if (editorList == null) return;
    editorList.removeListener(l);
  }

  public Object getAttribute(String key) {
    return attributeSupport.getProperty(key);
  }

  public void removeAttribute(String key) {
    attributeSupport.removeProperty(key);
  }

  public void setAttribute(String key, Object value) {
    attributeSupport.setProperty(key, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    attributeSupport.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    attributeSupport.removePropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String key, PropertyChangeListener l) {
    attributeSupport.addPropertyChangeListener(key, l);
  }

  public void removePropertyChangeListener(String key, PropertyChangeListener l) {
    attributeSupport.removePropertyChangeListener(key, l);
  }

  /**
   * Tags the section with the handler name only when the name is non-empty; a null or empty name
   * leaves the section untagged.
   */
  private void initSectionName(ItemContainer sec) {
    String occ = getName();
    String nic = null;
    if (occ != null && occ.length() > 0) {
      nic = occ;
    }
    if (nic != null) {
      sec.setProperty(ItemContainer.NAME_KEY, nic);
    }
  }

  /**
   * The context is name.title, or only one of them when the other is empty; handler Grid with
   * section Basic gives "Grid.Basic", the untitled root section gives "Grid", and with no name and
   * no title nothing is set.
   */
  private void setItemOwnerName(ItemContainer sec, AbstractOptionItem item) {
    String occ = getName();
    String icc = sec.getTitle();
    String nic = null;
    if (icc != null && icc.length() > 0) {
      nic = icc;
    }
    if (occ != null && occ.length() > 0) {
      if (nic != null) {
        nic = occ + "." + nic;
      } else {
        nic = occ;
      }
    }
    if (nic != null) {
      item.setAttribute(AbstractOptionItem.CONTEXT_KEY, nic);
    }
  }

  private void registerSelf() {
    OptionHandler.register(this);
  }

  /**
   * Precedence: a String title attribute is used as it is, else a String title key is localized,
   * else the localized handler name is used.
   */
  private String getDialogTitle() {
    Object property = getAttribute(ATTRIBUTE_TITLE);
    if (property instanceof String) {
      return (String) property;
    } else {
      Object o = getAttribute(ATTRIBUTE_TITLE_KEY);
      if (o instanceof String) {
        return resolveGuiFactory().localize((String) o);
      }
    }
    return resolveGuiFactory().localize(getName());
  }

  private static final class DefaultGuiFactory implements Localizer {
    public JButton createButton(final Action action) {
      return new JButton(action);
    }

    /**
     * The second setText, using the key plus ".NAME", replaces the first. The action command stays
     * the bare name, which is what the dialog listener compares against.
     */
    public JButton createNamedButton(final String name) {
      JButton b = new JButton();
      b.setText(localize(name));
      b.setActionCommand(name);
      b.setText(localize(name + ".NAME"));
      if (name.equals("OK_ACTION")) {
        b.setDefaultCapable(true);
      }
      if (name.equals("APPLY_ACTION")) {
        b.setDefaultCapable(true);
      }
      return b;
    }


    /**
     * Text from the bundle wins. Otherwise the part after the last dot is returned, provided that
     * dot is neither first nor last and is not followed by whitespace; "OK_ACTION.NAME" with no
     * bundle entry gives "NAME", while "Grid" or "a. b" come back unchanged.
     */
    public String localize(final String key) {
      if (key == null) return null;
      if (OptionHandler.resourceBundle != null) {
        try {
          return OptionHandler.resourceBundle.getString(key);
        } catch (MissingResourceException ex) {
        }
      }
      final int i = key.lastIndexOf('.');
      if (i > 0 && i < key.length() - 1 && !Character.isWhitespace(key.charAt(i + 1))) {
        return key.substring(i + 1);
      } else {
        return key;
      }
    }

    public Action createHelpAction(final String url) {
      return null;
    }

    /**
     * Any two DefaultGuiFactory instances compare equal.
     */
    public boolean equals(final Object o) {
      return o instanceof DefaultGuiFactory;
    }
  }
}
