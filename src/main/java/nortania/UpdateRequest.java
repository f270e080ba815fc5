package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * What the updater needs to know about the running installation.
 */
public interface UpdateRequest {
	int getBuild();

	@NotNull
	String getMajorVersion();
}
