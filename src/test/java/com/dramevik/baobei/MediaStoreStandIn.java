/*
 * A ContentProvider registered under the MediaStore authority: query answers with one row per path
 * in the static album list, and call records the path it is given and returns a file Uri for it.
 * Tests call install before use, which empties album and scanned and registers the provider
 * through Robolectric.
 */
package com.dramevik.baobei;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's media store, which the host lacks: the album's pictures, and the
 * scan that the platform asks for when the camera is given a file:// output (the app targets SDK 22).
 */
public class MediaStoreStandIn extends ContentProvider {
    /** The album's pictures, as paths. */
    static final List<String> album = new ArrayList<String>();
    /** The file that the last camera start was given. */
    static String scanned;

    /** Registers the stand-in with an empty album. */
    static void install() {
        // Both fields are static, so without this they would keep what an earlier test left.
        album.clear();
        scanned = null;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // Rows follow the caller's columns: _ID is the 1-based index, BUCKET_DISPLAY_NAME is
        // always "Camera", and any other column holds the path; e.g. album [a, b] with columns
        // [_id, _data] gives (1, a) and (2, b).
        MatrixCursor c = new MatrixCursor(columns);
        for (int i = 0; i < album.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int k = 0; k < columns.length; k++) {
                row[k] = columns[k].equals(MediaStore.Images.Media._ID) ? Integer.valueOf(i + 1)
                        : columns[k].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : album.get(i);
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only arg is kept; method and extras are not read, and the file Uri goes back under
        // EXTRA_STREAM.
        scanned = arg;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
