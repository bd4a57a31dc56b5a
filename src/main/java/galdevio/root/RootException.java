/*
 * A plain checked exception, with or without a message, signalling that work needing root cannot
 * be done.
 */
package galdevio.root;

/**
 * Thrown when an operation needs root or the galdevio system service and neither is there.
 */
public class RootException extends Exception {
    public RootException() {
    }

    public RootException(String message) {
        super(message);
    }
}
