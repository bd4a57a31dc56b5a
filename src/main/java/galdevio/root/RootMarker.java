/*
 * Answers isRootEnabled with whether Log.isLoggable allows DEBUG for the GaldevioSupport tag.
 */
package galdevio.root;

import android.util.Log;

/**
 * Whether galdevio's root support writes its debug log ("setprop log.tag.GaldevioSupport DEBUG").
 */
public final class RootMarker {
    private RootMarker() {
    }

    public static boolean isRootEnabled() {
        return Log.isLoggable("GaldevioSupport", Log.DEBUG);
    }
}
