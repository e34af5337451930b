/*
 * Persists transport events in SQLite: context rows, event rows pointing at a context, and payload
 * pieces pointing at an event. Every public operation runs through tx, one transaction retried
 * while the database is locked, up to the configured timeout. sql runs one bound statement,
 * picking the call from its first word; contextId finds a context by backend name, priority and
 * extras, creating it only when asked.
 */
package app.storage;

import app.transport.EventData;
import app.transport.TransportContext;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import persistence.EventRepository;
import sync.SyncGuard;

/** Events in one SQLite database; a payload is kept in pieces of maxBlobByteSizePerRow bytes. */
public final class SqliteEventStore extends SQLiteOpenHelper implements EventStore, SyncGuard, EventRepository {
    public interface QueryFunction {
        Object apply(Object o);
    }

    public final EventStoreConfig config;

    public SqliteEventStore(Context context, EventStoreConfig config) {
        super(context, "events.db", null, 1);
        this.config = config;
    }

    /**
     * The cursor is closed when the function returns or throws, so it must not be kept beyond the
     * call.
     */
    public static Object withCursor(Cursor cursor, QueryFunction function) {
        try (cursor) {
            return function.apply(cursor);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // SQLite leaves foreign keys off by default; without this, deleting events would leave
        // their payload rows behind.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // next_request_ms starts null; getNextCallTime reads a missing row or null value as 0.
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name, priority, extras, next_request_ms)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER REFERENCES transport_contexts, transport_name,"
                + " timestamp_ms, uptime_ms, encoding, num_attempts DEFAULT 0)");
        db.execSQL("CREATE TABLE event_payloads (event_id INTEGER REFERENCES events ON DELETE CASCADE, sequence_num, bytes)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Object execute(SyncGuard.CriticalBlock block) {
        return tx(db -> block.run());
    }

