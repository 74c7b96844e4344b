/*
 * Stores the analytics events that wait for upload in a small SQLite database ("analyze_event.db"),
 * so they survive a restart. Each row is one event: its log_id, its JSON and its try count. Events
 * without a log_id are not stored. All statements take their values as bound parameters.
 */
package com.valderia.core.func.analysis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valderia.core.func.analysis.comman.Event;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method except the constructor is synchronized on this instance, so one DAO runs its reads
 * and writes one at a time, and the list methods can call the single-event ones because Java
 * monitors are reentrant.
 */
public class EventDAO {
    private static final String DB_NAME = "analyze_event.db";
    /**
     * onUpgrade does nothing, so raising this version leaves an existing table exactly as it is.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "events";
    /**
     * The primary key on log_id makes a second add of the same event replace its row rather than
     * duplicate it.
     */
    private static final String COL_ID = "log_id";
    private static final String COL_DATA = "data";
    private static final String COL_TRY = "try_times";

    private final SQLiteOpenHelper helper;

    public EventDAO(Context context) {
        // The helper lives as long as the DAO, so it takes the application context rather than
        // whatever shorter-lived context was passed. The database file is opened only on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COL_ID + " TEXT PRIMARY KEY, "
                        + COL_DATA + " TEXT NOT NULL, " + COL_TRY + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Every stored event in the order it was stored, with its try count restored.
     */
    public synchronized List<Event> getAllEvent() {
        List<Event> events = new ArrayList<>();
        // Ordering by rowid gives insertion order. A replace deletes the old row and inserts a new
        // one, so a re-added event moves to the end.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{COL_DATA, COL_TRY},
                null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                Event event = new Event(cursor.getString(0));
                int tries = cursor.getInt(1);
                // The stored count is replayed one increaseTryTime call per try. For example,
                // try_times 3 gives three calls, and 0 leaves the event as constructed.
                for (int i = 0; i < tries; i++) {
                    event.increaseTryTime(0);
                }
                events.add(event);
            }
        }
        return events;
    }

    public synchronized boolean add(Event event) {
        // A row needs a non-blank log_id as its key, so such events are refused with false.
        if (event == null || StringUtil.isBlank(event.getUuid())) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(COL_ID, event.getUuid());
        values.put(COL_DATA, event.getData().toString());
        values.put(COL_TRY, event.getTryTimes());
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public synchronized boolean add(List<Event> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All inserts share one transaction. The nested add calls get the same database object, so
        // they join it.
        db.beginTransaction();
        try {
            boolean all = true;
            for (Event event : events) {
                // The non-short-circuit &= still tries every event after a failure. The result is
                // false if any one fails.
                all &= add(event);
            }
            // The transaction is marked successful even when some adds returned false, so the rows
            // that did insert are kept. Only an exception rolls the whole batch back.
            db.setTransactionSuccessful();
            return all;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized boolean delete(Event event) {
        if (event == null) {
            return false;
        }
        // The result is false when no row has that log_id, for example when the event was already
        // deleted.
        return helper.getWritableDatabase().delete(TABLE, COL_ID + " = ?", new String[]{event.getUuid()}) > 0;
    }

    public synchronized boolean delete(List<Event> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            boolean all = true;
            for (Event event : events) {
                all &= delete(event);
            }
            db.setTransactionSuccessful();
            return all;
        } finally {
            db.endTransaction();
        }
    }
}
