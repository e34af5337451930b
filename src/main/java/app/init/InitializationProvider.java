/*
 * Looks up its own manifest entry with meta-data and hands that bundle to ComponentInitializer's
 * discoverComponents. Every query, insert, update, delete and type lookup throws
 * IllegalStateException, so nothing can read or write data through it.
 */
package app.init;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/** Started by Android at process start; creates the components its meta-data lists. */
public final class InitializationProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        try {
            // The component name built from this class picks out this provider's own declaration,
            // so only meta-data placed on it is read.
            ComponentName self = new ComponentName(getContext(), InitializationProvider.class);
            ComponentInitializer.getInstance(getContext()).discoverComponents(
                    getContext().getPackageManager().getProviderInfo(self, PackageManager.GET_META_DATA).metaData);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing manifest entry becomes an unchecked StartupException, so startup fails
            // rather than continuing with no components.
            throw new app.errors.StartupException(e);
        }
        // Returning true tells Android the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalStateException("Not allowed.");
    }
}
