package com.crossbowffs.remotepreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for RemotePreferences' provider (not served by a registry), written for this app's
 * WpsProvider and the RemotePreferences client beside it: it serves the providing app's
 * SharedPreferences files to other apps, string and boolean values only.
 * query of content://authority/<file>/<key> answers the key's row (key, type, value); insert and
 * update into content://authority/<file> put the row's values (key, type, value) into the file;
 * delete of content://authority/<file>/<key> removes the key.
 */
public abstract class RemotePreferenceProvider extends ContentProvider {

    static final String COLUMN_KEY = "key";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_VALUE = "value";
    static final int TYPE_STRING = 1;
    static final int TYPE_BOOLEAN = 2;

    public RemotePreferenceProvider(String authority, String[] prefFiles) {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences prefs(Uri uri) {
        return getContext().getSharedPreferences(uri.getPathSegments().get(0), Context.MODE_PRIVATE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = uri.getLastPathSegment();
        Object value = prefs(uri).getAll().get(key);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_KEY, COLUMN_TYPE, COLUMN_VALUE});
        if (value instanceof String) {
            cursor.addRow(new Object[]{key, TYPE_STRING, value});
        } else if (value instanceof Boolean) {
            cursor.addRow(new Object[]{key, TYPE_BOOLEAN, (Boolean) value ? 1 : 0});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SharedPreferences.Editor editor = prefs(uri).edit();
        String key = values.getAsString(COLUMN_KEY);
        if (values.getAsInteger(COLUMN_TYPE) == TYPE_BOOLEAN) {
            editor.putBoolean(key, values.getAsInteger(COLUMN_VALUE) != 0);
        } else {
            editor.putString(key, values.getAsString(COLUMN_VALUE));
        }
        editor.commit();
        notifyChange(uri);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SharedPreferences prefs = prefs(uri);
        String key = uri.getLastPathSegment();
        int count = prefs.contains(key) ? 1 : 0;
        prefs.edit().remove(key).commit();
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
