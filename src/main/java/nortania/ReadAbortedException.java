package nortania;

/**
 * Thrown by LineReader when its cancellation reports cancelled while lines are still being read.
 */
public class ReadAbortedException extends Exception {

    public ReadAbortedException() {
        super("Reading was cancelled.");
    }
}
