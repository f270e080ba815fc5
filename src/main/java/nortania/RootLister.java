/*
 * Builds the list of roots sorted by path string. On macOS the list holds "/" plus each directory
 * under /Volumes; on Linux it holds "/" plus each directory under /run/media/<user>. When the
 * Linux walk adds nothing, the mounted ext4 and vfat file stores are read through a private JDK
 * field. Other systems, or a list left empty, fall back to the default file system's root
 * directories.
 */
package nortania;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RootLister {
  public static List listRoots() {
    final List results = new ArrayList();

    if (FeatureFlags.isMacOS()) {
      final Path rootPath = Paths.get("/Volumes");
      // If the walk throws, the error is logged and the "/" entry added before it stays.
      try {
        final FileStoreInfo systemInfo = new FileStoreInfo(Paths.get("/"));
        systemInfo.load();
        results.add(systemInfo);

        Files.walkFileTree(rootPath, new VolumeVisitor(rootPath, results));
      } catch (final IOException e) {
        Directory.LOG.debug("Failed to list " + rootPath, e);
      }
    } else if (FeatureFlags.isLinux()) {
      final Path rootPath = Paths.get("/run/media/" + Environment.USER_NAME);
      try {
        final FileStoreInfo systemInfo = new FileStoreInfo(Paths.get("/"));
        systemInfo.load();
        results.add(systemInfo);

        Files.walkFileTree(rootPath, new MountVisitor(rootPath, results));
      } catch (final IOException e) {
        Directory.LOG.debug("Failed to list " + rootPath, e);
      }

      // Size 1 means only "/" is present: the media directory was missing, empty or unreadable.
      if (results.size() == 1) {
        final Set fsTypesAllowed = new HashSet();
        fsTypesAllowed.add("ext4");
        fsTypesAllowed.add("vfat");

        // Remembers types already logged, so each unsupported type is logged once.
        final Set fsTypesIgnored = new HashSet();

        // Use private API to view UnixFileStore locations.
        try {
          final Class unixFileStoreClass = ClassLoader.getSystemClassLoader().
              loadClass("sun.nio.fs.UnixFileStore");
          // The mount point comes from the private file field, which the public FileStore API does
          // not expose.
          final Field fileField = unixFileStoreClass.getDeclaredField("file");

          for (final FileStore store : FileSystems.getDefault().getFileStores()) {
            final String type = store.type();
            if (!fsTypesAllowed.contains(type)) {
              if (fsTypesIgnored.add(type)) {
                Directory.LOG.debug("ignoring unsupported file store type " + type);
              }
            } else if (store.getClass().getName().endsWith(".LinuxFileStore")) {
              // If the JDK does not open sun.nio.fs, this throws InaccessibleObjectException,
              // which the catch below handles.
              fileField.setAccessible(true);

              final Object fileValue = fileField.get(store);
              if (fileValue instanceof Path) {
                final Path path = (Path) fileValue;
                // "/" is skipped because it is already the first entry; other stores are added
                // only when load returns true.
                if (!"/".equals(path.toString())) {
                  final FileStoreInfo mountedInfo = new FileStoreInfo(path);
                  if (mountedInfo.load()) {
                    results.add(mountedInfo);
                  }
                }
              }
            }
          }
        } catch (final ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InaccessibleObjectException e) {
          // A reflection failure keeps the list built so far.
          Directory.LOG.debug("Failed to read file stores");
        }
      }
    }

    // Reached with an empty list on other systems, or when the steps above fail before adding "/".
    if (results.isEmpty()) {
      for (final Path root : FileSystems.getDefault().getRootDirectories()) {
        final FileStoreInfo info = new FileStoreInfo(root);
        info.load();
        results.add(info);
      }
    }
    // RootSortKey orders the entries by their path strings.
    results.sort(new RootSortKey());
    return results;
  }
}
