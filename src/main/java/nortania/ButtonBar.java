/*
 * Collects a dialog's buttons and other controls in one lazily created composite, sorting each
 * into a list by its role, and then arranges them in a single table row through a ButtonLayout
 * subclass that sets the order. Callers create all controls first and then call buildBar or
 * buildReversedBar once; layoutButtons checks that the composite exists, so at least one control
 * must have been created before that. The layout classes read the package-visible role lists and
 * the single custom control directly. Whether confirmation buttons sit right beside the cancel
 * button comes from a setting, read together with the platform's dismissal alignment and then
 * cached statically.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class ButtonBar {

   /**
    * isRightAligned reads this setting, passing the platform's dismissal alignment to its get
    * call; the result picks which of the two role orders the layouts use.
    */
   private static final SettingDefinition BUTTONS_RIGHT_ALIGNED = new @SettingAnnotation(key = "dialog.buttonsRightAligned", def = false, desc = "Configures whether the confirmation buttons in a dialog should be right beside the aborting button.") ButtonsRightAlignedOption();
   private final Composite parent;
   /**
    * Created on first use by getButtonComposite; every button and control of the bar is made as a
    * child of it.
    */
   Composite buttonComposite;
   /**
    * Each role list stays null until a control with that role is registered, and the layouts skip
    * null lists.
    */
   List otherButtons;
   List affirmationButtons;
   List dangerousButtons;
   List cancelButtons;
   /**
    * At most one custom control, set by addControl; LeftToRightButtonLayout places it in the
    * stretching column between button groups.
    */
   Control lastControl;

   /**
    * True when the platform puts dismissing buttons such as Cancel on the right.
    */
   public static boolean isDismissalRightAligned(final Display display) {
      return display.getDismissalAlignment() == SWT.RIGHT;
   }

   public ButtonBar(@NotNull final Composite parent) {
      this.parent = parent;
   }

   @NotNull
   private Composite getButtonComposite() {
      return buttonComposite == null ? (buttonComposite = ControlUtil.wrapInComposite(parent)) : buttonComposite;
   }

   @NotNull
   public Button createButton(@NotNull final Action action, @NotNull final ButtonRole role) {
      final Button button = ButtonCreator.create(action, getButtonComposite());
      registerButton(button, role);
      return button;
   }

   @NotNull
   public Button createButtonFromFactory(@NotNull final ControlFactory factory, @NotNull final ButtonRole role) {
      final Button button = (Button) factory.createComponent(getButtonComposite());
      registerButton(button, role);
      return button;
   }

   @NotNull
   public Button createTextButton(@NotNull final String label) {
      // Text buttons and links are registered with role OTHER, which LeftToRightButtonLayout
      // places first in both of its orders.
      return (Button) createControl(composite -> ControlUtil.createTextButton(label, composite));
   }

   @NotNull
   public Link createLink(@NotNull final String label, @NotNull final Listener listener) {
      return (Link) createControl(composite -> ControlUtil.createLink(label, listener, composite));
   }

   @NotNull
   private Control createControl(@NotNull final ControlFactory factory) {
      final Control control = factory.createComponent(getButtonComposite());
      registerControl(control, ButtonRole.OTHER);
      return control;
   }

   @NotNull
   public Control addControl(@NotNull final ControlFactory factory) {
      // A second call fails this check. The control joins no role list, so it is left out of the
      // tab list that the layout sets.
      Preconditions.check(lastControl == null);
      return lastControl = factory.createComponent(getButtonComposite());
   }

   @NotNull
   public Control buildBar() {
      return layoutButtons(new LeftToRightButtonLayout(this));
   }

   @NotNull
   public Control buildReversedBar() {
      // The reversed layout never places dangerous buttons, so none may have been registered.
      Preconditions.check(dangerousButtons == null);
      return layoutButtons(new RightToLeftButtonLayout(this));
   }

   private void registerButton(@NotNull final Button button, @NotNull final ButtonRole role) {
      // Buttons built from an action or a factory must be direct children of the bar's composite.
      Preconditions.check(button.getParent() == getButtonComposite());
      registerControl(button, role);
   }

   private void registerControl(@NotNull final Control control, @NotNull final ButtonRole role) {
      getButtonList(role).add(control);
   }

   @NotNull
   private List getButtonList(final ButtonRole role) {
      // AFFIRMATION, AFFIRMATION_DANGEROUS and CANCEL each get their own list; OTHER and any other
      // value go to otherButtons.
      if (role == ButtonRole.AFFIRMATION) {
         affirmationButtons = ensureList(affirmationButtons);
         return affirmationButtons;
      } else if (role == ButtonRole.AFFIRMATION_DANGEROUS) {
         dangerousButtons = ensureList(dangerousButtons);
         return dangerousButtons;
      } else if (role == ButtonRole.CANCEL) {
         cancelButtons = ensureList(cancelButtons);
         return cancelButtons;
      } else {
         otherButtons = ensureList(otherButtons);
         return otherButtons;
      }
   }

   @NotNull
   private List ensureList(final List current) {
      return current == null ? new ArrayList(2) : current;
   }

   @NotNull
   private Control layoutButtons(final ButtonLayout buttonLayout) {
      // The composite itself is returned as the whole bar once the layout has filled its single
      // row with columns.
      final Composite composite = Preconditions.check(buttonComposite);
      final TableGrid table = TableGrid.create(composite);
      table.addRow();
      // applyTabOrder must follow layout, because it closes a group break still pending after the
      // last control and sets the tab list from the buttons that layout visited.
      buttonLayout.layout(table);
      buttonLayout.applyTabOrder(table);
      return composite;
   }

   /**
    * Static, so the first call decides for every bar in the process, even if the setting changes
    * later.
    */
   private static Boolean rightAlignedCache;

   final boolean isRightAligned() {
      if (rightAlignedCache == null) {
         final boolean dismissalRightAligned = isDismissalRightAligned(parent.getDisplay());
         rightAlignedCache = BUTTONS_RIGHT_ALIGNED.get(dismissalRightAligned);
      }
      return rightAlignedCache;
   }
}
