package nortania;

/**
 * How the program reaches its servers: directly.
 */
public final class NetworkSettings {
}
