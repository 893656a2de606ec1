package app.graph.util;

/**
 * Static logger. Errors, warnings and information always go out; debug and log messages, and
 * print, only up to the level set in {@link #level}. A source object, where given, heads the
 * message.
 */
public class Log {

  /**
   * Highest level of the debug and log messages printed; debug messages without a level have
   * level 1, and 0 prints none of them.
   */
  public static int level = 0;

  public static void debug(Object message) {
    log(1, message);
  }

  public static void debug(int messageLevel, Object message) {
    log(messageLevel, message);
  }

  /**
   * The same as log(source, message): a sourced debug message has level 1.
   */
  public static void debug(Object source, Object message) {
    log(source, 1, message);
  }

  public static void log(Object source, Object message) {
    log(source, 1, message);
  }

  public static void log(Object source, int messageLevel, Object message) {
    // Equal levels print, so level 1 shows every message of level 1 and below.
    if (messageLevel <= level) {
      System.out.println(name(source) + ": " + message);
    }
  }

  public static void log(int messageLevel, Object message) {
    if (messageLevel <= level) {
      System.out.println(message);
    }
  }

  /**
   * Prints a debug message without ending the line.
   */
  public static void print(Object message) {
    // Uses the level test of a level-1 message.
    if (level > 0) {
      System.out.print(message);
    }
  }

  public static void info(Object message) {
    System.out.println(message);
  }

  public static void info(Object source, Object message) {
    System.out.println(name(source) + ": " + message);
  }

  public static void warn(Object message) {
    System.err.println("WARNING: " + message);
  }

  /**
   * Prints the message, and the stack trace when it is a Throwable.
   */
  public static void error(Object message) {
    System.err.println("ERROR: " + message);
    if (message instanceof Throwable) {
      ((Throwable) message).printStackTrace();
    }
  }

  private static String name(Object source) {
    // The source must not be null. With no package dot, lastIndexOf gives -1 and the whole name
    // stays. Nested classes keep their "$" part.
    String name = source.getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }
}
