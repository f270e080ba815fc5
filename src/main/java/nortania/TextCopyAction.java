package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Copy action for a StyledText; it is enabled only while some text is selected.
 */
public class TextCopyAction extends Action {
    private final StyledText text;
    
    public TextCopyAction(final StyledText pointSystemStyledText) {
        super("Copy");
        this.text = pointSystemStyledText;
        init();
    }

    @Override
    protected boolean isEnabled() {
        final Point pointSystem = this.text.getSelection();
        // The selection is a start/end pair, so equal ends mean nothing is selected.
        return pointSystem.x != pointSystem.y;
    }

    @Override
    protected void run() {
        final String s = this.text.getSelectionText();
        // Skips empty selections so the clipboard is never overwritten with an empty string.
        if (s.length() == 0) {
            return;
        }
        Clipboard.copyText(s, this.text.getDisplay());
    }
}
