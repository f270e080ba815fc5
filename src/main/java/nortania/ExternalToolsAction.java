package nortania;

/**
 * The external tools command: works with the actions and tools that source lists, under their
 * menu labels.
 */
public final class ExternalToolsAction extends UiAction {
    public static final ToolId ID = ToolId.of("externalTools");

    private final ActionSource source;
    private final FileOptions options;
    private final DialogOptions dialogOptions;

    public ExternalToolsAction(ActionSource source, FileOptions options, DialogOptions dialogOptions) {
        this.source = source;
        this.options = options;
        this.dialogOptions = dialogOptions;
    }

    @Override
    protected void execute() {
        throw new UnsupportedOperationException("not yet");
    }
}
