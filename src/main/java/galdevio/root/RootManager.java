/*
 * Chooses how to run shell lines as root. It uses the service registered as "lenovo" when
 * ServiceManager yields a binder of this process implementing IGaldevioService; otherwise it
 * starts the first su binary found among fixed paths. Either way the caller gets a RootTransport,
 * so CommandChain needs no branch of its own, and null means neither route exists. hasRoot checks
 * only the su paths, not the service.
 */
package galdevio.root;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import galdevio.services.IGaldevioService;

/**
 * Root access: the galdevio system service ("lenovo") when it is registered, else an su binary.
 */
public class RootManager {
    /**
     * Checked in this order; the first path that exists is used.
     */
    private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su", "/sbin/su", "/su/bin/su"};

    /**
     * The context is neither stored nor used.
     */
    public RootManager(Context context) {
    }

    /**
     * Whether an su binary is there. Synchronous; call it off the UI thread.
     */
    public boolean hasRoot() {
        return findSu() != null;
    }

    /**
     * The way to run commands as root, or null without root.
     */
    public RootTransport getRootTransport() {
        // asInterface returns a service only for a binder living in this process; otherwise the
        // result is null and the su route is tried.
        final IGaldevioService service = IGaldevioService.Stub.asInterface(ServiceManager.getService("lenovo"));
        if (service != null) {
            return new RootTransport() {
                @Override
                public void execute(List<String> lines) throws IOException {
                    try {
                        service.runCommands(lines.toArray(new String[lines.size()]));
                    } catch (RemoteException e) {
                        // Binder failures surface as IOException, like su failures, so callers
                        // handle one exception type.
                        throw new IOException(e);
                    }
                }
            };
        }
        final String su = findSu();
        if (su == null) {
            return null;
        }
        return new RootTransport() {
            @Override
            public void execute(List<String> lines) throws IOException {
                // stderr is merged into stdout, so the single drain loop below empties both pipes.
                Process process = new ProcessBuilder(su).redirectErrorStream(true).start();
                OutputStream in = process.getOutputStream();
                for (String line : lines) {
                    // Each queued line becomes one line of shell input, encoded in the platform
                    // default charset.
                    in.write((line + "\n").getBytes());
                }
                // exit ends the shell after the last line, and closing stdin gives EOF, so the
                // read loop below ends.
                in.write("exit\n".getBytes());
                in.close();
                InputStream out = process.getInputStream();
                byte[] buffer = new byte[1024];
                while (out.read(buffer) != -1) {
                    // the output is not used; reading it keeps the shell from blocking
                }
                try {
                    // The exit status is not examined; only I/O errors or interruption raise
                    // IOException.
                    process.waitFor();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    private static String findSu() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }
}
