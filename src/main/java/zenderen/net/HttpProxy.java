/*
 * Immutable holder for a proxy's host, port and credentials. Every field is final and set once by
 * the constructor with no checks, so nulls and any port number pass through unchanged.
 */
package zenderen.net;

/**
 * The HTTP proxy that HttpUtil sends its requests through: host, port and the proxy credentials.
 */
public final class HttpProxy {
    private final String host;
    private final int port;
    private final String username;
    private final String password;

    public HttpProxy(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
