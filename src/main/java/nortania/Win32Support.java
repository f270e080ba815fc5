package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Windows-only display setup: with a dark system theme the native widgets are drawn dark too.
 */
public final class Win32Support
{
	public static void init(@NotNull final Display display)
	{
		if ( Display.isSystemDarkTheme() )
		{
			display.setData( "org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", Boolean.TRUE );
			display.setData( "org.eclipse.swt.internal.win32.useShellTitleColoring", Boolean.TRUE );
		}
	}
}
