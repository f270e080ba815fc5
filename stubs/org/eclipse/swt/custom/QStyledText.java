/*
 * Small working replacement of the maker's StyledText subclass, written from its callers
 * (FileViewerPanel, ViewerFindController): a plain SWT StyledText under the maker's name.
 */
package org.eclipse.swt.custom;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * The styled text widget the viewer shows its content in.
 */
public class QStyledText extends StyledText {

    public QStyledText(@NotNull final Composite parent, final int style) {
        super(parent, style);
    }
}
