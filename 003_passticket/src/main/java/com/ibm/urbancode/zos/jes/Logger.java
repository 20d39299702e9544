package com.ibm.urbancode.zos.jes;

/**
 * The one logger: log lines go to standard output, errors to standard error.
 */
public class Logger {
  private static final Logger DEFAULT = new Logger();

  private Logger() {
  }

  public static Logger getDefault() {
    return DEFAULT;
  }

  public void writeLog(String message) {
    System.out.println(message);
  }

  public void writeError(String message) {
    System.err.println(message);
  }
}
