/*
 * Performs package operations that need privileges. Most methods forward to the root-side service
 * from getService, print any RemoteException stack trace and do not rethrow it. RootException
 * propagates to the caller through the throws clause. The platform PackageManager from the
 * constructing context serves local queries. addPreferredActivity2 uses it to resolve an intent
 * locally, builds an IntentFilter and a set of candidate components from the result, and sends
 * them to the remote service.
 */
package galdevio.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import galdevio.root.RootException;
import galdevio.services.IGaldevioPackageDataObserver;
import galdevio.services.IGaldevioPackageDeleteObserver;
import galdevio.services.IGaldevioPackageInstallObserver;
import galdevio.services.IGaldevioPackageMoveObserver;

/**
 * 系统信息相关
 * 
 */
public final class GaldevioPackageManager extends GaldevioServiceBase {
    private PackageManager packageManager;

    protected GaldevioPackageManager(Context ctx) {
        super(ctx);
        packageManager = ctx.getPackageManager();
    }

    /**
     * get default PackageManager object
     * 
     * @return
     */
    public final PackageManager getPackageManager() {
        return packageManager;
    }

    public final void setApplicationEnabled(String packageName, int newState) throws RootException {
        try {
            // The third argument, the flags, is always 0.
            getService().setApplicationEnabledSetting(packageName, newState, 0);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    public final void setComponentEnabled(ComponentName componentName, int newState) throws RootException {
        try {
            // DONT_KILL_APP asks the package manager not to kill the owning application when the
            // component's enabled state changes.
            getService().setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Builds the filter from the intent's action and categories, and always adds CATEGORY_DEFAULT.
     * Data type, scheme, authority and path are added only from the resolved entry whose component
     * equals the given component.
     */
    public final void addPreferredActivity2(Intent intent, ComponentName component) throws RootException {
        IntentFilter filter = new IntentFilter();
        if (intent.getAction() != null) {
            filter.addAction(intent.getAction());
        }
        Set<String> categories = intent.getCategories();
        if (categories != null) {
            for (String category : categories) {
                filter.addCategory(category);
            }
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // cat stays -1 unless the component is found among the results. Since -1 never equals
        // MATCH_CATEGORY_TYPE, no data type is added then, and scheme handling still runs only
        // inside that branch.
        int cat = -1;

        // GET_RESOLVED_FILTER fills ri.filter, which the authority and path loops below iterate.
        List<ResolveInfo> query = packageManager.queryIntentActivities(
                intent, PackageManager.GET_RESOLVED_FILTER);
        Iterator<ResolveInfo> it = query.iterator();
        // Every resolved component goes into the set, not only the chosen one, and index i tracks
        // the iterator position.
        ComponentName[] set = new ComponentName[query.size()];
        int bestMatch = 0;
        for (int i = 0; it.hasNext(); i++) {
            ResolveInfo ri = it.next();
            set[i] = new ComponentName(ri.activityInfo.packageName,
                    ri.activityInfo.name);
            // compareTo returns 0 only when package and class names are equal. If no entry
            // matches, the filter carries only the action and categories.
            if (set[i].compareTo(component) == 0) {
                // Masking keeps only the category part of ri.match. MATCH_CATEGORY_TYPE means the
                // activity matched on MIME type.
                cat = ri.match & IntentFilter.MATCH_CATEGORY_MASK;
                String mimeType = intent.resolveType(super.getContext());
                if (cat == IntentFilter.MATCH_CATEGORY_TYPE && mimeType != null) {
                    try {
                        filter.addDataType(mimeType);
                    } catch (IntentFilter.MalformedMimeTypeException e) {
                        Log.w("GaldevioPackageManager",
                                "Resolve Activity: " + e.getLocalizedMessage());
                    }
                }
                Uri data = intent.getData();
                if (data != null && data.getScheme() != null) {
                    // The data part is skipped when the type matched and the
                    // scheme is file: or content:
                    boolean match = true;
                    // Example: a content: URI that matched by type sets match to false, so only
                    // the type goes into the filter. An http URI that matched by type still adds
                    // its scheme.
                    if (cat == IntentFilter.MATCH_CATEGORY_TYPE) {
                        String scheme = data.getScheme();
                        match = !("file".equals(scheme) || "content"
                                .equals(scheme));
                    }
                    if (match) {
                        filter.addDataScheme(data.getScheme());

                        // Look through the resolved filter to determine which part
                        // of it matched the original Intent.
                        Iterator<IntentFilter.AuthorityEntry> aIt = ri.filter
                                .authoritiesIterator();
                        if (aIt != null) {
                            while (aIt.hasNext()) {
                                IntentFilter.AuthorityEntry entry = aIt.next();
                                // A non-negative result means the authority matched. Only the
                                // first matching entry is added, and a port of -1 becomes a null
                                // port string.
                                if (entry.match(data) >= 0) {
                                    int port = entry.getPort();
                                    filter.addDataAuthority(entry.getHost(),
                                            port >= 0 ? Integer.toString(port)
                                                    : null);
                                    break;
                                }
                            }
                        }
                        String path = data.getPath();
                        if (path != null) {
                            Iterator<PatternMatcher> pIt = ri.filter
                                    .pathsIterator();
                            if (pIt != null) {
                                while (pIt.hasNext()) {
                                    PatternMatcher pi = pIt.next();
                                    if (pi.match(path)) {
                                        // Only the first pattern that matches the path is copied,
                                        // together with its pattern type.
                                        filter.addDataPath(pi.getPath(),
                                                pi.getType());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Log.i("GaldevioPackageManager", " ==> " + set[i].toShortString());
            // bestMatch is the highest match value over all results, including components other
            // than the chosen one. It starts at 0, so an empty query sends 0 with a zero-length
            // set.
            if (ri.match > bestMatch)
                bestMatch = ri.match;
        }
        try {
            getService().addPreferredActivity(filter, bestMatch, set, component);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void installPackage2(Uri packageURI, IGaldevioPackageInstallObserver observer, int flags, String installerPackageName) throws RootException {
        try {
            // The URI, observer, flags and installer name are forwarded as given, and completion
            // is reported through the observer.
            getService().installPackage(packageURI, observer, flags, installerPackageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public final void clearApplicationCache(String packageName, IGaldevioPackageDataObserver observer) throws RootException {
        try {
            // Cache deletion happens remotely, and the result is reported to the observer.
            getService().deleteApplicationCacheFiles(packageName, observer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public final void movePackage2(String packageName, IGaldevioPackageMoveObserver observer, int flags) throws RootException {
        try {
            // The flags pass through unchanged to the remote move.
            getService().movePackage(packageName, observer, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void deletePackage2(String packageName, IGaldevioPackageDeleteObserver observer) throws RootException {
        try {
            // The flags passed to the remote delete are always 0.
            getService().deletePackage(packageName, observer, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

}
