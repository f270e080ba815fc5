/*
 * Presents a fixed timestamp and a set of permission bits as PosixFileAttributes, so that code
 * taking a file's attributes can be given an archive entry's stored values. The same millisecond
 * time answers the modified, accessed and creation queries. The entry always reports itself as a
 * regular file of size 0 with no file key, owner or group. permissions() expands the stored bits
 * through FilePermissions on each call.
 */
package nortania;

import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Attributes of an archive entry: a modification time and POSIX permission bits (see
 * FilePermissions), so an extracted file gets them back. Owner and group are unknown (null).
 */
final class FixedFileAttributes implements PosixFileAttributes {
	private final FileTime time;
	/**
	 * Raw permission bits; they become a set of PosixFilePermission only when asked for.
	 */
	private final int permissions;

	FixedFileAttributes(long millis, int permissions) {
		time = FileTime.fromMillis(millis);
		this.permissions = permissions;
	}

	@Override
	public FileTime lastModifiedTime() {
		return time;
	}

	@Override
	public FileTime lastAccessTime() {
		return time;
	}

	@Override
	public FileTime creationTime() {
		return time;
	}

	@Override
	public boolean isRegularFile() {
		return true;
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public boolean isSymbolicLink() {
		return false;
	}

	@Override
	public boolean isOther() {
		return false;
	}

	@Override
	public long size() {
		return 0;
	}

	@Override
	@Nullable
	public Object fileKey() {
		return null;
	}

	@Override
	@Nullable
	public UserPrincipal owner() {
		return null;
	}

	@Override
	@Nullable
	public GroupPrincipal group() {
		return null;
	}

	@Override
	public Set<PosixFilePermission> permissions() {
		return FilePermissions.fromBits(permissions);
	}
}
