/*
 * Offers verbose, debug, info, warn and error calls taking a tag and message; callers still build
 * the message strings before each call.
 */
package me.myfont.note.util;

/**
 * Logging is disabled; every method is a no-op.
 */
@SuppressWarnings("unused")
public class Logger {

  private static final boolean DEBUG = false;

  public static void verbose(String tag, String msg) {
  }

  public static void debug(String tag, String msg) {
  }

  public static void info(String tag, String msg) {
  }

  public static void warn(String tag, String msg) {
  }

  public static void error(String tag, String msg) {
  }

}
