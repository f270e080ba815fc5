/*
 * Kinds of scan entry: file, directory entry, directory exit.
 */
package nortania;

public enum EntryKind {
  File,
  DirIn,
  DirOut
}
