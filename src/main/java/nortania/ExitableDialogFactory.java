/*
 * Creates an ExitableDialog for a file, given a merge flag and dialog options.
 */
package nortania;

import java.io.File;

public interface ExitableDialogFactory
{
  ExitableDialog createInstance(File file, boolean forMerge, DialogOptions dialogOptions);
}
