package nortania;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs "7z l" and reads its listing into a CachedTree, feeding every output line into a digest so
 * that an identical listing gives an identical checksum. Entry lines stand between the two
 * separator lines ("------------------- ----- ..."); their columns are taken from the separator:
 * date and time, attributes ("D...." for folders), size, compressed size, name.
 */
class HashingProcess extends SevenZipProcess {
  private final MessageDigest hash;
  private final CachedTree tree;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private List<int[]> columns;
  private boolean inEntries;

  HashingProcess(@NotNull String sevenZipPath, @NotNull String command, @NotNull ProcessEnvironment environmentProvider,
      @NotNull MessageDigest hash, @NotNull CachedTree tree) {
    super(sevenZipPath, command, environmentProvider);
    this.hash = hash;
    this.tree = tree;
  }

  @Override
  protected void onLine(String line) {
    hash.update(line.getBytes(StandardCharsets.UTF_8));
    hash.update((byte) '\n');
    if (line.startsWith("-------------------")) {
      if (columns == null) {
        columns = columnsOf(line);
      }
      inEntries = !inEntries;
      return;
    }
    if (inEntries && columns.size() >= 5) {
      addEntry(line);
    }
  }

  /**
   * Start and end of each run of dashes; the last column (the name) runs to the line's end.
   */
  private static List<int[]> columnsOf(String separator) {
    List<int[]> result = new ArrayList<>();
    int i = 0;
    while (i < separator.length()) {
      if (separator.charAt(i) == '-') {
        int start = i;
        while (i < separator.length() && separator.charAt(i) == '-') {
          i++;
        }
        result.add(new int[] {start, i});
      } else {
        i++;
      }
    }
    return result;
  }

  private void addEntry(String line) {
    int nameStart = columns.get(columns.size() - 1)[0];
    if (line.length() <= nameStart) {
      return;
    }
    String name = line.substring(nameStart).replace('\\', '/');
    String attributes = field(line, columns.get(1));
    boolean directory = attributes.startsWith("D");
    long size = 0;
    String sizeText = field(line, columns.get(2));
    if (!sizeText.isEmpty()) {
      try {
        size = Long.parseLong(sizeText);
      } catch (NumberFormatException ex) {
        size = -1;
      }
    }
    long lastModified = 0;
    String dateText = field(line, columns.get(0));
    if (!dateText.isEmpty()) {
      try {
        lastModified = dateFormat.parse(dateText).getTime();
      } catch (ParseException ex) {
        SevenZipProcess.LOG.debug("Unreadable date " + dateText);
      }
    }
    tree.add(AppBundlePath.of(name), directory, lastModified, size, attributes.replace(".", ""));
  }

  private static String field(String line, int[] column) {
    if (line.length() <= column[0]) {
      return "";
    }
    return line.substring(column[0], Math.min(column[1], line.length())).trim();
  }
}
