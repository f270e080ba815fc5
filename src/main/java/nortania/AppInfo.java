package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version and build of the running program, read from the bundled /nortania/build.properties.
 * It is the product a licence is issued for and the installation the updater works on.
 */
public final class AppInfo implements LicenseHolder, UpdateRequest {
	private static final AppInfo INSTANCE = new AppInfo(load());

	private final String version;
	private final String majorVersion;
	private final int build;
	private final boolean developmentBuild;
	@Nullable
	private final LocalDate buildDate;
	private final int expirationDays;
	@Nullable
	private volatile LicenseInfo licenseInfo;

	AppInfo(@NotNull Properties properties) {
		version = properties.getProperty("version", "0.0.0");
		majorVersion = properties.getProperty("majorVersion", version);
		build = parseInt(properties.getProperty("build"), 0);
		developmentBuild = Boolean.parseBoolean(properties.getProperty("development", "false"));
		buildDate = parseDate(properties.getProperty("buildDate"));
		expirationDays = parseInt(properties.getProperty("expirationDays"), 0);
	}

	@NotNull
	public static AppInfo getInstance() {
		return INSTANCE;
	}

	@NotNull
	@Override
	public String getProductName() {
		return "NortaNia";
	}

	@NotNull
	public String getVersion() {
		return version;
	}

	@NotNull
	@Override
	public String getMajorVersion() {
		return majorVersion;
	}

	@Override
	public int getBuild() {
		return build;
	}

	/**
	 * For example "3.6.0 (build 3600)".
	 */
	@NotNull
	public String getVersionLabel() {
		return version + " (build " + build + ")" + (developmentBuild ? " development build" : "");
	}

	/**
	 * The name of the settings directory of this version: one per major version.
	 */
	@NotNull
	public String getSettingsDirName() {
		return majorVersion;
	}

	public boolean isDevelopmentBuild() {
		return developmentBuild;
	}

	/**
	 * How many days after its build date this build may be started; 0 for a build that never
	 * expires.
	 */
	public int getExpirationDays() {
		return buildDate != null ? expirationDays : 0;
	}

	/**
	 * True for an expiring build started after its last day.
	 */
	public boolean isStartBlocked() {
		return isExpired(LocalDate.now());
	}

	boolean isExpired(@NotNull LocalDate today) {
		final int days = getExpirationDays();
		return days > 0 && today.isAfter(buildDate.plusDays(days));
	}

	@Nullable
	@Override
	public LicenseInfo getLicenseInfo() {
		return licenseInfo;
	}

	@Override
	public void setLicenseInfo(@Nullable LicenseInfo licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	@NotNull
	private static Properties load() {
		final Properties properties = new Properties();
		try (InputStream stream = AppInfo.class.getResourceAsStream("/nortania/build.properties")) {
			if (stream != null) {
				properties.load(stream);
			}
		}
		catch (IOException e) {
			LoggerFactory.getLogger("nortania.system").error("Could not read the build properties", e);
		}
		return properties;
	}

	private static int parseInt(@Nullable String value, int defaultValue) {
		try {
			return value != null ? Integer.parseInt(value.trim()) : defaultValue;
		}
		catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Nullable
	private static LocalDate parseDate(@Nullable String value) {
		try {
			return value != null ? LocalDate.parse(value.trim()) : null;
		}
		catch (DateTimeParseException e) {
			return null;
		}
	}
}
