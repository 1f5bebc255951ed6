/*
 * A content provider that starts successfully, answers every query with null, and counts every
 * insert, delete and update as having changed nothing; subclasses override query to serve rows.
 */
package xyz.evdezo.hibuddy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Test helper: a content provider that only serves, standing in for one the host has not got (a
 * gallery, the contacts); a subclass gives what it serves, and writes to it change nothing.
 */
abstract class ReadOnlyProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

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
