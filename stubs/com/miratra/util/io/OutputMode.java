// Small working replacement of the maker's util.io library, written from its callers:
// what ProcessLauncher does with a launched program's output stream.
package com.miratra.util.io;

public enum OutputMode {
  /**
   * The output is read and dropped, so the program never blocks on a full pipe.
   */
  DEFAULT
}
