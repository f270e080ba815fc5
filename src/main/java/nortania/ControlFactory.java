package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Creates one control inside the given parent.
 */
@FunctionalInterface
public interface ControlFactory {
   @NotNull
   Control createComponent(@NotNull Composite parent);
}
