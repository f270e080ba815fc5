// Small working replacement of the maker's util.io library, written from its callers:
// what ProcessLauncher gives a launched program as its input stream.
package com.miratra.util.io;

public enum InputMode {
  /**
   * The input is closed at once (the program reads end of input), unless text is given to write.
   */
  DEFAULT
}
