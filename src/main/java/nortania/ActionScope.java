package nortania;

/**
 * Where actions are registered: once for the whole program, or per window.
 */
public enum ActionScope {
	GLOBAL,
	WINDOW
}
