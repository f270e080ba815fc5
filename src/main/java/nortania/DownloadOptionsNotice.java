/*
 * Builds an update notification that shows an optional header and body, then up to three kinds of
 * links: run a download, open a web page, or snooze and dismiss. fillDialog writes each link with
 * an action id, and handleAction maps a clicked id back to the download runnable, the browser, or
 * Notification's own handling. The same autoCloseSeconds value turns on the snooze and dismiss
 * links and sets the delay that autoClose passes to scheduleClose.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class DownloadOptionsNotice extends Notification
{
	final UpdateManager updater;
	final String header;
	final String body;
	final String url;
	final Runnable downloadAction;
	final Integer autoCloseSeconds;

	/**
	 * Action ids are built once per instance, so the ids written into the dialog are the same
	 * strings that handleAction compares against.
	 */
	private final String downloadNowAction = createActionId( "download-now" );
	private final String openBrowserAction = createActionId( "open-brower" );

	DownloadOptionsNotice( UpdateManager updater, String id, String group, String message, NotificationKind kind, NotificationCallback messageCallback, boolean isClosable, NotificationQueue queueHandler, String header, String body, String url, Runnable downloadAction, Integer autoCloseSeconds ) {
		super( id, group, message, kind, messageCallback, isClosable, queueHandler );

		this.updater = updater;
		this.header = header;
		this.body = body;
		this.url = url;
		this.downloadAction = downloadAction;
		this.autoCloseSeconds = autoCloseSeconds;
	}

	@Override
	public void fillDialog( @NotNull MessageBuilder dialog ) {
		if ( dialog == null )
			throwNullArgument( 0 );
		if ( header != null )
			MarkupRenderer.render( header, dialog );

		if ( body != null ) {
			if ( header != null )
				dialog.appendLineBreaks( 2 );
			dialog.appendText( body );
		}

		// hadAny records whether a link has already been written, so a separator only goes between
		// links. Example: with no downloadAction but a url and autoCloseSeconds set, the row reads
		// Open Browser, separator, snooze, separator, dismiss.
		boolean hadAny = false;
		if ( url != null || downloadAction != null || autoCloseSeconds != null ) {
			dialog.appendLineBreaks( 2 );
		}

		if ( downloadAction != null ) {
			dialog.appendLink( "Download Now", downloadNowAction );
			hadAny = true;
		}

		if ( url != null ) {
			if ( hadAny ) {
				appendSeparator( dialog );
			}
			dialog.appendLink( "Open Browser", openBrowserAction );
			hadAny = true;
		}

		if ( autoCloseSeconds != null ) {
			if ( hadAny ) {
				appendSeparator( dialog );
			}
			appendSnoozeLink( dialog );
			appendSeparator( dialog );
			appendDismissLink( dialog );
		}
	}

	@Override
	public void handleAction( @NotNull String actionId ) {
		if ( actionId == null )
			throwNullArgument( 1 );
		if ( downloadAction != null && actionId.equals( downloadNowAction ) ) {
			downloadAction.run();
			onDisplayed();
		}
		else if ( url != null && actionId.equals( openBrowserAction ) ) {
			BrowserLauncher.open( url );
		}
		else if ( actionId.contains( "://" ) ) {
			// Any other id that contains a scheme separator, such as a link inside the rendered
			// header markup, is opened as a URL.
			BrowserLauncher.open( actionId );
		}
		else {
			super.handleAction( actionId );
		}
	}

	@Override
	protected void autoClose() {
		// Uses 7 seconds when no auto-close time was given.
		scheduleClose( autoCloseSeconds != null
				? autoCloseSeconds
				: 7 );
	}

	// @formatter:off
	private static void throwNullArgument( int i ) {
		throw new IllegalArgumentException( String.format( "Argument %s for @NotNull parameter must not be null", "0" ) );
	}
	// @formatter:on
}
