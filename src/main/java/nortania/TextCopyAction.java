/*
 * A Copy action for a StyledText that is enabled only while the selection spans characters and
 * puts the selected text on the clipboard.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public class TextCopyAction extends Action {
    private final StyledText text;
    
    public TextCopyAction(final StyledText text) {
        super("Copy");
        this.text = text;
        // Runs after the field is set, so anything init calls sees the text.
        init();
    }

    @Override
    protected boolean isEnabled() {
        final Point selection = this.text.getSelection();
        return selection.x != selection.y;
    }

    @Override
    protected void run() {
        final String selectedText = this.text.getSelectionText();
        if (selectedText.length() == 0) {
            return;
        }
        Clipboard.copyText(selectedText, this.text.getDisplay());
    }
}
