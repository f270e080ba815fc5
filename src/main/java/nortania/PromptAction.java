package nortania;

/**
 * The on-OK callback of a path or name prompt (see AbstractAction).
 */
public abstract class PromptAction extends AbstractAction {
    protected PromptAction() {
        super();
    }
}
