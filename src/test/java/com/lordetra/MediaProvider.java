/*
 * Keeps pictures in one in-memory SQLite table that onCreate builds. query reads that table with
 * the caller's projection, selection and order, and insert adds a row and returns the caller's URI
 * with the new row id appended. The URI passed in never selects a table.
 */
package com.lordetra;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** The phone's media store for the tests: one table of pictures. */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so its rows last only as long as this provider.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change no rows and report zero.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
