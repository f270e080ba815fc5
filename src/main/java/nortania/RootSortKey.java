/*
 * Gives KeyComparator each FileStoreInfo's path string as its sort key.
 */
package nortania;

class RootSortKey extends KeyComparator {
  protected String sortKey(final FileStoreInfo fileStoreInfo) {
    return fileStoreInfo.getPath().toString();
  }

  @Override
  protected String getKey(final Object descriptor) {
    return sortKey((FileStoreInfo) descriptor);
  }
}
