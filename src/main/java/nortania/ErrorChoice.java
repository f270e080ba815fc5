/*
 * Answers to an I/O failure: abort, OK, or skip the affected item.
 */
package nortania;

public enum ErrorChoice {
	ABORT,
	OK,
	SKIP,
}
