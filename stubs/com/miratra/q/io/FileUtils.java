// A small working replacement of the maker's I/O library (com.miratra.q.io), written from its
// callers: the file helpers of com.miratra.common.io under this library's name.
package com.miratra.q.io;

/**
 * Same as {@link com.miratra.common.io.FileUtils}; its static helpers are inherited.
 */
public final class FileUtils extends com.miratra.common.io.FileUtils {
}
