/*
 * A content provider that owns no data itself: onCreate builds a black-list delegate and a
 * call-log delegate, in that order, and starts each one. Every later call then goes to the first
 * delegate whose matches accepts the URI. When no delegate accepts it, delete and update return 0
 * and getType, insert and query return null, so callers see "nothing affected" rather than an
 * exception.
 */
package com.lenovo.safecenter.antispam.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

public class MainProvider extends ContentProvider {

    // Each call is handed to the first registered provider that handles the URI.
    private final ArrayList<ProviderDelegate> providers = new ArrayList();

    /**
     * Returns the matching delegate's row count unchanged; 0 both when nothing matched and when
     * the delegate deleted nothing.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            ProviderDelegate provider = (ProviderDelegate) it.next();
            if (provider.matches(uri)) {
                return provider.delete(uri, selection, selectionArgs);
            }
        }
        return 0;
    }

    public String getType(Uri uri) {
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            ProviderDelegate provider = (ProviderDelegate) it.next();
            if (provider.matches(uri)) {
                return provider.getType(uri);
            }
        }
        return null;
    }

    /**
     * Returns the delegate's Uri for the new row, or null when no delegate claims the URI.
     */
    public Uri insert(Uri uri, ContentValues contentValues) {
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            ProviderDelegate provider = (ProviderDelegate) it.next();
            if (provider.matches(uri)) {
                return provider.insert(uri, contentValues);
            }
        }
        return null;
    }

    public boolean onCreate() {
        // Registration order is match order: a URI that both delegates accept is always served by
        // the black-list delegate.
        this.providers.add(new BlackListDataProvider(getContext()));
        this.providers.add(new CallLogDataProvider(getContext()));
        // Delegates are started only after both are registered, and before any routed call can
        // reach them.
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            ((ProviderDelegate) it.next()).onCreate();
        }
        return true;
    }

    /**
     * A null return here also covers URIs that no delegate recognises.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            ProviderDelegate provider = (ProviderDelegate) it.next();
            if (provider.matches(uri)) {
                return provider.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        }
        return null;
    }

    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Iterator it = this.providers.iterator();
        while (it.hasNext()) {
            ProviderDelegate provider = (ProviderDelegate) it.next();
            if (provider.matches(uri)) {
                return provider.update(uri, contentValues, selection, selectionArgs);
            }
        }
        return 0;
    }
}
