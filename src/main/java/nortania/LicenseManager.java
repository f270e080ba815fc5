package nortania;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the licence file ("license" in the settings directory) and checks it. A licence counts only
 * when its signature verifies against the maker's key; this build holds no such key, so every check
 * ends with {@link LicenseState#needsRegistration()}.
 */
public final class LicenseManager implements LicenseStore {
	private static final String LICENSE_FILE_NAME = "license";
	private static final long MAX_LICENSE_FILE_SIZE = 64 * 1024;

	private final File dataDir;
	private final LicenseHolder holder;
	@Nullable
	private File settingsDir;

	public LicenseManager(@NotNull File dataDir, @NotNull LicenseHolder holder) {
		this.dataDir = dataDir;
		this.holder = holder;
	}

	@NotNull
	public LicenseHolder getHolder() {
		return holder;
	}

	@Override
	public void setSettingsDir(@NotNull File settingsDir) {
		this.settingsDir = settingsDir;
	}

	/**
	 * The licence file in the settings directory, or in the data directory while no settings
	 * directory is set.
	 */
	@NotNull
	public File getLicenseFile() {
		return new File(settingsDir != null ? settingsDir : dataDir, LICENSE_FILE_NAME);
	}

	@Override
	public boolean canImport(@NotNull File file) {
		return file.isFile() && file.canRead() && file.length() > 0 && file.length() <= MAX_LICENSE_FILE_SIZE;
	}

	@Override
	public void importLicense(@NotNull File file) throws IOException, LicenseException {
		if (!canImport(file)) {
			throw new LicenseException("\"" + file.getPath() + "\" is not a licence file.");
		}
		final Properties license = read(file);
		if (license.getProperty("licensee") == null || license.getProperty("signature") == null) {
			throw new LicenseException("\"" + file.getPath() + "\" is not a licence file: the licensee or the signature is missing.");
		}

		final File target = getLicenseFile();
		if (target.getCanonicalFile().equals(file.getCanonicalFile())) {
			return;
		}
		Files.createDirectories(target.getParentFile().toPath());
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		getLogger().info("imported licence file " + file.getAbsolutePath());
	}

	/**
	 * Checks the stored licence file together with the registration data. The result always needs
	 * registration: no licence can be verified without the maker's key.
	 */
	@NotNull
	public LicenseState check(@Nullable LicenseInfo licenseInfo, boolean log) {
		final String registeredTo = licenseInfo != null ? licenseInfo.getLicensee() : null;
		final String licenseText = licenseInfo != null ? licenseInfo.getLicenseText() : null;
		final File licenseFile = getLicenseFile();

		final LicenseState state;
		if (!licenseFile.isFile()) {
			state = new LicenseState(registeredTo, licenseText, "No licence has been registered.");
		}
		else {
			String licensee = registeredTo;
			String message;
			try {
				final Properties license = read(licenseFile);
				licensee = license.getProperty("licensee", registeredTo);
				message = "The licence" + (licensee != null ? " for " + licensee : "")
					+ " could not be verified: this build holds no key to verify licences with.";
			}
			catch (IOException e) {
				message = "The licence file " + licenseFile.getAbsolutePath() + " could not be read: " + e.getMessage();
			}
			state = new LicenseState(licensee, licenseText, message);
		}

		if (log) {
			getLogger().info("licence check: " + state.getMessage());
		}
		return state;
	}

	@NotNull
	private static Properties read(@NotNull File file) throws IOException {
		final Properties properties = new Properties();
		try (InputStream stream = Files.newInputStream(file.toPath())) {
			properties.load(stream);
		}
		return properties;
	}

	@NotNull
	private static NamedLogger getLogger() {
		return LoggerFactory.getLogger("license");
	}
}
