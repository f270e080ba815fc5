/*
 * Base for an attribute editor: it builds its controls, then supplies the applier that writes the
 * edited values.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;

abstract class AttributeReader {
	public abstract void buildControl(ButtonCollector buttons, Composite parent);

	public abstract AttributeApplier getApplier();
}
