/*
 * Unchecked exception for failed HTTP calls that carries a status code and a text message.
 * getMessage joins the Throwable detail message with that text, so the cause's description, when
 * one is given, comes first.
 */
package zenderen.net;

public final class HttpException extends RuntimeException {

    // HTTP 返回码
    private int status = -1;
    private String message = null;

    public HttpException() {
        super();
    }

    // for 404, 502 etc.
    public HttpException(int status, String message) {
        super();
        this.status = status;
        this.message = message;
    }

    private HttpException(Throwable cause) {
        super(cause);
    }

    // for IOError, Socket...
    public HttpException(int status, String message, Throwable cause) {
        this(cause);
        this.status = status;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        // With the cause constructor, Throwable stores cause.toString() as the detail, giving for
        // example "java.io.IOException: reset: [doGet] url". With the other constructors the
        // detail is null.
        return super.getMessage() + ": " + this.message;
    }
}
