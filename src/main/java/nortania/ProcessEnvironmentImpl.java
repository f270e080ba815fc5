package nortania;

/**
 * The same background executor as {@link DefaultProcessEnvironment}.
 */
public class ProcessEnvironmentImpl extends DefaultProcessEnvironment {
}
