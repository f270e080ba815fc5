/*
 * Wires the viewer's close, find and find-next commands into the command set and keymap taken from
 * ViewerMenuBuilder. The constructor registers the dialog's close action and one FindInTextAction
 * over the text widget, seeded with the caller's search text. attachTo then installs these actions
 * into a menu bar for a shell. The ids here are the ones ViewerMenuBuilder uses for its menu
 * items.
 */
package nortania;

import org.eclipse.swt.custom.QStyledText;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

public final class ViewerFindController extends SearchSupport {
    /**
     * CLOSE_ACTION equals StandardCommands.CLOSE and is bound to the dialog's close action.
     */
    public static final ToolId CLOSE_ACTION = StandardCommands.CLOSE;
    /**
     * ViewerMenuBuilder's Find and Find Next items use these ids, so renaming one detaches its
     * menu item.
     */
    public static final ToolId SEARCH_ACTION = ToolId.named("search");
    public static final ToolId SEARCH_NEXT_ACTION = ToolId.named("searchNext");

    /**
     * One shared instance serves every controller.
     */
    private static final SearchOptions DEFAULT_OPTIONS = new SearchOptions();

    public ViewerFindController(
            final QStyledText textView, final FileViewerPanel viewerPanel, final @Nullable String searchText,
            final boolean ignoreCase, final ViewerMenuBuilder menus) {
        super(menus.getCommands(), DEFAULT_OPTIONS, menus.getKeymap());

        register(CLOSE_ACTION, viewerPanel.getCloseAction());

        // Search and search-next share one FindInTextAction, so both use the same search text and
        // case setting.
        final FindInTextAction find = new FindInTextAction(
                searchText,
                !ignoreCase,
                textView,
                new DialogOptions(viewerPanel.getShell()));
        // The find-next action is derived from the same find instance through
        // createFindNextAction.
        register(SEARCH_ACTION, find);
        register(SEARCH_NEXT_ACTION, find.createFindNextAction());
    }

    public void attachTo(final MenuBarModel menuBar, final Shell shell) {
        // Installs the actions registered in the constructor into the menu bar for this shell.
        menuBar.install(getActions(), null, shell);
    }
}
