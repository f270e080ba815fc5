/*
 * Searches the tree below the active directory for entries whose names match a pattern. execute
 * asks for the pattern and submits a cancellable task to the TaskQueue. That task walks the tree,
 * collecting matches into a list and showing each folder it visits as progress. The task returns a
 * callback that lists the matches in a TableDialog. Choosing "Go To" passes the chosen path to
 * show, together with the panel captured before the task began.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Searches the current directory tree for entries by name.
 */
public final class FindFilesAction extends BaseAction {
    private static final NamedLogger LOG = LoggerFactory.getLogger("findFiles");

    private final TaskQueue host;

    public FindFilesAction(ActionContext context, TaskQueue host, ProcessEnvironment environment, ActionMap actions, FileManagerCallbacks callbacks) {
        super(context);
        this.host = host;
        init();
    }

    @Override
    protected boolean canExecute(@NotNull ActionContext context) {
        // The search root comes from the current directory, so without one the action stays
        // disabled.
        return super.canExecute(context) && context.getCurrentDirectory() != null;
    }

    /**
     * Asks for a name pattern, collects the matching entries below the current directory in the
     * background and lists them; the chosen one is shown in the active panel.
     */
    @Override
    protected void execute(@NotNull ActionContext context) {
        final Directory directory = context.getCurrentDirectory();
        if (directory == null) {
            return;
        }
        final String title = "Find Files";
        final Path root = directory.getPath();
        final SelectAction.PatternPrompt prompt = new SelectAction.PatternPrompt(title, "Find the entries below '" + root + "' whose name matches:",
                host.getDialogOptions());
        // A non-zero return from the prompt, or no pattern, ends the action before any task is
        // submitted.
        if (prompt.open() != 0 || prompt.pattern == null) {
            return;
        }
        final Patterns patterns = Patterns.parse(prompt.pattern);
        // The panel is taken now, so the chosen result goes to the panel that was active when the
        // search started.
        final FilePanel panel = context.getActivePanel();
        host.submit(title, (options, cancellation) -> {
            cancellation.setCancellable(true);
            final List<Path> found = new ArrayList<>();
            try {
                // Matches pile up over the whole walk. If the walk itself throws an IOException,
                // it is logged, and whatever was found up to then is still listed.
                Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                        // Each folder is shown as progress and then matched through visitFile, so
                        // matching folders are listed too. A cancel request stops the walk with
                        // TERMINATE and keeps the matches found so far.
                        options.setText(dir.toString());
                        return cancellation.isCancelled() ? FileVisitResult.TERMINATE : visitFile(dir, attrs);
                    }

                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                        // The root is skipped so that it is not listed when the pattern matches
                        // the search folder's own name.
                        if (!file.equals(root) && patterns.doesMatch(file.getFileName().toString())) {
                            found.add(file);
                        }
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult visitFileFailed(Path file, IOException e) {
                        // Entries that cannot be read are skipped, so one unreadable folder does
                        // not end the search.
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException e) {
                LOG.error("Failed to search " + root, e);
            }
            return cancelled -> {
                final List<String[]> rows = new ArrayList<>();
                for (Path path : found) {
                    rows.add(new String[] {path.getFileName().toString(), root.relativize(path.getParent()).toString()});
                }
                final TableDialog dialog = new TableDialog(title, found.size() + " entries found for '" + prompt.pattern + "'.",
                        new String[] {"Name", "Folder"}, rows, null, host.getDialogOptions(), "Go To", "Close");
                // The row index also indexes found, because the rows were built from found in the
                // same order.
                if (dialog.open() == 0 && dialog.getSelectionIndex() >= 0) {
                    show(panel, found.get(dialog.getSelectionIndex()));
                }
            };
        });
    }

    /**
     * Opens the entry's folder in the panel and puts the cursor on the entry.
     */
    private static void show(FilePanel panel, Path path) {
        // Navigating first fills the panel's table with the parent's entries. Then each row whose
        // EntryInfo name equals the file name is selected, and the change is reported.
        panel.navigateTo(path.getParent());
        final Table table = panel.getTable();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (((EntryInfo) table.getItem(i).getData()).getName().equals(path.getFileName().toString())) {
                table.setSelection(i);
                SelectAction.selectionChanged(table);
            }
        }
    }
}
