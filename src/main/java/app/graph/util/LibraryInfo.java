/*
 * Holds byte constants numbered 0 to 8 plus a ceiling of Byte.MAX_VALUE, and a version string that
 * main prints to standard output.
 */
package app.graph.util;

/**
 * This class contains additional information about the library.
 */
public final class LibraryInfo {
  public static final byte NONE = 0;
  public static final byte NODE = 1;
  public static final byte EDGE = 2;
  public static final byte PORT = 3;
  public static final byte LABEL = 4;
  public static final byte BEND = 5;
  public static final byte PATH = 6;
  public static final byte GROUP = 7;
  public static final byte SELECTION = 8;
  /**
   * Byte.MAX_VALUE is 127, so MAX ranks above every other constant here.
   */
  public static final byte MAX = Byte.MAX_VALUE;

  public static String getVersion() {
    return "2.3";
  }

  /**
   * Prints getVersion's result and ignores any arguments.
   */
  public static void main(String[] argv) {
    System.out.println(getVersion());
  }
}
