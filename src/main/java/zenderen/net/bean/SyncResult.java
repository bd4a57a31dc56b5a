/*
 * Data bean for one sync response, populated by SyncFetcher from the expiredtag, lastintag,
 * expiredlist and lastinlist JSON fields.
 */
package zenderen.net.bean;

import java.util.List;

public final class SyncResult {

    /**
     * Zero unless set. SyncFetcher copies it from the JSON long lastintag.
     */
    private long lastintag;

    private long expiredtag;

    /**
     * Null until set. The setter stores the caller's list reference and the getter returns that
     * same list, so changes through either are shared.
     */
    private List<String> lastinlist;

    private List<String> expiredlist;

    public SyncResult(){
        super();
    }

    public final long getLastintag() {
        return lastintag;
    }

    public final void setLastintag(final long lastintag) {
        this.lastintag = lastintag;
    }

    public final long getExpiredtag() {
        return expiredtag;
    }

    public final void setExpiredtag(final long expiredtag) {
        this.expiredtag = expiredtag;
    }

    public final List<String> getLastinlist() {
        return lastinlist;
    }

    public final void setLastinlist(final List<String> lastinlist) {
        this.lastinlist = lastinlist;
    }

    public final List<String> getExpiredlist() {
        return expiredlist;
    }

    public final void setExpiredlist(final List<String> expiredlist) {
        this.expiredlist = expiredlist;
    }
}
