/*
 * Exposes a local SQLite table of test rows (user, test, type, patient, an image text and an
 * upload flag) through Android's ContentProvider interface, plus a call() hook that reads a second
 * notifications table. onCreate opens the database through the nested SQLiteOpenHelper, which
 * creates both tables on first open. The shared db field then serves every query, insert, update,
 * delete and call. The UriMatcher built in the static block maps the collection URI and its
 * numeric-row form to codes that query, getType, insert and update switch on. insert and update
 * notify the content resolver, so cursors registered by query can refresh.
 */
package com.renranex.medicaltest.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class DataProvider extends ContentProvider {

    static final String DATABASE_NAME = "medicaltest";
    static final int DATABASE_VERSION = 1;
    private static final String TAG = DataProvider.class.getName();
    private static final String PROVIDER_NAME = "com.renranex.medicaltest.provider";
    /**
     * This must agree with PROVIDER_NAME and TABLE_NAME, because insert builds row URIs from it
     * and the matcher accepts only that authority and path.
     */
    public static final String TABLE_NAME_URL = "content://com.renranex.medicaltest.provider/pendingtests";
    private static final int NOTI_TABLE_ID = 1;
    private static final int NOTI_TABLE_ROW = 2;

    //common table
    public static final String _ID = "_id";

    //pendingtests
    public static final String TABLE_NAME = "pendingtests";
    public static final String USER_ID = "userId";
    public static final String testId = "testId";
    public static final String testType = "testType";

    public static final String patientId = "patientId";
    public static final String scanImage = "scanImage";
    public static final String IS_UPLOADED = "is_uploaded";

    public static final Uri TABLE_NAME_URI = Uri.parse(TABLE_NAME_URL);


    // integer values used in content URI
    static final UriMatcher uriMatcher;

    static {
        // With NO_MATCH, match returns -1 for any unregistered URI, and each switch below sends
        // that to its default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, TABLE_NAME, NOTI_TABLE_ID);
        // The # wildcard matches one numeric path segment, so pendingtests/7 gives NOTI_TABLE_ROW.
        // Of the switches, only getType handles that code.
        uriMatcher.addURI(PROVIDER_NAME, TABLE_NAME + "/#", NOTI_TABLE_ROW);
    }

    /**
     * Because _id autoincrements, rows inserted without an _id get fresh, increasing ids.
     * is_uploaded starts at 0 unless the insert sets it.
     */
    static final String CREATE_DB_TABLE =
            " CREATE TABLE " + TABLE_NAME +
                    " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  " +
                    USER_ID + " INTEGER ,  " +
                    testId + " INTEGER,  " +
                    testType + " INTEGER,  " +
                    patientId + " INTEGER,  " +
                    scanImage + " TEXT,  " +
                    IS_UPLOADED + " INTEGER DEFAULT 0);";

    /**
     * The notifications that call("maxcoloumn") reads.
     */
    static final String CREATE_NOTIFICATIONS_TABLE =
            " CREATE TABLE notifications (notificationid INTEGER, userid INTEGER);";

    @Override
    public boolean onCreate() {

        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // getWritableDatabase runs DatabaseHelper.onCreate on the first open, so both tables exist
        // before any other method uses db.
        db = dbHelper.getWritableDatabase();

        //Dirty test to check if db is created
        if (db != null) {
            return true;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        Log.d(TAG, "Query the database");

        // the TABLE_NAME to query on
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Only the whole-table URI is queried; a single-row URI such as pendingtests/7 falls to
        // the default branch and throws.
        switch (uriMatcher.match(uri)) {

            case NOTI_TABLE_ID:
                queryBuilder.setTables(TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    // With no sort order given, rows come back by _id, which is insertion order
                    // for autoincremented ids.
                    sortOrder = _ID;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // groupBy and having are null, so selection and selectionArgs alone filter the rows.
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // register to watch a content URI for changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {


        String TABLE_NAME_TYPE = null;
        switch (uriMatcher.match(uri)) {
            // all rows
            case NOTI_TABLE_ID:
                TABLE_NAME_TYPE = "vnd.android.cursor.dir/vnd.example.medicaltest";
                break;
            // a single row
            case NOTI_TABLE_ROW:
                TABLE_NAME_TYPE = "vnd.android.cursor.item/vnd.example.medicaltest";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }


        return TABLE_NAME_TYPE;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        long rowID = 0;
        switch (uriMatcher.match(uri)) {
            case NOTI_TABLE_ID:
                // CONFLICT_REPLACE only matters when values carry an existing _id, since _id is
                // the only unique column; that row is then replaced instead of the insert failing.
                rowID = db.insertWithOnConflict(TABLE_NAME, "", values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        // If record is added successfully
        //Append the id to the given uri
        Uri _uri = null;
        // insertWithOnConflict returns -1 on failure, so the method then returns null and sends no
        // notification. On success, for example rowID 5, it returns and notifies pendingtests/5
        // under TABLE_NAME_URI.
        if (rowID > 0) {
            Log.d(TAG, "row added successfully" + rowID);
            _uri = ContentUris.withAppendedId(TABLE_NAME_URI, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
        }

        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String where, @Nullable String[] whereArgs) {
        int count = 0;
        // The URI is not matched here. Every call deletes from pendingtests using only where and
        // whereArgs, a null where removes all rows, and no change notification is sent.
        count = db.delete(TABLE_NAME, where, whereArgs);

        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {

        int count = 0;


        switch (uriMatcher.match(uri)) {
            case NOTI_TABLE_ID:
                Log.d(TAG, "Update User id values");
                // The count of changed rows is returned, and the collection URI itself is notified
                // even when count is 0.
                count = db.update(TABLE_NAME, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Log.d(TAG, "Create Database");
            // This runs only when the database file does not yet exist, so schema edits here reach
            // existing installs only through onUpgrade, which is empty at DATABASE_VERSION 1.
            db.execSQL(CREATE_DB_TABLE);
            db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // Writable database object.
    private SQLiteDatabase db;

    //call method

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        Bundle bundle = new Bundle();

        // Any other method name, or null extras, returns an empty Bundle. A missing userid key
        // reads as 0 through Bundle.getInt.
        if (method.equals("maxcoloumn")) {
            if (extras != null) {
                int userid = extras.getInt("userid");
                int val = getMaxColumnData(userid);
                bundle.putInt("count", val);
            }
        }

        return bundle;
    }

    /**
     * Compiles a single-value query for the highest notificationid stored for the user and narrows
     * the long result to int. The statement is closed in finally even if the query throws.
     */
    public int getMaxColumnData(int userid) {
        // userid is an int, so the concatenated SQL can only hold digits.
        SQLiteStatement stmt = db.compileStatement("SELECT MAX(notificationid) FROM notifications WHERE userid = " + userid);
        try {
            return (int) stmt.simpleQueryForLong();
        } finally {
            stmt.close();
        }
    }
}
