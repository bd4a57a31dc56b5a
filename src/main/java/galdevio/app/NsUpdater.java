/*
 * Both the constructor and updateNs do nothing, so no command goes over the root transport.
 */
package galdevio.app;

import android.content.Context;

import galdevio.root.RootTransport;

/**
 * The root-side update step that GaldevioApplication runs at start when root is there.
 */
final class NsUpdater {
    NsUpdater(Context context) {
    }

    /**
     * Nothing in the code tells what is to be updated, so no command is sent.
     */
    void updateNs(RootTransport transport) {
    }
}
