package nortania;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the date format the user chose for file dates.
 */
public interface DateFormatProvider {
    @NotNull
    DateFormat getDateFormat();
}
