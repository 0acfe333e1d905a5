/*
 * Keeps a call history in SQLite with two tables joined only by the number text: master holds one
 * row per number with its name, count and last-touched time, and child holds one row per call with
 * its duration. Writes go through addMasterContact or updateMasterContact, chosen with
 * getNoOfTimes, and through addChildCall. Reads return lists newest first, with times formatted as
 * text. The master time column, stamped on every add or update, decides both getLastNumber and the
 * order of getCallLogs.
 */
package com.prirara.zeo.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirara.zeo.ui.calllog.CallLogRecord;
import com.prirara.zeo.ui.calllog.ChildCallRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The call history: one master entry a number (name, how often called, when last), and a child
 * entry for each call with its duration.
 */
public class CallLogDao extends SQLiteOpenHelper {

    public CallLogDao(Context context) {
        super(context, "calllog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // number is the primary key, so master has at most one row per number; child ids
        // autoincrement, which gives the call order the queries sort by.
        db.execSQL("CREATE TABLE master (number TEXT PRIMARY KEY, name TEXT, count INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE child (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, time INTEGER, duration TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** How often the number was called, or -1 for a number never called. */
    public int getNoOfTimes(String number) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT count FROM master WHERE number = ?", new String[]{number})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    public void addMasterContact(String number, String name, int count) {
        // A number already present breaks the primary key, so insert returns -1 and leaves the row
        // as it was; known numbers belong to updateMasterContact.
        getWritableDatabase().insert("master", null, master(number, name, count));
    }

    public void updateMasterContact(String number, String name, int count) {
        // For a number not in master, no row matches and nothing is written.
        getWritableDatabase().update("master", master(number, name, count), "number = ?", new String[]{number});
    }

    private ContentValues master(String number, String name, int count) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("name", name);
        values.put("count", count);
        // Every add or update restamps the time, which moves the number to the top of
        // getLastNumber and getCallLogs; count is stored as passed and is not incremented here.
        values.put("time", System.currentTimeMillis());
        return values;
    }

    public void addChildCall(String number, String duration) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("time", System.currentTimeMillis());
        values.put("duration", duration);
        // No master row is created or touched here.
        getWritableDatabase().insert("child", null, values);
    }

    /** The number called last, or "" before the first call. */
    public String getLastNumber() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT number FROM master ORDER BY time DESC LIMIT 1", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    /** The master entries, newest first, each with its latest call's duration. */
    public ArrayList<CallLogRecord> getCallLogs() {
        ArrayList<CallLogRecord> records = new ArrayList<>();
        // The subquery takes the child row with the highest id for the number, or null when it has
        // none; rowid DESC puts entries stamped in the same millisecond in insertion order, later
        // first.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT number, name, count, time, (SELECT duration FROM child"
                + " WHERE child.number = master.number ORDER BY id DESC LIMIT 1) FROM master ORDER BY time DESC, rowid DESC", null)) {
            while (cursor.moveToNext()) {
                CallLogRecord record = new CallLogRecord();
                record.setNumber(cursor.getString(0));
                record.setName(cursor.getString(1));
                // SQLite hands the INTEGER count back as text, for example 3 as "3".
                record.setCount(cursor.getString(2));
                record.setDate(format(cursor.getLong(3)));
                record.setDuration(cursor.getString(4));
                records.add(record);
            }
        }
        return records;
    }

    /** One number's calls, newest first. */
    public ArrayList<ChildCallRecord> getChildCalls(String number) {
        ArrayList<ChildCallRecord> calls = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT time, duration FROM child WHERE number = ? ORDER BY id DESC",
                new String[]{number})) {
            while (cursor.moveToNext()) {
                ChildCallRecord call = new ChildCallRecord();
                call.setNumber(number);
                call.setTime(format(cursor.getLong(0)));
                call.setDuration(cursor.getString(1));
                calls.add(call);
            }
        }
        return calls;
    }

    private static String format(long time) {
        // Uses the default locale and time zone to the minute, so two calls in the same minute
        // show the same text; a fresh formatter per call is needed because SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(time));
    }
}
