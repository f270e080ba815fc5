/*
 * Type of a message dialog that carries a small icon and an optional large one, and builds the
 * icon control shown beside the message. The small icon is used unless the large-icon environment
 * flag is on, which it is by default in the Mac dialog style. With large icons on, a type without
 * its own large icon shows the application image that is 64 wide, or its small icon along with a
 * logged warning when there is none. A type with a large icon shows it with the application image
 * that is 32 wide drawn on top of it at offset 32,32, or shows the large icon alone when no such
 * image exists.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageType extends NamedEnum {
   private final Image icon;
   private final Image largeIcon;

   MessageType(final String name, @NotNull final Image icon, @Nullable final Image largeIcon) {
      super(name);
      this.icon = icon;
      this.largeIcon = largeIcon;
   }

   public Control createIconControl(final Composite parent) {
      final boolean largeIconEnabled = Environment.getBoolean("ui.messageDialogs.largeIcon", FeatureFlags.usesMacDialogStyle());
      if (!largeIconEnabled) {
         final Label iconLabel = new Label(parent, SWT.NONE);
         iconLabel.setImage(icon);
         return iconLabel;
      } else if (largeIcon == null) {
         final Image appImage = findImage(64);
         if (appImage == null) {
            MessageDialog.log.warn("No application image found for size 64!");
            final Label iconLabel = new Label(parent, SWT.NONE);
            iconLabel.setImage(icon);
            return iconLabel;
         } else {
            final Label iconLabel = new Label(parent, SWT.NONE);
            iconLabel.setImage(appImage);
            return iconLabel;
         }
      } else {
         final Image appImage = findImage(32);
         if (appImage == null) {
            final Label iconLabel = new Label(parent, SWT.NONE);
            iconLabel.setImage(largeIcon);
            return iconLabel;
         } else {
            final Rectangle bounds = largeIcon.getBounds();
            // A label holds only one image, so a composite sized to the large icon's bounds
            // reserves the space and its paint listener draws both images.
            final Composite iconComposite = new FixedSizeComposite(this, parent, SWT.NONE, bounds);
            iconComposite.addListener(SWT.Paint, event -> {
               event.gc.drawImage(largeIcon, 0, 0);
               // Drawn second, so the application image lies over the large icon.
               event.gc.drawImage(appImage, 32, 32);
            });
            return iconComposite;
         }
      }
   }

   @Nullable
   private Image findImage(final int iconWidth) {
      for (final Image image : ApplicationImages.getAll()) {
         if (image.getBounds().width == iconWidth) {
            return image;
         }
      }
      return null;
   }
}
