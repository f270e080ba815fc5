package nortania;

/**
 * The entries of the user's start properties file (nortania.properties in the settings directory).
 * PropertiesFile.load makes each a system property; the program reads them there.
 */
public final class StartupProperties {
}
