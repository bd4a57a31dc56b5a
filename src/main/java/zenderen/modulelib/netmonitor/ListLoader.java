/*
 * Contract for something that holds a typed list of network apps, which it can replace, reload or
 * empty.
 */
package zenderen.modulelib.netmonitor;

import java.util.List;

import zenderen.modulelib.netmonitor.netstats.NetApp;

public interface ListLoader<T extends NetApp> {
    void refresh();
    void clear();
    Class<T> getItemClass();
    void setItems(List<T> netApps);
}
