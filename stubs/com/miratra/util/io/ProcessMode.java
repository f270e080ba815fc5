// Small working replacement of the maker's util.io library, written from its callers:
// how ProcessRunner runs a command.
package com.miratra.util.io;

public enum ProcessMode {
  /**
   * Start the program directly (no shell) and wait until it ends.
   */
  DEFAULT
}
