/*
 * Mutable holder for the outcome of one GET, with the status code and the decoded body text,
 * filled in by HttpUtil.doGet.
 */
package zenderen.net;

public final class HttpResult {
    private int status;
    /**
     * Null until a setter runs.
     */
    private String body;

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

}
