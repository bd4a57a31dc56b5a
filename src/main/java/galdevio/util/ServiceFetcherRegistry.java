/*
 * Caches one service object per context and name. addFetcher records how to build a service; get
 * builds it on the first request for a context and returns the cached object afterwards. Contexts
 * are weak keys, so a context's services are dropped once the context is collected. Every access
 * holds the registry's lock, so fetchers also run under it.
 */
package galdevio.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Named services, each created by its fetcher on the first request of a context and kept for it.
 */
public final class ServiceFetcherRegistry {
    private final Map<String, ServiceFetcher> fetchers = new HashMap<String, ServiceFetcher>();
    private final Map<Context, Map<String, Object>> services = new WeakHashMap<Context, Map<String, Object>>();

    public interface ServiceFetcher {
        Object createService(Context context);
    }

    public synchronized void addFetcher(String name, ServiceFetcher fetcher) {
        // Replacing a fetcher keeps the services the old one already built.
        fetchers.put(name, fetcher);
    }

    /**
     * The service of that name, or null for a name no fetcher was added under.
     */
    public synchronized Object get(Context context, String name) {
        Map<String, Object> ofContext = services.get(context);
        if (ofContext == null) {
            ofContext = new HashMap<String, Object>();
            services.put(context, ofContext);
        }
        Object service = ofContext.get(name);
        // A null from the fetcher is stored but reads as missing, so the fetcher runs again on the
        // next request.
        if (service == null) {
            ServiceFetcher fetcher = fetchers.get(name);
            if (fetcher == null) {
                return null;
            }
            service = fetcher.createService(context);
            ofContext.put(name, service);
        }
        return service;
    }
}
