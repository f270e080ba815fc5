/*
 * Maps action ids to menu labels. The constructor fills a fixed table, setMenuItemName adds or
 * replaces entries, and two lookups differ only for unknown ids: getMenuItemName falls back to the
 * id's text, while findMenuItemName returns null so a caller can tell that no label exists.
 */
package nortania;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The menu labels of the file manager's actions, by id. Ids without a label (external tools
 * added later) show their id.
 */
public final class MenuNames {
    /**
     * Lookups rely on ToolId equality; putting a label under an id already present replaces the
     * older label.
     */
    private final Map<ToolId, String> names = new HashMap<>();

    /**
     * Each entry is keyed by ToolId.of of its string; if a string appeared twice here, the later
     * label would win.
     */
    public MenuNames() {
        put("about", "About NortaNia");
        put("changeDriveLeft", "Change Left Drive...");
        put("changeDriveRight", "Change Right Drive...");
        put("checkForNewVersion", "Check for New Version...");
        put("checkForLatestBuild", "Check for Latest Build...");
        put("checksum", "Checksum...");
        put("close", "Close Window");
        put("compareDirs", "Compare Directories");
        put("compareFiles", "Compare Files");
        put("compareSelected", "Compare Selected");
        put("contactSupport", "Contact Support...");
        put("copyDir", "Copy Directory Path");
        put("copyName", "Copy Name");
        put("copyPath", "Copy Full Path");
        put("copyTo", "Copy...");
        put("editNew", "New File...");
        put("customize", "Customize...");
        put("createDir", "Create Directory...");
        put("delete", "Delete...");
        put("deleteToTrash", "Move to Trash");
        put("dirSize", "Directory Size");
        put("edit", "Edit");
        put("exit", "Exit");
        put("favorite", "Favorites...");
        put("findFiles", "Find Files...");
        put("goto", "Go To...");
        put("gotoNext", "Forward");
        put("gotoParent", "Go to Parent Root");
        put("gotoPrev", "Back");
        put("help", "Help");
        put("licenseAgreement", "License Agreement");
        put("link", "Create Link...");
        put("mergeFiles", "Merge Files");
        put("moveTo", "Move...");
        put("newWindow", "New Window");
        put("open", "Open");
        put("openBrowser", "Open Browser");
        put("pack", "Pack...");
        put("paste", "Paste");
        put("preferences", "Preferences...");
        put("properties", "Properties...");
        put("recentPath", "Recent Paths...");
        put("rename", "Rename...");
        put("refresh", "Refresh");
        put("rememberSorting", "Remember Sorting");
        put("rememberSortingAutomatically", "Remember Sorting Automatically");
        put("rememberSortingManually", "Remember Sorting Manually");
        put("rememberSortingForDir", "Remember Sorting for This Directory");
        put("register", "Register...");
        put("selectAdd", "Select...");
        put("selectInvert", "Invert Selection");
        put("selectRemove", "Deselect...");
        put("select", "Select All");
        put("showHidden", "Show Hidden Files");
        put("syncSelected", "Sync Selected");
        put("unpack", "Unpack...");
        put("viewer", "View");
        put("externalTools", "External Tools...");
    }

    /**
     * The only way the constructor fills the map, converting plain strings into ids.
     */
    private void put(String id, String name) {
        names.put(ToolId.of(id), name);
    }

    /**
     * Also overwrites a built-in label when given its id; MainMenuBuilder.register calls it only
     * after findMenuItemName returned null, so built-in labels are kept there.
     */
    public void setMenuItemName(@NotNull ToolId id, @NotNull String name) {
        names.put(id, name);
    }

    @NotNull
    public String getMenuItemName(@NotNull ToolId id) {
        final String name = names.get(id);
        // Example: an id with no entry whose getId() is "myTool" is shown as "myTool".
        return name != null ? name : id.getId();
    }

    @Nullable
    public String findMenuItemName(@NotNull ToolId id) {
        // Null here means the id has no label at all, not even a fallback.
        return names.get(id);
    }
}
