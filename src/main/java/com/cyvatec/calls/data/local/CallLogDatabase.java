/*
 * An SQLite helper at version 1 that creates the call_log table on first open; insert adds one
 * ended call and getAll reads the whole table back into entries. The file is created by the first
 * getWritableDatabase or getReadableDatabase call, not by the constructor.
 */
package com.cyvatec.calls.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvatec.calls.model.calllog.CallLogEntry;

import java.util.ArrayList;

/** The call log, table call_log: one row per ended call. */
public class CallLogDatabase extends SQLiteOpenHelper {

    public CallLogDatabase(Context context) {
        super(context, "call_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT gives each row a rising _id, which getAll uses to order calls that ended
        // in the same millisecond.
        db.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(CallLogEntry entry) {
        ContentValues values = new ContentValues();
        values.put("number", entry.number);
        values.put("name", entry.name);
        values.put("date", entry.date);
        // The helper stays open after the insert; CoreProvider closes it right after each call.
        getWritableDatabase().insert("call_log", null, values);
    }

    /** Every row, newest first. */
    public ArrayList<CallLogEntry> getAll() {
        ArrayList<CallLogEntry> entries = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("call_log", null, null, null, null, null, "date DESC, _id DESC");
        while (cursor.moveToNext()) {
            CallLogEntry entry = new CallLogEntry();
            entry.number = cursor.getString(cursor.getColumnIndex("number"));
            entry.name = cursor.getString(cursor.getColumnIndex("name"));
            entry.date = cursor.getLong(cursor.getColumnIndex("date"));
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }
}
