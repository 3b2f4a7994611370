/*
 * Stores the signed-in account in a SQLite table named account, reached through one shared helper
 * instance. onCreate builds the table the first time the database is opened. addAccount empties
 * the table and inserts the given account, so only one row is kept. updateAccount and
 * deleteAccount match rows by id, and getLoginedAccountInfo reads the first row back into an
 * AccountInfo. addAccount, deleteAccount and getLoginedAccountInfo log exceptions and signal
 * failure through false or null, while updateAccount only logs.
 */
package com.lordetra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordetra.baseFunction.Define;
import com.lordetra.baseFunction.LogHelper;

public class NormalDatabase extends SQLiteOpenHelper {

    private final String TAG = "";
    private static final String DBNAME = "lordetra_data";
    private static final String TABLE_NAME = "account";
    /**
     * onUpgrade is empty, so raising this number would run it and leave the existing table
     * unchanged.
     */
    private static final int DBVERSION = 1;
    private NormalDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    private static NormalDatabase mInstance = null;

    /**
     * The context is used only on the first call; later calls return the existing helper whatever
     * context they pass.
     */
    public static NormalDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NormalDatabase(context, DBNAME, null, DBVERSION);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps the statement harmless when the table already exists. Every column
        // is text except isfriend. The description and accesstoken columns are never set by the
        // write methods here, so they stay NULL.
        String sqlData = "create table IF NOT EXISTS account(" +
                "id text, " +
                "username text, " +
                "nickname text, " +
                "commission text, " +
                "money text, " +
                "point text, " +
                "likenum text, " +
                "follownum text, " +
                "followednum text, " +
                "tagnum text, " +
                "battlenum text, " +
                "photonum text, " +
                "photo text, " +
                "sex text, " +
                "location text, " +
                "description text, " +
                "type text, " +
                "isfriend boolean, " +
                "accesstoken text)";
        LogHelper.debugLog(TAG, sqlData);
        db.execSQL(sqlData);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns true only when the insert produced a row. A null account returns false before the
     * table is touched, so the previously stored account remains.
     */
    public boolean addAccount(Define.AccountInfo account) {
        boolean bRes = false;
        if (account == null) {
            LogHelper.debugLog(TAG, "account info is empty");
            return bRes;
        }

        try {
            // 本地已有账号的记录时，先清空账号表
            // Any stored row is deleted, whatever its id, so the table keeps only the new account.
            getWritableDatabase().delete(TABLE_NAME, null, null);

            ContentValues values = new ContentValues();
            values.put("id", account.id);
            values.put("username", account.username);
            values.put("nickname", account.nickname);
            values.put("commission", account.commission);
            values.put("money", account.money);
            values.put("point", account.point);
            values.put("likenum", account.likenum);
            values.put("follownum", account.follownum);
            values.put("followednum", account.followednum);
            values.put("tagnum", account.tagnum);
            values.put("battlenum", account.battlenum);
            values.put("photonum", account.photonum);
            values.put("photo", account.photo);
            values.put("sex", account.sex);
            values.put("location", account.location);
            values.put("type", account.type);
            // ContentValues binds the boolean as 1 or 0 in SQLite, and getLoginedAccountInfo turns
            // it back by comparing the stored integer with 1.
            values.put("isfriend", account.isfriend);

            // insert returns the new row id, or -1 when it fails.
            long rowId = getWritableDatabase().insert(TABLE_NAME, null, values);
            // If this insert fails after the delete above, the table is left empty and
            // getLoginedAccountInfo then returns null.
            if (-1 != rowId) {
                bRes = true;
            }
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "addAccount exception: " + e.toString());
        }
        return bRes;
    }

    public void updateAccount(Define.AccountInfo account) {
        if (account != null) {
            try {

                ContentValues values = new ContentValues();
                values.put("id", account.id);
                values.put("username", account.username);
                values.put("nickname", account.nickname);
                values.put("commission", account.commission);
                values.put("money", account.money);
                values.put("point", account.point);
                values.put("likenum", account.likenum);
                values.put("follownum", account.follownum);
                values.put("followednum", account.followednum);
                values.put("tagnum", account.tagnum);
                values.put("battlenum", account.battlenum);
                values.put("photonum", account.photonum);
                values.put("photo", account.photo);
                values.put("sex", account.sex);
                values.put("location", account.location);
                values.put("type", account.type);
                values.put("isfriend", account.isfriend);

                // Matching rows are overwritten in every listed column, including id itself. When
                // no row matches, nothing changes, the returned count is ignored and nothing is
                // logged.
                getWritableDatabase().update(TABLE_NAME, values, "id = ?", new String[]{account.id});
            } catch (Exception e) {
                LogHelper.debugLog(TAG, "updateAccount:exception: " + e.toString());
            }
        }
    }

    public boolean deleteAccount(Define.AccountInfo account) {
        boolean bRes = false;
        if (account == null) {
            LogHelper.debugLog(TAG, "deleteAccount:account info is null.");
            return bRes;
        }

        try {
            // Returns true only when exactly one row was removed. No match gives false, and so do
            // several rows sharing the id, even though all of them are deleted.
            int count = getWritableDatabase().delete(TABLE_NAME, "id = ?", new String[]{account.id});
            if (1 == count) {
                bRes = true;
            }
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "deleteAccount exception: " + e.toString());
        }
        return bRes;
    }

    /**
     * Returns null when the table is empty or the query throws.
     */
    public Define.AccountInfo getLoginedAccountInfo() {
        Define.AccountInfo account = null;
        try {
            // addAccount keeps one row, so the first row is the signed-in account.
            Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                account = new Define.AccountInfo();
                account.id = cursor.getString(cursor.getColumnIndex("id"));
                account.username = cursor.getString(cursor.getColumnIndex("username"));
                account.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                account.commission = cursor.getString(cursor.getColumnIndex("commission"));
                account.money = cursor.getString(cursor.getColumnIndex("money"));
                account.point = cursor.getString(cursor.getColumnIndex("point"));
                account.likenum = cursor.getString(cursor.getColumnIndex("likenum"));
                account.follownum = cursor.getString(cursor.getColumnIndex("follownum"));
                account.followednum = cursor.getString(cursor.getColumnIndex("followednum"));
                account.tagnum = cursor.getString(cursor.getColumnIndex("tagnum"));
                account.battlenum = cursor.getString(cursor.getColumnIndex("battlenum"));
                account.photonum = cursor.getString(cursor.getColumnIndex("photonum"));
                account.photo = cursor.getString(cursor.getColumnIndex("photo"));
                account.sex = cursor.getString(cursor.getColumnIndex("sex"));
                account.location = cursor.getString(cursor.getColumnIndex("location"));
                account.type = cursor.getString(cursor.getColumnIndex("type"));
                // Any stored value other than 1, including NULL, reads as false.
                account.isfriend = cursor.getInt(cursor.getColumnIndex("isfriend")) == 1;
                account.id = cursor.getString(cursor.getColumnIndex("id"));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogHelper.debugLog(TAG, "getLoginedAccountInfo:exception: " + e.toString());
        }
        return account;
    }
}
