package nortania;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The part of the application callbacks that file-operation dialogs read: the date format the user
 * chose, used for the timestamps in overwrite questions.
 */
public interface Settings {
    @NotNull
    DateFormat getDateFormat();
}
