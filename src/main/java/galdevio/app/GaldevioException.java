package galdevio.app;

/**
 * This exception is thrown when galdevio encounters unexpected behavior.
 *
 */
public final class GaldevioException extends RuntimeException {

    /**
     * Unchecked. The message-and-cause form reports a misconfigured application class.
     */
    public GaldevioException() {
    }

    public GaldevioException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