    private Object tx(QueryFunction function) {
        long start = System.currentTimeMillis();
        // Only SQLiteDatabaseLockedException loops; other exceptions escape at once, and since
        // success is marked only after the function returns, endTransaction then rolls back every
        // statement in it.
        while (true) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    Object result = function.apply(db);
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                }
            } catch (SQLiteDatabaseLockedException e) {
                // Retries at once with no pause; with a 1000 ms timeout, a lock held for 1500 ms
                // ends in this exception.
                if (System.currentTimeMillis() - start >= config.criticalSectionEnterTimeoutMs) {
                    throw new IllegalStateException("Timed out while trying to acquire the lock.", e);
                }
            }
        }
    }

    /**
     * Binding starts at index 1 as SQLite numbers parameters from 1; bindObjectToProgram picks the
     * bind type from each value's class.
     */
    private static long sql(Object db, String sql, Object... args) {
        try (SQLiteStatement s = ((SQLiteDatabase) db).compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                DatabaseUtils.bindObjectToProgram(s, i + 1, args[i]);
            }
            // A SELECT must yield one number, an INSERT returns the new row id, and anything else
            // the changed row count.
            return sql.startsWith("SELECT") ? s.simpleQueryForLong()
                    : sql.startsWith("INSERT") ? s.executeInsert() : s.executeUpdateDelete();
        }
    }

    private static long contextId(Object db, TransportContext c, boolean create) {
        // IS rather than = lets null extras match a stored null; IFNULL turns no match into -1,
        // and MAX picks the largest id among duplicates.
        long id = sql(db, "SELECT IFNULL(MAX(_id), -1) FROM transport_contexts WHERE backend_name = ? AND priority = ?"
                + " AND extras IS ?", c.backendName, c.priority, c.extras);
        // With create false a missing context stays -1, which no event references, so reads find
        // nothing instead of adding a row.
        return id >= 0 || !create ? id : sql(db, "INSERT INTO transport_contexts (backend_name, priority, extras)"
                + " VALUES (?, ?, ?)", c.backendName, c.priority, c.extras);
    }

    @Override
    public Stored load() {
        // TOTAL gives 0.0 on an empty table where SUM would give null, so an empty store counts
        // zero bytes.
        return (Stored) tx(db -> new Stored(sql(db, "SELECT COUNT(*) FROM events"),
                sql(db, "SELECT TOTAL(LENGTH(bytes)) FROM event_payloads"), config.maxStorageSizeInBytes));
    }

    @Override
    public PersistedEventRecord persist(TransportContext route, EventData event) {
        return (PersistedEventRecord) tx(db -> {
            // Returns null without writing once load's byte count reaches maxStorageSizeInBytes;
            // at exactly the limit the event is dropped.
            if (load().getBytes() >= config.maxStorageSizeInBytes) {
                return null;
            }
            long id = sql(db, "INSERT INTO events (context_id, transport_name, timestamp_ms, uptime_ms, encoding)"
                    + " VALUES (?, ?, ?, ?, ?)", contextId(db, route, true), event.transportName, event.eventMillis,
                    event.uptimeMillis, event.encoding);
            byte[] payload = event.payload;
            int max = config.maxBlobByteSizePerRow;
            // Splits the payload into pieces of max bytes: with max 4, a 10-byte payload gives
            // pieces 0 to 2 of 4, 4 and 2 bytes, and i == 0 gives an empty payload one empty
            // piece.
            for (int i = 0; i == 0 || i * max < payload.length; i++) {
                sql(db, "INSERT INTO event_payloads VALUES (?, ?, ?)", id, i,
                        Arrays.copyOfRange(payload, i * max, Math.min(payload.length, i * max + max)));
            }
            return new PersistedEventRecord(id, route, event);
        });
    }

    @Override
    public Iterable loadBatch(TransportContext route) {
        // Returns at most loadBatchSize events of one context, oldest timestamp first with _id
        // breaking ties; payload pieces are joined back in sequence_num order.
        return (Iterable) tx(db -> withCursor(((SQLiteDatabase) db).rawQuery("SELECT * FROM events WHERE context_id = ?"
                + " ORDER BY timestamp_ms, _id LIMIT ?", new String[] {"" + contextId(db, route, false), "" + config.loadBatchSize}), o -> {
            Cursor c = (Cursor) o;
            List<PersistedEvent> events = new ArrayList<>();
            while (c.moveToNext()) {
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                withCursor(((SQLiteDatabase) db).rawQuery("SELECT bytes FROM event_payloads WHERE event_id = ?"
                        + " ORDER BY sequence_num", new String[] {c.getString(0)}), p -> {
                    for (Cursor q = (Cursor) p; q.moveToNext(); ) {
                        payload.write(q.getBlob(0), 0, q.getBlob(0).length);
                    }
                    return null;
                });
                // Column indexes follow the CREATE TABLE order: 0 _id, 2 transport_name, 3
                // timestamp_ms, 4 uptime_ms, 5 encoding.
                events.add(new PersistedEventRecord(c.getLong(0), route, new EventData(c.getString(2),
                        payload.toByteArray(), c.getString(5), c.getLong(3), c.getLong(4))));
            }
            return events;
        }));
    }

    @Override
    public boolean hasPendingEvents(TransportContext route) {
        return (Boolean) tx(db -> sql(db, "SELECT COUNT(*) FROM events WHERE context_id = ?", contextId(db, route, false)) > 0);
    }

    @Override
    public void recordSuccess(Iterable<PersistedEvent> events) {
        forEach("DELETE FROM events WHERE _id = ?", events);
    }

    @Override
    public void recordFailure(Iterable<PersistedEvent> events) {
        // Failed events stay stored; only their attempt counter grows by one.
        forEach("UPDATE events SET num_attempts = num_attempts + 1 WHERE _id = ?", events);
    }

    private void forEach(String sql, Iterable<PersistedEvent> events) {
        // All ids share one transaction, so either every row changes or none does.
        tx(db -> {
            for (PersistedEvent event : events) {
                sql(db, sql, event.getId());
            }
            return null;
        });
    }

    @Override
    public void recordNextCallTime(long timestampMs, TransportContext route) {
        // Creates the context when missing so the next call time has a row to update.
        tx(db -> sql(db, "UPDATE transport_contexts SET next_request_ms = ? WHERE _id = ?", timestampMs, contextId(db, route, true)));
    }

    @Override
    public long getNextCallTime(TransportContext route) {
        return (Long) tx(db -> sql(db, "SELECT IFNULL(MAX(next_request_ms), 0) FROM transport_contexts WHERE _id = ?",
                contextId(db, route, false)));
    }

    @Override
    public int cleanUp() {
        // Deletes events older than eventCleanUpAge ms before now, so age 1000 at time 5000
        // deletes timestamps below 4000, then narrows the count to int.
        return (int) (long) tx(db -> sql(db, "DELETE FROM events WHERE timestamp_ms < ?",
                System.currentTimeMillis() - config.eventCleanUpAge));
    }

    @Override
    public Iterable<TransportContext> getAllTransportContexts() {
        return (Iterable<TransportContext>) tx(new DispatchAdapter(0));
    }
}
