/*
 * Shows a content source in a read-only text dialog with find support. On opening, a background
 * task runs a BinaryDetector over the content: a null result reads UTF-8 lines through
 * ViewerLineLimiter, any other result builds a hex dump capped by viewer.binary.maxBytes, and the
 * finished text is set on the UI thread. Closing sets cancelled under the panel's monitor, which
 * the line loop and ViewerCancelFlag read, and then closes the source. configureShell builds the
 * find controller from the text widget and createMenuBar attaches it, so each relies on the step
 * before it.
 */
package nortania;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import com.miratra.common.io.ReaderFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileViewerPanel extends PersistentDialog {

    /**
     * Package-visible because ViewerLineLimiter reads the character cap from it.
     */
    static final OptionKey textLimit =
            new TextMaxCharsOption();
    private static final OptionKey binaryLimit =
            new BinaryMaxBytesOption();

    private final ContentSource source;
    private final String searchText;
    private final boolean ignoreCase;
    private final AppContext context;
    private QStyledText textView;
    private ViewerFindController searchPanel;

    /**
     * Guarded by this panel's monitor: closed writes it, while the background line loop and
     * ViewerCancelFlag read it.
     */
    boolean cancelled;

    public FileViewerPanel(final ContentSource source, @Nullable final String searchText,
                           final boolean ignoreCase, final AppContext context) {
        super(context.getSettings(), "viewer");

        this.source = source;
        this.searchText = searchText;
        this.ignoreCase = ignoreCase;
        this.context = context;

        initialize();

        setTitle(source.getName());
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite parent) {
        textView = new QStyledText(parent, SWT.MULTI |
                SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        textView.setFont(SwtBootstrap.getUiExecutor().getTextFont());

        ControlUtil.installDefaults(textView);

        return textView;
    }

    @Override
    @Nullable
    protected Control createFooter(@NotNull final Shell shell) {
        return null;
    }

    @Override
    protected void configureShell(final Shell shell) {
        // Uses textView, so createContent must have run first; the constructor's search text and
        // case flag seed the find action.
        searchPanel = new ViewerFindController(
                textView,
                this,
                searchText,
                ignoreCase,
                context.getCommandRegistry().getViewerMenuBuilder());
        searchPanel.activate();
    }

    @Override
    protected void createMenuBar(@NotNull final Shell shell) {
        // Needs searchPanel from configureShell; installs its actions into the viewer menu bar for
        // this shell.
        searchPanel.attachTo(context.getCommandRegistry().getViewerMenuBuilder().getMenuBar(), shell);
    }

    @Override
    protected void opened() {
        super.opened();

        // Detection and reading run off the UI thread; only the final setText goes through
        // syncExec.
        context.getProcessEnvironment().runInBackground(() -> {
            try {
                // Each stream is decoded as UTF-8, for detection as well as for line reading.
                final ReaderFactory decode = streamSource -> new InputStreamReader(streamSource.createStream(), StandardCharsets.UTF_8);

                final StringBuilder text = new StringBuilder();

                // A null result from detect takes the line path; any other result takes the hex
                // dump.
                final BinaryDetector detector = new BinaryDetector(100000);
                if (detector.detect(decode, source) == null) {
                    final ViewerLineLimiter limiter = new ViewerLineLimiter(this);
                    // The limiter caps the total characters and the cancel flag lets a closed
                    // dialog stop the read.
                    final List lines = LineReader.readLines(source, decode, null, limiter, new ViewerCancelFlag(this)).getLines();

                    for (final Object line : lines) {
                        // Checked per line, so a closed dialog makes the task return without
                        // touching the widget.
                        synchronized (FileViewerPanel.this) {
                            if (cancelled) {
                                return;
                            }
                        }
                        text.append((String) line);
                    }
                } else {
                    appendHexDump(source, text);
                }

                // The text is passed to SwtBootstrap.syncExec with textView instead of being set
                // from this background thread.
                SwtBootstrap.syncExec(new Runnable() {
                    public void run() {
                        textView.setText(text.toString());
                    }
                }, textView);
            } catch (final IOException e) {
                // A read error is reported in an error dialog tied to this viewer's shell.
                ApplicationImages.showError(
                        "Viewer",
                        "Could not read " + source.getName() + ".",
                        "Details: " + e.getMessage(),
                        false,
                        new DialogOptions(getShell()));
            } catch (final ReadAbortedException e) {
            }
        });
    }

    @Override
    protected void closed() {
        // Set under the monitor before the source is closed, so the background loop stops at its
        // next check.
        synchronized (FileViewerPanel.this) {
            cancelled = true;
        }

        source.close();
        super.closed();
    }

    /**
     * Writes one line per 16 bytes: an offset, the bytes in two-character columns with an extra
     * space after each group of 8, then the printable characters. It stops with "..." once the
     * byte count reaches the binary limit.
     */
    private void appendHexDump(final ContentSource source, final StringBuilder text) throws IOException {
        final int lineSize = 16;

        final long sourceLength = source.length();
        // Offset width is ceil(log10(length)), e.g. 4096 bytes gives ceil(3.61) = 4; an empty
        // source gives 1.
        final int offsetLength = sourceLength > 0 ? (int) Math.ceil(Math.log(sourceLength) / Math.log(10)) : 1;

        // With the default 65536 and full 16-byte lines, the dump ends after 4096 lines.
        final int limit = binaryLimit.getValue();

        long position = 0;
        final byte[] buffer = new byte[lineSize];
        try (final InputStream stream = new BufferedInputStream(source.createStream(), 65536)) {
            while (true) {
                // read is 0 at the end of the stream, which writes no line and breaks below.
                final int read = stream.readNBytes(buffer, 0, buffer.length);
                if (read > 0) {
                    Hex.appendPadded(position, offsetLength, text);
                    text.append("  ");

                    for (int i = 0; i < buffer.length; i++) {
                        if (i < read) {
                            Hex.appendPadded(buffer[i], 2, text);
                        } else {
                            // Blanks stand in for the missing bytes of a short last line, keeping
                            // the character column aligned.
                            text.append("  ");
                        }
                        text.append((i % 8) == 7 ? "  " : " ");
                    }

                    for (int i = 0; i < read; i++) {
                        final int value = buffer[i] & 255;
                        // Bytes 32 to 126 print as themselves; all other bytes print as a middle
                        // dot.
                        text.append(value >= 32 && value < 127 ? (char) value : '·');
                    }

                    text.append('\n');
                    position += read;
                    // Checked only after a whole line, so a limit of 20 stops after the second
                    // line at 32 bytes.
                    if (position >= limit) {
                        text.append("...");
                        return;
                    }
                }

                // Only the end of the stream gives a short read, and it ends the dump.
                if (read < buffer.length) {
                    break;
                }
            }
        }
    }
}
