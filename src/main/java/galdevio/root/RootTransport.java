package galdevio.root;

import java.io.IOException;
import java.util.List;

/**
 * A way to run shell lines as root, handed out by {@link RootManager#getRootTransport()}.
 */
public interface RootTransport {
    /**
     * Runs the lines in order in one root shell and returns when they have finished.
     */
    void execute(List<String> lines) throws IOException;
}
