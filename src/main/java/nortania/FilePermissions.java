/*
 * Converts POSIX permission sets to and from a nine-bit integer and pulls permissions out of file
 * attribute objects. Bit i stands for permissionOrder[i], so bit 0 is others-execute and bit 8 is
 * owner-read, matching the usual octal mode layout. getPermissions returns null whenever it cannot
 * reach permissions in the attributes.
 */
package nortania;

import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class FilePermissions {
	/**
	 * The array index is the bit position, so reordering this array changes every stored bit
	 * value.
	 */
	private static final PosixFilePermission[] permissionOrder = {
		PosixFilePermission.OTHERS_EXECUTE,
		PosixFilePermission.OTHERS_WRITE,
		PosixFilePermission.OTHERS_READ,
		PosixFilePermission.GROUP_EXECUTE,
		PosixFilePermission.GROUP_WRITE,
		PosixFilePermission.GROUP_READ,
		PosixFilePermission.OWNER_EXECUTE,
		PosixFilePermission.OWNER_WRITE,
		PosixFilePermission.OWNER_READ,
	};

	@SuppressWarnings("JavaReflectionInvocation")
	public static @Nullable Set getPermissions(BasicFileAttributes attrs) {
		// PosixFileAttributes.permissions() is wrapped by sun.nio.fs.UnixFileAttributes.unwrap()
		try {
			if (attrs instanceof PosixFileAttributes) {
				return ((PosixFileAttributes) attrs).permissions();
			}

			// Can be "sun.nio.fs.UnixFileAttributes$UnixAsBasicFileAttributes"
			Class<?> attrClass = attrs.getClass();
			// Only this one JDK class is unwrapped by reflection; any other attribute type that is
			// not POSIX yields null.
			if (!attrClass.getName().equals("sun.nio.fs.UnixFileAttributes$UnixAsBasicFileAttributes")) {
				return null;
			}
			Method unwrapMethod = attrClass.getDeclaredMethod("unwrap");
			// setAccessible can throw InaccessibleObjectException when the module is not opened;
			// the catch turns that into null.
			unwrapMethod.setAccessible(true);
			Object unwrapped = unwrapMethod.invoke(attrs);
			if (!(unwrapped instanceof PosixFileAttributes)) {
				return null;
			}

			return ((PosixFileAttributes) unwrapped).permissions();
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InaccessibleObjectException e) {
			return null;
		}
	}

	/**
	 * A null date gives no attributes at all, not attributes with a default time.
	 */
	public static @Nullable BasicFileAttributes toAttributes(Date date, int permissions) {
		if (date == null) {
			return null;
		}
		return new FixedFileAttributes(
			date.getTime(),
			permissions
		);
	}

	/**
	 * Example: OWNER_READ and OWNER_WRITE give 1<<8 | 1<<7 = 384, octal 600.
	 */
	public static int toBits(Set<PosixFilePermission> permissions) {
		int bits = 0;
		for (PosixFilePermission permission : permissions) {
			bits |= 1 << indexOf(permission);
		}
		return bits;
	}

	/**
	 * Bits above bit 8 are ignored; 493, octal 755, yields rwx for the owner and r-x for group and
	 * others.
	 */
	public static Set<PosixFilePermission> fromBits(int permissions) {
		Set<PosixFilePermission> set = new HashSet<>();
		for (int i = 0; i < permissionOrder.length; i++) {
			if ((permissions & (1 << i)) != 0) {
				set.add(permissionOrder[i]);
			}
		}
		return set;
	}

	/**
	 * Linear search over the nine entries, which cover all nine PosixFilePermission constants.
	 */
	private static int indexOf(PosixFilePermission permission) {
		for (int i = 0; i < permissionOrder.length; i++) {
			if (permission == permissionOrder[i]) {
				return i;
			}
		}
		throw new FileSystemException("unsupported permisson " + permission);
	}
}
