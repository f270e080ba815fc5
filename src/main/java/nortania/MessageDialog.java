/*
 * Base for message dialogs that show a type icon, a wrapped message text, optional details and a
 * button bar filled by the subclass. layoutShell builds the button bar first, so that its
 * preferred width can set the minimum width of the body, then builds the body and places icon,
 * body and bar in a grid of five columns and five rows inside the margins. Details appear below
 * the message, either in a wrapping label or, by default, in a scroll area capped at half the
 * display; a file source set beforehand is passed on to the details text. Each shell is created
 * with the SHEET style bit.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MessageDialog extends Dialog {

   /**
    * Shared logger; MessageType writes to it when no suitable application image is found.
    */
   static final NamedLogger log = LoggerFactory.getLogger("q.messageDialog");

   /**
    * ERROR and WARNING reuse their small icon as the large one; the other types have none, so with
    * large icons enabled they show the application image instead.
    */
   public static final MessageType ERROR = new MessageType("error", Images.error(), Images.error());
   public static final MessageType INFO = new MessageType("info", Images.info(), null);
   public static final MessageType QUESTION = new MessageType("question", Images.question(), null);
   public static final MessageType SUCCESS = new MessageType("success", Images.success(), null);
   public static final MessageType WARNING = new MessageType("warning", Images.warning(), Images.warning());

   private final MessageType type;
   private final String text;
   private final String details;

   /**
    * Optional source for the details text, used only when both this and fileInfo were set through
    * setFileSource.
    */
   private com.miratra.q.io.Q file;
   private FileInfo fileInfo;

   /**
    * When false, details appear in a plain wrapping label instead of a scroll area.
    */
   private boolean scrollable = true;

   /**
    * Maps the five constants back to their names by identity; the constructor calls this, so
    * constructing a dialog with any other MessageType fails with a FileSystemException.
    */
   public static String getTypeName(final MessageType type) {
      if (type == WARNING) {
         return "warning";
      } else if (type == INFO) {
         return "info";
      } else if (type == ERROR) {
         return "error";
      } else if (type == QUESTION) {
         return "question";
      } else if (type == SUCCESS) {
         return "success";
      } else {
         throw new FileSystemException();
      }
   }

   /**
    * An information dialog with a single OK button. With appModal it blocks every window of the
    * application, otherwise only its parent.
    */
   @NotNull
   public static MessageDialog create(@NotNull final String title, @NotNull final String text, @Nullable final String details, final boolean appModal, @NotNull final DialogOptions options) {
      return new ButtonDialog(appModal, INFO, title, text, details, java.util.Collections.singletonList("OK"), 0, options);
   }

   protected MessageDialog(@NotNull final MessageType type, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final DialogOptions options) {
      // SWT.RESIZE is added only when the platform flag allows it.
      this(SWT.BORDER | SWT.CLOSE | SWT.TITLE | (PlatformFlags.resizable ? SWT.RESIZE : 0), type, title, text, details, options);
   }

   protected MessageDialog(final int style, @NotNull final MessageType type, @NotNull final String title, @NotNull final String text, @Nullable final String details, @NotNull final DialogOptions options) {
      // The type's name goes where ContentDialog passes its title, and the visible title is set
      // afterwards through setTitle.
      super(style | SWT.SHEET, getTypeName(type), options);
      this.type = type;
      this.text = text;
      this.details = details;
      setTitle(title);
   }

   @Override
   protected void layoutShell(@NotNull Shell shell) {
      // The collector gathers buttons while both the bar and the body are built, and finish is
      // called only once both exist.
      ButtonCollector collector = ButtonCollector.create();
      Composite container = ControlUtil.wrapInComposite(shell);
      // The bar must exist before the body, because computeMaxWidth measures its preferred width.
      Control buttonBar = createButtonBar(collector, container);
      Control iconControl = type.createIconControl(container);
      DialogMetrics metrics = DialogMetrics.get();
      MetricsSpacing spacing = metrics.spacingFor(container);
      int scale = Clipboard.getScaleFactor(container);
      Control bodyControl = createBodyArea(container, computeMaxWidth(buttonBar, iconControl, scale * metrics.getGap()), collector);
      collector.finish();
      // Both branches build the same grid: margin, icon, indent, fill and margin columns, and rows
      // for the top margin, the body, a gap of one scaled spacing unit, the bar and the bottom
      // margin. They differ only in where the bar goes.
      if (FeatureFlags.usesMacDialogStyle()) {
         final TableGrid table = TableGrid.create(container);
         table.addColumn(spacing.marginLeft);
         table.addColumn();
         table.addIndentColumn();
         table.addFillColumn();
         table.addColumn(spacing.marginRight);

         table.addRow(spacing.marginTop);
         table.addFillRow();
         table.addRow(scale * metrics.getSpacingUnit());
         table.addRow();
         table.addRow(spacing.marginBottom);

         // The icon sits in row 1, column 1, beside the body in column 3.
         table.addControl(iconControl, 1, 1, 1, 1, true, true, false, true);
         table.addControl(bodyControl, 1, 3);
         // In the Mac style the bar stays under the body in column 3; in the other branch it
         // starts at column 1 with a span of 3, so it also runs under the icon.
         table.addControl(buttonBar, 3, 3);
      } else {
         final TableGrid table = TableGrid.create(container);
         table.addColumn(spacing.marginLeft);
         table.addColumn();
         table.addIndentColumn();
         table.addFillColumn();
         table.addColumn(spacing.marginRight);

         table.addRow(spacing.marginTop);
         table.addFillRow();
         table.addRow(scale * metrics.getSpacingUnit());
         table.addRow();
         table.addRow(spacing.marginBottom);

         table.addControl(iconControl, 1, 1, 1, 1, true, true, false, true);
         table.addControl(bodyControl, 1, 3);
         table.addControl(buttonBar, 3, 1, 1, 3);
      }
   }

   @Override
   protected void focusDefaultButton() {
      // The shell's default button, when one is set, takes the focus; otherwise the inherited
      // behaviour applies.
      final Button defaultButton = getShell().getDefaultButton();
      if (defaultButton != null) {
         defaultButton.setFocus();
      } else {
         super.focusDefaultButton();
      }

   }

   /**
    * createTextArea reads these fields while the shell is laid out, so they only take effect if
    * set before that.
    */
   public void setFileSource(@NotNull final com.miratra.q.io.Q file, @NotNull final FileInfo fileInfo) {
      this.file = file;
      this.fileInfo = fileInfo;
   }

   protected final String getText() {
      return text;
   }

   protected final Button addButton(final String text, final int id, final ButtonRole role, final ButtonBar buttonBar, @Nullable final ButtonCollector collector) {
      final Action action = new ButtonAction(this, text, id);
      return addActionButton(action, role, buttonBar, collector);
   }

   protected final Button addActionButton(final Action action, final ButtonRole role, final ButtonBar buttonBar, @Nullable final ButtonCollector collector) {
      final Button button = buttonBar.createButton(action, role);
      // With a null collector the button is only created and registered with the bar.
      if (collector != null) {
         collector.add(button);
      }
      return button;
   }

   /**
    * Subclasses add their buttons to the bar and return the one to register as the default, or
    * null for none; the bar is built either way.
    */
   protected abstract @Nullable Button createButton(@NotNull final ButtonBar buttonBar, @NotNull final ButtonCollector collector);

   protected Control createBodyArea(final Composite parent, final int maxWidth, final ButtonCollector collector) {
      // Without details the message label is the whole body, and maxWidth goes unused.
      if (details == null) {
         return createMessageLabel(parent);
      } else {
         final Composite container = ControlUtil.wrapInComposite(parent);

         // One-element array passed to MessageTextFactory as an out parameter and then used as the
         // minimum width of the fill column; in the plain label path nothing writes it, so it
         // stays 0.
         final int[] detailsWidth = new int[1];
         final Control label = createMessageLabel(container);
         // The details get at least the larger of the width available beside the icon and the
         // message label's width, for example max(300, 420) = 420.
         final int messageWidth = Math.max(maxWidth, LayoutUtil.getSize(label)
            .x);

         final Control textArea = createTextArea(details, detailsWidth, messageWidth, container);

         final TableGrid table = TableGrid.create(container);
         // Rows: the message, a large gap, then the details filling the rest.
         table.addFillColumn(detailsWidth[0]);
         table.addRow();
         table.addLargeGapRow();
         table.addFillRow();
         table.addControl(label, 0, 0);
         table.addControl(textArea, 2, 0);
         return container;
      }
   }

   protected Control createTextArea(final String detailsString, final int[] detailsWidth, final int maxWidth, final Composite container) {
      final Font font = SwtBootstrap.getUiExecutor().getRegularFont();

      // This plain label path ignores maxWidth and the file source.
      if (!scrollable) {
         final Label details = new Label(container, SWT.WRAP);
         details.setFont(font);
         details.setText(detailsString);
         return details;
      }

      // The bounded scroller keeps long details from growing the dialog past half the display.
      final ScrolledComposite detailsScroll = new BoundedScrolledComposite(this, container, SWT.HORIZONTAL | SWT.VERTICAL);
      detailsScroll.setExpandHorizontal(true);
      detailsScroll.setExpandVertical(true);

      final Control details;
      // The file-aware variant is used only when both file and fileInfo are set.
      if (file == null || fileInfo == null) {
         details = MessageTextFactory.create(detailsString, font, maxWidth, detailsWidth, detailsScroll);
      } else {
         details = MessageTextFactory.create(detailsString, font, maxWidth, detailsWidth, detailsScroll, file, fileInfo);
      }
      detailsScroll.setContent(details);
      // The first minimum is the content's natural size; the resize listener below replaces it.
      detailsScroll.setMinSize(details.computeSize(SWT.DEFAULT, SWT.DEFAULT));

      LayoutUtil.configureScrolling(detailsScroll);

      // One scroll step is one line of the font and one page is ten lines, for example 15 and 150
      // pixels for a 15-pixel line; the GC serves only to read the font metrics and is disposed in
      // finally.
      final GC gc = new GC(detailsScroll);
      try {
         gc.setFont(font);
         final int increment = gc.getFontMetrics()
            .getHeight();
         final ScrollBar verticalBar = detailsScroll.getVerticalBar();
         verticalBar.setIncrement(increment);
         verticalBar.setPageIncrement(10 * increment);
      } finally {
         gc.dispose();
      }

      // On each resize the minimum size is recomputed at the current client width, so the
      // content's height matches the width it now has.
      detailsScroll.addListener(SWT.Resize, event -> {
         detailsScroll.setMinSize(details.computeSize(detailsScroll.getClientArea().width, SWT.DEFAULT));
      });
      return detailsScroll;
   }

   protected Control createMessageLabel(final Composite parent) {
      final Font font;
      // The Mac style, or a message that has details, uses the wide font; otherwise the compact
      // one is used.
      if (FeatureFlags.usesMacDialogStyle() || details != null) {
         font = SwtBootstrap.getUiExecutor().getWideFont();
      } else {
         font = SwtBootstrap.getUiExecutor().getCompactFont();
      }

      // The limit is 250 scaled, or 500 scaled for a text over 80 characters without details, and
      // then at least a third of the monitor under the parent's center: at factor 1 on a monitor
      // 1920 wide, max(500, 640) = 640.
      int maxWidth = 250 * Clipboard.getScaleFactor(parent);
      if (details == null && text.length() > 80) {
         maxWidth = 500 * Clipboard.getScaleFactor(parent);
      }

      // This is the window that owns the dialog's shell; without one the monitor rule is skipped.
      final Composite parentShell = parent.getShell()
         .getParent();
      if (parentShell != null) {
         final Rectangle bounds = parentShell.getBounds();
         // at least a third of the width of the monitor showing the parent's center
         final Point center = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
         final int monitorWidth = Clipboard.getMonitorBounds(center, parentShell.getDisplay())
            .width;
         maxWidth = Math.max(maxWidth, monitorWidth / 3);
      }

      return MessageTextFactory.create(text, font, maxWidth, parent);
   }

   private int computeMaxWidth(final Control buttonBar, final Control iconControl, final int gap) {
      // Width left for the body beside the icon: the bar's width minus the icon and the gap, but
      // never under 250 scaled; at factor 1 a bar of 400, an icon of 48 and a gap of 12 give
      // max(250, 340) = 340.
      final int buttonWidth = LayoutUtil.getPreferredSize(buttonBar).x;
      final int iconWidth = LayoutUtil.getPreferredSize(iconControl).x;
      return Math.max(250 * Clipboard.getScaleFactor(buttonBar), buttonWidth - iconWidth - gap);
   }

   private Control createButtonBar(final ButtonCollector collector, final Composite container) {
      final ButtonBar buttonBar = new ButtonBar(container);
      Button defaultButton = createButton(buttonBar, collector);
      if (defaultButton != null) {
         registerDefault(defaultButton);
      }
      return buttonBar.buildBar();
   }

}
