/*
 * Turns a cursor of transport context rows into a list of TransportContexts, reading columns by
 * position.
 */
package app.functions;

import app.storage.SqliteEventStore;
import app.transport.TransportContext;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Kind 26, the one used: rows of (_id, backend_name, priority, extras) to TransportContexts. */
public final class IndexedFunction implements SqliteEventStore.QueryFunction {
    public IndexedFunction(int kind) {
    }

    @Override
    public Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        List<TransportContext> contexts = new ArrayList<>();
        // Column 0, the row id, is skipped; no rows yields an empty list, and closing the cursor
        // is left to the caller.
        while (cursor.moveToNext()) {
            contexts.add(new TransportContext(cursor.getString(1), cursor.getInt(2), cursor.getBlob(3)));
        }
        return contexts;
    }
}
