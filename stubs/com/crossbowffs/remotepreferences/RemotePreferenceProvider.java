package com.crossbowffs.remotepreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for RemotePreferences' provider (not served by a registry), written for this app's
 * WpsProvider and the RemotePreferences client beside it: it serves the providing app's named
 * SharedPreferences files to other apps, string and boolean values only.
 * content://authority/<file> is the whole file, content://authority/<file>/<key> one key.
 * query answers rows (key, type, value); insert and update put the rows' values (key, type,
 * value) into the file; delete removes a key, or every key of a file.
 */
public abstract class RemotePreferenceProvider extends ContentProvider {

    static final String COLUMN_KEY = "key";
    static final String COLUMN_TYPE = "type";
    static final String COLUMN_VALUE = "value";
    static final int TYPE_STRING = 1;
    static final int TYPE_BOOLEAN = 2;

    private final String authority;
    private final List<String> prefFiles;

    public RemotePreferenceProvider(String authority, String[] prefFiles) {
        this.authority = authority;
        this.prefFiles = Arrays.asList(prefFiles);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences prefs(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (!authority.equals(uri.getAuthority()) || path.isEmpty() || path.size() > 2
                || !prefFiles.contains(path.get(0))) {
            throw new IllegalArgumentException("not served: " + uri);
        }
        return getContext().getSharedPreferences(path.get(0), Context.MODE_PRIVATE);
    }

    private static String key(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() > 1 ? path.get(1) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SharedPreferences prefs = prefs(uri);
        String key = key(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_KEY, COLUMN_TYPE, COLUMN_VALUE});
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (key != null && !key.equals(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof String) {
                cursor.addRow(new Object[]{e.getKey(), TYPE_STRING, v});
            } else if (v instanceof Boolean) {
                cursor.addRow(new Object[]{e.getKey(), TYPE_BOOLEAN, (Boolean) v ? 1 : 0});
            }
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
        if (key == null) {
            key = key(uri);
        }
        Integer type = values.getAsInteger(COLUMN_TYPE);
        if (key == null || type == null) {
            throw new IllegalArgumentException("no key or type: " + values);
        }
        if (type == TYPE_BOOLEAN) {
            editor.putBoolean(key, values.getAsInteger(COLUMN_VALUE) != 0);
        } else if (type == TYPE_STRING) {
            editor.putString(key, values.getAsString(COLUMN_VALUE));
        } else {
            throw new IllegalArgumentException("type " + type + " not served");
        }
        editor.commit();
        notifyChange(uri);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SharedPreferences prefs = prefs(uri);
        String key = key(uri);
        int count = key == null ? prefs.getAll().size() : (prefs.contains(key) ? 1 : 0);
        if (key == null) {
            prefs.edit().clear().commit();
        } else {
            prefs.edit().remove(key).commit();
        }
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
