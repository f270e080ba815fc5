/*
 * Shows a line diff of two UTF-8 files side by side and, when a merge file is given, builds a
 * merged result into it. The constructor reads both files, computes the deltas once, colours every
 * delta and selects the first; the buttons then move current between deltas or flip takeRight for
 * it. Each delta's source chunk indexes leftLines and its target chunk indexes the right file's
 * lines. save rebuilds the output from leftLines, replacing each source chunk with whichever side
 * takeRight chooses.
 */
package nortania;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file compare window: both files side by side, their differing lines marked, and buttons that
 * move from one difference to the next. With a merge file it is the merge window: each difference is
 * taken from the left file (at first) or from the right one, and Save writes the result into the
 * merge file.
 */
final class CompareWindow {
    private final Shell shell;
    private final StyledText leftText;
    private final StyledText rightText;
    private final Label status;
    private final Color differs;
    private final Color taken;
    private final List<String> leftLines;
    /**
     * Computed once from the two files, so the marks and save refer to the file contents as they
     * were read when the window opened.
     */
    private final List<AbstractDelta<String>> deltas;
    /**
     * One flag per delta, false at first, meaning the merge takes the left side of every
     * difference until Take Right is pressed for it.
     */
    private final boolean[] takeRight;
    @Nullable
    private final Path mergeFile;
    /**
     * Index of the selected delta. It stays 0 when there are no deltas, and showStatus checks for
     * that case before reading takeRight.
     */
    private int current;

    private CompareWindow(@NotNull Display display, @NotNull Path left, @NotNull Path right, @Nullable Path mergeFile) throws IOException {
        this.mergeFile = mergeFile;
        leftLines = readLines(left);
        final List<String> rightLines = readLines(right);
        deltas = DiffUtils.diff(leftLines, rightLines).getDeltas();
        takeRight = new boolean[deltas.size()];
        differs = new Color(display, 255, 210, 210);
        taken = new Color(display, 200, 240, 200);

        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(mergeFile == null ? "File Compare" : "File Merge: " + mergeFile);
        shell.setImages(ApplicationImages.getAll());
        shell.setLayout(new GridLayout(2, true));
        new Label(shell, SWT.NONE).setText(left.toString());
        new Label(shell, SWT.NONE).setText(right.toString());
        leftText = createText(leftLines);
        rightText = createText(rightLines);
        // Every delta is coloured up front, so in a merge the initial marking already shows the
        // left side as taken.
        for (int i = 0; i < deltas.size(); i++) {
            mark(i);
        }

        final Composite bar = new Composite(shell, SWT.NONE);
        bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        bar.setLayout(new RowLayout());
        addButton(bar, "Previous Difference", () -> select(current - 1));
        addButton(bar, "Next Difference", () -> select(current + 1));
        if (mergeFile != null) {
            addButton(bar, "Take Left", () -> take(false));
            addButton(bar, "Take Right", () -> take(true));
            addButton(bar, "Save", this::save);
        }
        status = new Label(bar, SWT.NONE);
        shell.setSize(1000, 700);
        // With no deltas, select changes nothing but still sets the status to "No differences".
        select(0);
    }

    /**
     * Opens the window; a file that cannot be read is reported instead.
     */
    static void open(@NotNull Display display, @NotNull Path left, @NotNull Path right, @Nullable Path mergeFile,
            @NotNull DialogOptions dialogOptions) {
        try {
            new CompareWindow(display, left, right, mergeFile).shell.open();
        } catch (IOException e) {
            ApplicationImages.showError(mergeFile == null ? "File Compare" : "File Merge", "Cannot read the files.", e.toString(), false,
                dialogOptions);
        }
    }

    @NotNull
    private static List<String> readLines(@NotNull Path path) throws IOException {
        // String.lines splits on \n, \r or \r\n and drops the terminators, so line numbers match
        // the diff chunks whatever line endings the file uses.
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
    }

    @NotNull
    private StyledText createText(@NotNull List<String> lines) {
        final StyledText text = new StyledText(shell, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setText(String.join("\n", lines));
        return text;
    }

    private void addButton(@NotNull Composite bar, @NotNull String label, @NotNull Runnable action) {
        final Button button = new Button(bar, SWT.PUSH);
        button.setText(label);
        button.addListener(SWT.Selection, e -> action.run());
    }

    /**
     * Marks the lines of difference index on both sides; in a merge the side taken is marked as such.
     */
    private void mark(int index) {
        final boolean merging = mergeFile != null;
        // In a merge the taken side is green and the other side pink; in a plain compare both
        // sides stay pink.
        mark(leftText, deltas.get(index).getSource(), merging && !takeRight[index] ? taken : differs);
        mark(rightText, deltas.get(index).getTarget(), merging && takeRight[index] ? taken : differs);
    }

    private static void mark(@NotNull StyledText text, @NotNull Chunk<String> chunk, @NotNull Color color) {
        // An empty chunk, as on the unchanged side of a pure insertion or deletion, has no lines
        // to colour.
        if (chunk.size() > 0) {
            text.setLineBackground(chunk.getPosition(), chunk.size(), color);
        }
    }

    private void select(int index) {
        // Indices outside the delta list are ignored, so Previous on the first difference or Next
        // on the last leaves the selection where it is.
        if (index >= 0 && index < deltas.size()) {
            current = index;
            show(leftText, deltas.get(index).getSource());
            show(rightText, deltas.get(index).getTarget());
        }
        showStatus(null);
    }

    private static void show(@NotNull StyledText text, @NotNull Chunk<String> chunk) {
        // Scrolls so that up to three lines of context show above the difference. The caret goes
        // to the first line of the chunk, clamped to the last line when the chunk starts at the
        // end of the text.
        text.setTopIndex(Math.max(0, chunk.getPosition() - 3));
        text.setCaretOffset(text.getOffsetAtLine(Math.min(chunk.getPosition(), text.getLineCount() - 1)));
    }

    private void showStatus(@Nullable String message) {
        String text = deltas.isEmpty() ? "No differences" : "Difference " + (current + 1) + " of " + deltas.size();
        if (mergeFile != null && !deltas.isEmpty()) {
            text += ", taken from the " + (takeRight[current] ? "right" : "left");
        }
        status.setText(message != null ? text + ". " + message : text);
        status.getParent().layout();
    }

    private void take(boolean right) {
        if (!deltas.isEmpty()) {
            takeRight[current] = right;
            mark(current);
            showStatus(null);
        }
    }

    private void save() {
        // Copies the left lines between deltas and, for each delta, either its source lines or its
        // target lines. For left a,b,c and right a,x,c there is one delta at position 1 with size
        // 1. The loop adds a, then b or x, and sets line to 2; the tail then adds c.
        final List<String> merged = new ArrayList<>();
        int line = 0;
        for (int i = 0; i < deltas.size(); i++) {
            final Chunk<String> source = deltas.get(i).getSource();
            merged.addAll(leftLines.subList(line, source.getPosition()));
            merged.addAll(takeRight[i] ? deltas.get(i).getTarget().getLines() : source.getLines());
            line = source.getPosition() + source.size();
        }
        merged.addAll(leftLines.subList(line, leftLines.size()));
        try {
            // Files.write puts the platform line separator after every line, including the last.
            Files.write(mergeFile, merged, StandardCharsets.UTF_8);
            showStatus("Saved to " + mergeFile + ".");
        } catch (IOException e) {
            ApplicationImages.showError("File Merge", "Cannot write " + mergeFile, e.toString(), false, new DialogOptions(shell));
        }
    }
}
