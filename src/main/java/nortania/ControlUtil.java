package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the plain controls the dialogs are built from.
 */
public final class ControlUtil {
   /**
    * A composite without layout inside parent; the caller lays it out.
    */
   @NotNull
   public static Composite createComposite(@NotNull final Composite parent) {
      return new Composite(parent, SWT.NONE);
   }

   /**
    * A composite inside parent. A shell without a layout gets a fill layout, so the composite
    * covers its whole client area; any other parent lays the composite out itself.
    */
   @NotNull
   public static Composite wrapInComposite(@NotNull final Composite parent) {
      if (parent instanceof Shell && parent.getLayout() == null) {
         parent.setLayout(new FillLayout());
      }
      return new Composite(parent, SWT.NONE);
   }

   /**
    * A push button that shows the label; the caller reacts to its selection.
    */
   @NotNull
   public static Button createTextButton(@NotNull final String label, @NotNull final Composite parent) {
      final Button button = new Button(parent, SWT.PUSH);
      button.setText(label);
      return button;
   }

   /**
    * A link; label may mark the link text with &lt;a&gt;, a click calls listener.
    */
   @NotNull
   public static Link createLink(@NotNull final String label, @NotNull final Listener listener, @NotNull final Composite parent) {
      final Link link = new Link(parent, SWT.NONE);
      link.setText(label);
      link.addListener(SWT.Selection, listener);
      return link;
   }

   @NotNull
   public static Label createImageLabel(@Nullable final Image image, @NotNull final Composite parent) {
      final Label label = new Label(parent, SWT.NONE);
      label.setImage(image);
      return label;
   }

   /**
    * Settings every text view shares: a tab width of four, small margins, and Ctrl+A (Cmd+A)
    * selects all.
    */
   public static void installDefaults(@NotNull final StyledText text) {
      text.setTabs(4);
      final int margin = 2 * Clipboard.getScaleFactor(text);
      text.setMargins(margin, margin, margin, margin);
      text.setKeyBinding(SWT.MOD1 | 'a', org.eclipse.swt.custom.ST.SELECT_ALL);
   }
}
