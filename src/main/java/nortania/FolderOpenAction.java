/*
 * Compares two directory trees and shows the result in a window of its own. run takes the second
 * folder from the file manager window whose shell owns the dialog options, lets the user confirm
 * both paths, and calls compare. compare lists each tree recursively into maps keyed by relative
 * path and rates each path in the union through getState. Only after that does it build the
 * window, so an I/O error shows an error dialog and opens no window. A default selection on a row
 * where both sides are regular files hands them to the callbacks' file compare.
 */
package nortania;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.miratra.nortania.Session;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a directory compare for a folder, asking for the second folder.
 */
public final class FolderOpenAction {
    /**
     * The second folder suggested is the other panel's one of the file manager window the request
     * came from.
     *
     * @param session   the session that hosts the window
     */
    public static void run(@Nullable Path dirOrEmpty, @NotNull Session session, @NotNull DialogOptions dialogOptions) {
        // Stays null when no window matches. If several windows match, the last one wins.
        Path other = null;
        for (FileManagerWindow window : FileManagerWindow.getWindows()) {
            final Directory target = window.getTargetDirectory();
            if (window.getShell() == dialogOptions.getShell() && target != null) {
                other = target.getPath();
            }
        }
        final Path[] dirs = PathsDialog.ask("Directory Compare", new String[] {"Left directory", "Right directory"},
           new Path[] {dirOrEmpty, other}, "Compare", dialogOptions);
        if (dirs != null) {
            // Hidden files are included and every top-level name is compared, because names is
            // null.
            compare(dirs[0], dirs[1], null, true, session.getContext().getUserPrefs().getSyncSetup(),
               session.getContext().getListenerHub(), dialogOptions);
        }
    }

    /**
     * Opens the directory compare window: every relative path below left and right that is only
     * left, only right, different or equal (folders on both sides are not listed). Opening a pair of
     * files starts their file compare.
     *
     * @param names the top-level names compared, null for all
     */
    public static void compare(@NotNull Path left, @NotNull Path right, @Nullable Set<String> names, boolean hiddenFiles,
       @NotNull SyncSetup syncSetup, @NotNull FileManagerCallbacks callbacks, @NotNull DialogOptions dialogOptions) {
        // TreeMaps keep the keys sorted, so the merged set and the table rows come out in path
        // order, for example "a", then "a/b", then "b".
        final Map<String, Path> lefts = new TreeMap<>();
        final Map<String, Path> rights = new TreeMap<>();
        final Map<String, String> states = new TreeMap<>();
        try {
            list(left, left, names, hiddenFiles, lefts);
            list(right, right, names, hiddenFiles, rights);
            // The union holds each relative path once. A path present on only one side yields a
            // null Path there, and so an "only" state.
            final Set<String> all = new TreeSet<>(lefts.keySet());
            all.addAll(rights.keySet());
            for (String relative : all) {
                final String state = getState(lefts.get(relative), rights.get(relative), syncSetup);
                // A null state means folders on both sides, and such paths get no row.
                if (state != null) {
                    states.put(relative, state);
                }
            }
        } catch (IOException e) {
            ApplicationImages.showError("Directory Compare", "Cannot compare the directories.", e.toString(), false, dialogOptions);
            return;
        }

        final Shell shell = new Shell(Display.getCurrent(), SWT.SHELL_TRIM);
        shell.setText("Directory Compare");
        shell.setImages(ApplicationImages.getAll());
        shell.setLayout(new GridLayout(1, false));
        new Label(shell, SWT.NONE).setText(left + "  -  " + right);
        final Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        for (String column : new String[] {"Path", "Status"}) {
            final TableColumn tableColumn = new TableColumn(table, SWT.LEFT);
            tableColumn.setText(column);
            tableColumn.setWidth(column.equals("Path") ? 550 : 150);
        }
        for (Map.Entry<String, String> entry : states.entrySet()) {
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] {entry.getKey(), entry.getValue()});
            // The row carries its left and right Path, either of which may be null, for the open
            // handler.
            item.setData(new Path[] {lefts.get(entry.getKey()), rights.get(entry.getKey())});
        }
        table.addListener(SWT.DefaultSelection, e -> {
            final Path[] pair = (Path[]) e.item.getData();
            // Rows with a folder, a missing side or an entry deleted since the listing start no
            // file compare.
            if (pair[0] != null && pair[1] != null && Files.isRegularFile(pair[0]) && Files.isRegularFile(pair[1])) {
                callbacks.compareFiles(pair[0], pair[1], new DialogOptions(shell));
            }
        });
        shell.setSize(800, 600);
        shell.open();
    }

    private static void list(@NotNull Path dir, @NotNull Path root, @Nullable Set<String> names, boolean hiddenFiles,
       @NotNull Map<String, Path> into) throws IOException {
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path path : stream) {
                // The name filter applies only at the top level (dir == root), so everything below
                // a chosen name is included. A hidden entry is skipped unless hiddenFiles is set,
                // and so is its whole subtree.
                if ((hiddenFiles || !Files.isHidden(path)) && (names == null || dir != root || names.contains(path.getFileName().toString()))) {
                    // Keys are relative to the root, so both trees line up. For example, root /x
                    // and the file /x/a/b.txt give the key "a/b.txt".
                    into.put(root.relativize(path).toString(), path);
                    // Links to folders are listed but not followed, so a link cycle cannot recurse
                    // without end.
                    if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                        list(path, root, names, hiddenFiles, into);
                    }
                }
            }
        }
    }

    /**
     * "only left", "only right", "different" or "equal"; null for folders on both sides. Files of
     * one size are equal by content or, unless the setup compares contents, by modification time.
     */
    @Nullable
    private static String getState(@Nullable Path left, @Nullable Path right, @NotNull SyncSetup syncSetup) throws IOException {
        if (left == null || right == null) {
            // At least one side is non-null, because every key comes from one of the two maps.
            return left == null ? "only right" : "only left";
        }
        final boolean leftDir = Files.isDirectory(left);
        if (leftDir || Files.isDirectory(right)) {
            return leftDir && Files.isDirectory(right) ? null : "different";
        }
        // Sizes must match first. Under content comparison, Files.mismatch returns -1 for
        // identical files. Otherwise the times must lie within the tolerance: with 2 seconds,
        // times 1500 ms apart are equal, but times 2500 ms apart are not.
        final boolean equal = Files.size(left) == Files.size(right) && (syncSetup.isCompareContents()
           ? Files.mismatch(left, right) < 0
           : Math.abs(Files.getLastModifiedTime(left).toMillis() - Files.getLastModifiedTime(right).toMillis())
              <= syncSetup.getTimeToleranceSeconds() * 1000L);
        return equal ? "equal" : "different";
    }
}
