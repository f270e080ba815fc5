package nortania;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Gives the buttons of a dialog (or the items of a menu) distinct keyboard mnemonics. Collect
 * them, then finish: a label that already marks its mnemonic with '&amp;' keeps it, every other
 * label gets the first of its letters or digits no earlier label uses.
 */
public final class ButtonCollector {
   private static final ButtonCollector IMMEDIATE = new ButtonCollector(true);

   private final List<Widget> widgets = new ArrayList<>();
   private final boolean immediate;

   private ButtonCollector(final boolean immediate) {
      this.immediate = immediate;
   }

   /**
    * A collector that assigns the mnemonics on finish (or flush).
    */
   @NotNull
   public static ButtonCollector create() {
      return new ButtonCollector(false);
   }

   /**
    * A collector that gives each registered button its mnemonic at once, looking only at the
    * button's own label.
    */
   @NotNull
   public static ButtonCollector getInstance() {
      return IMMEDIATE;
   }

   public void add(@NotNull final Button button) {
      addWidget(button);
   }

   /**
    * Same as {@link #add}.
    */
   public void register(@NotNull final Button button) {
      addWidget(button);
   }

   public void collect(@NotNull final Item item) {
      addWidget(item);
   }

   private void addWidget(final Widget widget) {
      widgets.add(widget);
      if (immediate) {
         finish();
      }
   }

   /**
    * Assigns the mnemonics of everything collected so far and starts over.
    */
   public void finish() {
      final Set<Character> used = new HashSet<>();
      final List<Widget> unmarked = new ArrayList<>();
      for (final Widget widget : widgets) {
         final String label = getText(widget);
         final int marker = findMarker(label);
         if (marker >= 0) {
            used.add(Character.toLowerCase(label.charAt(marker + 1)));
         } else {
            unmarked.add(widget);
         }
      }
      for (final Widget widget : unmarked) {
         final String label = getText(widget);
         final int tab = label.indexOf('\t');
         final int end = tab >= 0 ? tab : label.length();
         for (int index = 0; index < end; index++) {
            final char c = label.charAt(index);
            if (Character.isLetterOrDigit(c) && used.add(Character.toLowerCase(c))) {
               setText(widget, label.substring(0, index) + '&' + label.substring(index));
               break;
            }
         }
      }
      widgets.clear();
   }

   /**
    * Same as {@link #finish}.
    */
   public void flush() {
      finish();
   }

   /**
    * Index of the '&amp;' that marks the mnemonic, -1 without one ("&amp;&amp;" is a plain '&amp;').
    */
   private static int findMarker(final String label) {
      for (int index = 0; index < label.length() - 1; index++) {
         if (label.charAt(index) == '&') {
            if (label.charAt(index + 1) != '&') {
               return index;
            }
            index++;
         }
      }
      return -1;
   }

   private static String getText(final Widget widget) {
      if (widget.isDisposed()) {
         return "";
      }
      return widget instanceof Button ? ((Button) widget).getText() : ((Item) widget).getText();
   }

   private static void setText(final Widget widget, final String text) {
      if (widget instanceof Button) {
         ((Button) widget).setText(text);
      } else {
         ((Item) widget).setText(text);
      }
   }
}
