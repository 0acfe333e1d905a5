/*
 * Fakes the system contacts provider: register installs it through Robolectric under the contacts
 * authority, so contact queries from the code under test reach query. query picks one fixed row by
 * URI path and cursor lays it out in the caller's column order. Writes change nothing.
 */
package com.prirara.zeo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's contacts provider, holding one listed contact: Alice, mobile 4471, no photo. A lookup
 * of 4472 also finds Bob, who has a photo.
 */
public class TestContacts extends ContentProvider {

    public static void register() {
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // LinkedHashMap keeps the put order, which becomes the column order when no projection is
        // given.
        Map<String, Object> row = new LinkedHashMap<>();
        String path = uri.getPath();
        if (path.startsWith("/phone_lookup/")) {
            String number = uri.getLastPathSegment();
            // Any other number gives a cursor with no rows, so the lookup finds nobody.
            if (!number.equals("4471") && !number.equals("4472")) {
                return cursor(projection, null);
            }
            row.put(ContactsContract.PhoneLookup.DISPLAY_NAME, number.equals("4471") ? "Alice" : "Bob");
            row.put(ContactsContract.PhoneLookup.PHOTO_URI, number.equals("4471") ? null : "content://com.android.contacts/display_photo/2");
        } else if (path.startsWith("/data/phones")) {
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            row.put(Phone.NUMBER, "4471");
        } else {
            row.put(Contacts._ID, 1L);
            row.put(Contacts.DISPLAY_NAME, "Alice");
            row.put(Contacts.PHOTO_URI, null);
            row.put(Contacts.PHOTO_THUMBNAIL_URI, null);
            row.put(Contacts.HAS_PHONE_NUMBER, "1");
        }
        return cursor(projection, row);
    }

    static Cursor cursor(String[] projection, Map<String, Object> row) {
        // Columns come from the projection, else from the row's keys, else only _id for an empty
        // result. Columns the row lacks get null. For example, a 4472 lookup projecting only
        // DISPLAY_NAME yields the single value Bob.
        String[] columns = projection != null ? projection : row != null ? row.keySet().toArray(new String[0]) : new String[]{"_id"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // A null row gives only the column header and zero rows.
        if (row != null) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes keep nothing: insert gives null, and delete and update report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
