/*
 * Shows one root of the file manager in a table and moves between roots. navigateTo and the
 * history methods all end in show. show swaps the root, lists it through load and goes back to the
 * previous root if listing fails; it then applies the stored sorting and reports to the window.
 * load filters out hidden entries. fill sorts the listing with ".." and folders on top, writes the
 * rows and puts the cursor on a named entry. An optional extension column at index 1 moves every
 * later column one index to the right, and fill keeps the sort key and the column layout in step.
 */
package nortania;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of the file manager window: the root button with the free space, the path field and the
 * table listing the root's entries (name, size, date, attributes), sorted by a clickable column,
 * folders first. Keeps its own back/forward history.
 */
public final class FilePanel implements Progress {
    /**
     * Base column titles, which also serve as sort key names. While the extension column is shown,
     * Size, Time and Attributes sit one index further right.
     */
    static final String[] COLUMNS = {"Name", "Size", "Time", "Attributes"};
    private static final String EXTENSION = "Ext";
    /**
     * Ascending by name; used when an empty sorting is given or when the sorted column disappears.
     */
    private static final List<SortKey> DEFAULT_SORTING = Collections.singletonList(new SortKey("Name", false));
    private static final NamedLogger LOG = LoggerFactory.getLogger("filemanager");

    private final FileManagerWindow window;
    private final boolean left;
    private final Composite composite;
    private final Button rootButton;
    private final Text pathText;
    private final Label spaceLabel;
    private final Table table;
    private final NameColumnSizer sizer;
    /**
     * push and pop work at the head, so the most recent root comes off first.
     */
    private final Deque<FileRoot> back = new ArrayDeque<>();
    private final Deque<FileRoot> forward = new ArrayDeque<>();
    /**
     * null only inside the constructor, until the first navigateTo.
     */
    private FileRoot root;
    /**
     * The last sorted listing, kept so that a sort change can reorder the rows without listing the
     * root again.
     */
    private List<EntryInfo> entries = Collections.emptyList();
    private List<SortKey> sorting = DEFAULT_SORTING;

