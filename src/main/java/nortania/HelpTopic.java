package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A page of the help; DEFAULT is the start page.
 */
public enum HelpTopic {
    DEFAULT("index.html");

    private final String page;

    HelpTopic(String page) {
        this.page = page;
    }

    @NotNull
    public String getPage() {
        return page;
    }
}
