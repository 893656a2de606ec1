package ui.option;

/**
 * A file name option.
 */
public class FileItem extends StringItem {
  /** Attribute key of a JFileChooser to use for this item. */
  public static final String FILE_CHOOSER_KEY = "FileItem.fileChooser";

  /**
   * The file name is held as a plain string, like any text item.
   */
  public FileItem(String label, String value) {
    super(label, value);
  }

  public String getTypeName() {
    return "File";
  }
}