    FilePanel(@NotNull FileManagerWindow window, @NotNull Composite parent, boolean left, @NotNull FileRoot start) {
        this.window = window;
        this.left = left;
        composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = layout.marginHeight = 0;
        composite.setLayout(layout);

        rootButton = new Button(composite, SWT.PUSH);
        rootButton.setToolTipText("Change the root of this side");
        rootButton.addListener(SWT.Selection, e -> window.getDriveChanger(this).changeDrive());
        pathText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        pathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        pathText.addListener(SWT.DefaultSelection, e -> goTo(pathText.getText()));
        spaceLabel = new Label(composite, SWT.NONE);

        table = new Table(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        table.setHeaderVisible(true);
        for (String name : COLUMNS) {
            final TableColumn column = new TableColumn(table, name.equals("Name") || name.equals("Attributes") ? SWT.LEFT : SWT.RIGHT);
            column.setText(name);
            column.setWidth(name.equals("Name") ? 250 : 110);
            column.addListener(SWT.Selection, e -> sortBy(name));
        }
        if (FeatureFlags.isGtk()) {
            // GTK stretches the last column; an empty one keeps the attributes column its width.
            new TableColumn(table, SWT.LEFT);
        }
        showExtensionColumn(window.getComponents().getOptions().getViewSettings().isShowExtensionSeparately());
        // Column layout and widths are stored under separate keys for each side.
        final TableRegistry registry = new TableRegistry(table, new TableSettings(left ? "fileManager.left" : "fileManager.right"));
        sizer = new NameColumnSizer(registry);
        new ColumnWidthSettings(left ? "leftColumns" : "rightColumns", window.getComponents().getAppSettings().getPreferences()).install(registry);
        // Selection changes, focus and double-clicks are reported to the window, which tracks the
        // active side and runs the open action.
        table.addListener(SWT.Selection, e -> window.panelChanged(this));
        table.addListener(SWT.FocusIn, e -> window.setActivePanel(this));
        table.addListener(SWT.DefaultSelection, e -> window.openCurrentEntry());
        table.addListener(SWT.MenuDetect, e -> window.showContextMenu(this));
        table.addListener(SWT.KeyDown, e -> {
            // Backspace goes to the parent root, with the cursor on the folder just left.
            if (e.keyCode == SWT.BS) {
                goToParentEntry();
            }
        });
        // Lists the start root; root is still null here, so no history entry is pushed.
        navigateTo(start);
    }

    @NotNull
    public Composite getControl() {
        return composite;
    }

    @NotNull
    public Text getPathText() {
        return pathText;
    }

    @NotNull
    public Table getTable() {
        return table;
    }

    public boolean isLeft() {
        return left;
    }

    @NotNull
    public FileRoot getRoot() {
        return root;
    }

    @Nullable
    public Directory getDirectory() {
        return root instanceof Directory ? (Directory) root : null;
    }

    @NotNull
    public List<SortKey> getSorting() {
        return sorting;
    }

    public void setSorting(@NotNull List<SortKey> sorting) {
        // An empty list is replaced by the default, so sorting.get(0) always has an element.
        this.sorting = sorting.isEmpty() ? DEFAULT_SORTING : sorting;
        final EntryInfo current = getCurrentEntry();
        // Re-sorts the cached entries and keeps the cursor on the same name.
        fill(entries, current != null ? current.getName() : null);
    }

    /**
     * The entry under the cursor, or null in an empty listing.
     */
    @Nullable
    public EntryInfo getCurrentEntry() {
        final int index = table.getSelectionIndex();
        // The index is -1 when no row is selected, which gives null.
        return index >= 0 && index < table.getItemCount() ? (EntryInfo) table.getItem(index).getData() : null;
    }

    /**
     * The selected entries without ".."; the entry under the cursor when nothing else is
     * selected.
     */
    @NotNull
    public Set<EntryInfo> getSelection() {
        // A LinkedHashSet keeps the table's row order.
        final Set<EntryInfo> result = new LinkedHashSet<>();
        for (TableItem item : table.getSelection()) {
            final EntryInfo entry = (EntryInfo) item.getData();
            if (!entry.isParentEntry()) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Lists the root again, keeping the entry under the cursor.
     */
    public void refresh() {
        final EntryInfo current = getCurrentEntry();
        // Listing again picks up file system changes. The cursor returns to the entry with the
        // same name, or to the first row if that entry is gone.
        load(current != null ? current.getName() : null);
    }

    @Override
    public void finish() {
        refresh();
    }

    @Override
    public void navigateTo(@NotNull Path path) {
        // An existing folder, or any path before the first root is set, opens as a plain
        // directory; any other path is resolved by the current root.
        navigateTo(Files.isDirectory(path) || root == null ? Directory.of(path) : root.resolve(path));
    }

    @Override
    public void navigateTo(@NotNull FileRoot target) {
        // Showing the same path again leaves the history unchanged, and a new location clears
        // forward. Example: going A, B, C leaves back holding B then A; goBack shows B with C in
        // forward; going on to D then drops C.
        if (root != null && !target.getPath().equals(root.getPath())) {
            back.push(root);
            forward.clear();
        }
        // The old root's name is passed as the entry to select, so going up from /a/b to /a puts
        // the cursor on b.
        show(target, root != null ? root.getName() : null);
    }

    public boolean canGoBack() {
        return !back.isEmpty();
    }

    public boolean canGoForward() {
        return !forward.isEmpty();
    }

    /**
     * Back and forward move the current root onto the opposite stack. They pass no name, so the
     * cursor starts on the first row.
     */
    public void goBack() {
        if (!back.isEmpty()) {
            forward.push(root);
            show(back.pop(), null);
        }
    }

    public void goForward() {
        if (!forward.isEmpty()) {
            back.push(root);
            show(forward.pop(), null);
        }
    }

    /**
     * Opens a folder or archive entry in this panel; false for entries that are not containers.
     * Inside an archive only folders are containers.
     */
    public boolean open(@NotNull EntryInfo entry) {
        // In a plain directory every entry is passed to resolve; under any other root only folders
        // are. A null target returns false without navigating.
        final FileRoot target = entry.isDirectory() || root instanceof Directory ? root.resolve(entry) : null;
        if (target == null) {
            return false;
        }
        navigateTo(target);
        return true;
    }

    private void goToParentEntry() {
        // The topmost root has no parent, and Backspace there does nothing.
        final FileRoot parent = root.getParent();
        if (parent != null) {
            navigateTo(parent);
        }
    }

    private void goTo(String text) {
        try {
            // The text is trimmed. A malformed path throws InvalidPathException and, like a path
            // that is not a folder, ends in the message below.
            final Path path = Paths.get(text.trim());
            if (Files.isDirectory(path)) {
                navigateTo(path);
                // On success, focus moves to the table so keys act on the listing at once.
                table.setFocus();
                return;
            }
        } catch (InvalidPathException e) {
            // reported below
        }
        // The message replaces the free-space text until the next successful load.
        spaceLabel.setText("Not found: " + text);
        composite.layout();
    }

    private void show(@NotNull FileRoot target, @Nullable String select) {
        final FileRoot previous = root;
        root = target;
        // A root that cannot be listed is undone: the previous root is restored and listed again,
        // and no sorting, saved path or change event is applied. On the first show there is no
        // previous root, so the target stays and the steps below still run.
        if (!load(select) && previous != null) {
            root = previous;
            load(null);
            return;
        }
        // Sorting stored for this root replaces the current one and re-sorts the cached entries.
        final SortingSettings sortingSettings = window.getSortingSettings();
        if (sortingSettings != null) {
            setSorting(sortingSettings.getSorting(root));
        }
        // Only plain directories are saved as the side's start path.
        if (root instanceof Directory) {
            window.rememberPath(this, root.getPath());
        }
        window.panelChanged(this);
    }

    private boolean load(@Nullable String select) {
        final DiskSpace space;
        try {
            // getSpace supplies the entries and the free-space text. A failure is logged and
            // shown, and false tells show to revert.
            space = root.getSpace(null);
        } catch (FileNotFoundException | RuntimeException e) {
            LOG.error("Failed to list " + root.getPath(), e);
            spaceLabel.setText("Cannot read " + root.getPath());
            composite.layout();
            return false;
        }
        final List<EntryInfo> listed = new ArrayList<>();
        for (Object item : space.getItems()) {
            final EntryInfo entry = (EntryInfo) item;
            // ".." is kept even while hidden entries are filtered out.
            if (entry.isParentEntry() || window.isShowHidden() || !entry.isHidden()) {
                listed.add(entry);
            }
        }
        pathText.setText(root.getPath().toString());
        rootButton.setText(rootLabel());
        spaceLabel.setText(space.getText() != null ? space.getText() : "");
        fill(listed, select);
        composite.layout();
        return true;
    }

    private String rootLabel() {
        // Starts from the path's file system root and picks the deepest mount point that contains
        // the path. Example: for /home/u/docs with mounts / and /home, /home wins. Path.startsWith
        // compares whole elements, so /homework is not under /home.
        Path top = root.getPath().getRoot();
        for (Object each : window.getRoots()) {
            final Path storePath = ((FileStoreInfo) each).getPath();
            if (root.getPath().startsWith(storePath) && (top == null || storePath.getNameCount() >= top.getNameCount())) {
                top = storePath;
            }
        }
        // With neither a root component nor a matching mount, the root's own name is shown.
        return top != null ? top.toString() : root.getName();
    }

    private void fill(List<EntryInfo> listed, @Nullable String select) {
        final ViewSettings view = window.getComponents().getOptions().getViewSettings();
        // Column index offset: 1 while the extension column is shown, otherwise 0.
        final int ext = view.isShowExtensionSeparately() ? 1 : 0;
        if (ext == 0 && EXTENSION.equals(sorting.get(0).getName())) {
            // The column sorted by is gone: sorted as by default.
            sorting = DEFAULT_SORTING;
        }
        // Sorts a copy, so the caller's list keeps its order.
        final List<EntryInfo> sorted = new ArrayList<>(listed);
        sorted.sort(comparator());
        entries = sorted;
        final DateFormat dateFormat = window.getDateFormat();
        // Redraw is held off while the columns change and the rows are rebuilt, and turned back on
        // at the end.
        table.setRedraw(false);
        showExtensionColumn(ext == 1);
        table.removeAll();
        // Stays on the first row when the name to select is null or not found; if several entries
        // share the name, the last one wins.
        int selectIndex = 0;
        for (int i = 0; i < sorted.size(); i++) {
            final EntryInfo entry = sorted.get(i);
            final TableItem item = new TableItem(table, SWT.NONE);
            item.setData(entry);
            final String extension = ext == 1 ? extensionOf(entry) : "";
            // Cuts the extension and its dot: "report.txt" has the extension "txt", and 10 - 3 - 1
            // = 6 characters give "report".
            final String name = extension.isEmpty() ? entry.getName() : entry.getName().substring(0, entry.getName().length() - extension.length() - 1);
            // Brackets go only around real folders, never around "..".
            item.setText(0, entry.isDirectory() && !entry.isParentEntry() && view.isShowDirsInBrackets() ? "[" + name + "]" : name);
            if (ext == 1) {
                item.setText(1, extension);
            }
            // Folders show <DIR>, and a negative size leaves the cell blank. Any other size uses
            // the compact form or grouped digits, so 1234567 becomes "1,234,567" under
            // Locale.ROOT.
            item.setText(1 + ext, entry.isDirectory() ? "<DIR>" : entry.getSize() < 0 ? "" : view.isShowCompactSize()
               ? DirSizeAction.formatSize(entry.getSize()) : formatSize(entry.getSize()));
            // A timestamp of 0 or less leaves the cell blank.
            item.setText(2 + ext, entry.getLastModified() > 0 ? dateFormat.format(new Date(entry.getLastModified())) : "");
            item.setText(3 + ext, entry.getAttributes());
            if (entry.getName().equals(select)) {
                selectIndex = i;
            }
        }
        // An empty listing has no row to select.
        if (!sorted.isEmpty()) {
            table.setSelection(selectIndex);
        }
        table.setRedraw(true);
    }

    /**
     * Shows the extension column after the name column, or drops it, as the view settings say.
     */
    private void showExtensionColumn(boolean show) {
        // Both branches test the title of column 1, so a call that matches the current layout
        // returns early and adds no paint listener.
        if (show && !EXTENSION.equals(table.getColumn(1).getText())) {
            final TableColumn column = new TableColumn(table, SWT.LEFT, 1);
            column.setText(EXTENSION);
            column.setWidth(60);
            column.addListener(SWT.Selection, e -> sortBy(EXTENSION));
        } else if (!show && EXTENSION.equals(table.getColumn(1).getText())) {
            table.getColumn(1).dispose();
        } else {
            return;
        }
        // At the next paint, when the other columns have their widths again, the name column takes
        // the width they leave.
        table.addListener(SWT.Paint, new TablePaintListener(sizer, table));
    }

    /**
     * A file's name after its last dot, "" for folders and for names without one (".profile").
     */
    private static String extensionOf(EntryInfo entry) {
        final int dot = entry.getName().lastIndexOf('.');
        // A dot at index 0 marks a leading-dot name, which has no extension. "archive.tar.gz"
        // gives "gz"; "name." gives "", so that name is shown whole.
        return entry.isDirectory() || dot <= 0 ? "" : entry.getName().substring(dot + 1);
    }

    private static String formatSize(long size) {
        return String.format(Locale.ROOT, "%,d", size);
    }

    private Comparator<EntryInfo> comparator() {
        // Only the first key takes part in the order.
        final SortKey key = sorting.get(0);
        Comparator<EntryInfo> byKey;
        switch (key.getName()) {
            case "Size":
                byKey = Comparator.comparingLong(EntryInfo::getSize);
                break;
            case "Time":
                byKey = Comparator.comparingLong(EntryInfo::getLastModified);
                break;
            case "Attributes":
                byKey = Comparator.comparing(EntryInfo::getAttributes);
                break;
            case EXTENSION:
                byKey = Comparator.comparing(FilePanel::extensionOf, String.CASE_INSENSITIVE_ORDER);
                break;
            default:
                byKey = Comparator.comparing(EntryInfo::getName, String.CASE_INSENSITIVE_ORDER);
                break;
        }
        // Only the chosen key is reversed, so ".." and folders stay on top in either direction.
        if (key.isReversed()) {
            byKey = byKey.reversed();
        }
        // ".." first, then folders, then files.
        return Comparator.comparing((EntryInfo e) -> !e.isParentEntry())
           .thenComparing(e -> !e.isDirectory())
           .thenComparing(byKey)
           .thenComparing(EntryInfo::getName);
    }

    private void sortBy(String name) {
        final SortKey current = sorting.get(0);
        // Clicking the sorted column again flips its direction, and any other column starts
        // ascending. Example: from Name ascending, a click on Name gives Name reversed, a second
        // click gives ascending again, and a click on Size gives Size ascending.
        final List<SortKey> keys = Collections.singletonList(new SortKey(name, current.getName().equals(name) && !current.isReversed()));
        setSorting(keys);
        final SortingSettings sortingSettings = window.getSortingSettings();
        // The choice is stored for this root only when the settings remember sorting
        // automatically.
        if (sortingSettings != null && sortingSettings.isRememberAutomatically()) {
            sortingSettings.setSorting(root, keys);
        }
        // Reports to the window so that its listeners see the new sorting.
        window.panelChanged(this);
    }
}
