package nortania;

/**
 * Where actions are registered: once for the whole program.
 */
public enum ActionScope {
	GLOBAL
}
