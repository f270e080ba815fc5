/*
 * Reports whether a target is disposed; queued tasks are skipped when true.
 */
package nortania;

public interface DisposedCheck
{
	boolean isDisposed();
}
