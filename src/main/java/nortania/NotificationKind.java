package nortania;

import org.eclipse.swt.SWT;

/**
 * How serious a notice is; it picks the notice's icon and whether it closes by itself.
 */
public enum NotificationKind
{
	INFO(SWT.ICON_INFORMATION),
	ERROR(SWT.ICON_ERROR);

	private final int systemIcon;

	NotificationKind(int systemIcon) {
		this.systemIcon = systemIcon;
	}

	/**
	 * The SWT system image id of the icon, for Display.getSystemImage.
	 */
	public int getSystemIcon() {
		return systemIcon;
	}
}
