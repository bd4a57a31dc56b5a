/*
 * Collects shell lines and sends them as one batch to a RootTransport. addCommands queues whole
 * lines and append builds a line from parts. execute copies the queue and clears it before
 * running, so the chain can be refilled and reused, and the lines of a failed run are not kept.
 */
package galdevio.root;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shell lines queued for one run as root; {@link #execute()} runs and empties the queue.
 */
public final class CommandChain {
    private final RootTransport transport;
    private final List<String> lines = new ArrayList<String>();

    /**
     * @param transport from {@link RootManager#getRootTransport()}; null (no root) makes execute fail.
     */
    public CommandChain(RootTransport transport) {
        this.transport = transport;
    }

    public CommandChain addCommands(String[] commands) {
        // A null array throws NullPointerException; null elements are queued as they are.
        lines.addAll(Arrays.asList(commands));
        return this;
    }

    /**
     * Queues one line made of the parts joined by spaces.
     */
    public CommandChain append(String... parts) {
        StringBuilder line = new StringBuilder();
        for (String part : parts) {
            if (line.length() > 0) {
                line.append(' ');
            }
            // Each part is trimmed and parts are joined by one space, so append(" ls ", "-l")
            // queues "ls -l". An empty part after the first still adds a space.
            line.append(part.trim());
        }
        lines.add(line.toString());
        return this;
    }

    public CommandChain run() {
        // Returns the chain unchanged; nothing runs until execute is called.
        return this;
    }

    public void execute() throws IOException {
        if (transport == null) {
            throw new IOException("No root");
        }
        // The queue is cleared before the transport runs, so it is empty even when the transport
        // throws IOException.
        List<String> queued = new ArrayList<String>(lines);
        lines.clear();
        transport.execute(queued);
    }
}
