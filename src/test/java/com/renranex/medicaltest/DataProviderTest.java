/*
 * Exercises the provider end to end through the content resolver. Two rows, for users 7 and 8, are
 * inserted and the MIME types of the table and row URIs are checked. Pending rows are then
 * filtered, marked uploaded and deleted by userId, with a count checked after each step. Finally,
 * notifications are written straight into the "medicaltest" database and the "maxcoloumn" call is
 * asked for each user. The steps build on each other, so their order matters.
 */
package com.renranex.medicaltest;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.renranex.medicaltest.provider.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataProvider through its content URI and its call "maxcoloumn". */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    @Test
    public void pendingTestsAndHighestNotificationId() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues test = new ContentValues();
        test.put(DataProvider.USER_ID, 7);
        test.put(DataProvider.testId, 2);
        test.put(DataProvider.scanImage, "data:image/png;base64,AAAA");
        Uri row = resolver.insert(DataProvider.TABLE_NAME_URI, test);
        // The same ContentValues is reused with only USER_ID changed, so the second row has the
        // same testId and scanImage under user 8.
        test.put(DataProvider.USER_ID, 8);
        resolver.insert(DataProvider.TABLE_NAME_URI, test);
        assertEquals("vnd.android.cursor.dir/vnd.example.medicaltest", resolver.getType(DataProvider.TABLE_NAME_URI));
        // The row URI that insert returns ends in the new id, which is parsed back out and checked
        // further down.
        assertEquals("vnd.android.cursor.item/vnd.example.medicaltest", resolver.getType(row));

        String[] user7 = {"7"};
        // Only user 7's row matches, since user 8's row is filtered out by the userId argument.
        try (Cursor cursor = resolver.query(DataProvider.TABLE_NAME_URI, null, "userId = ? AND is_uploaded = 0", user7, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(ContentUris.parseId(row), cursor.getLong(cursor.getColumnIndex(DataProvider._ID)));
            assertEquals(2, cursor.getInt(cursor.getColumnIndex(DataProvider.testId)));
        }
        ContentValues uploaded = new ContentValues();
        uploaded.put(DataProvider.IS_UPLOADED, 1);
        // Marks user 7's one row as uploaded, so the pending query below finds only user 8's row.
        assertEquals(1, resolver.update(DataProvider.TABLE_NAME_URI, uploaded, "userId = ?", user7));
        try (Cursor cursor = resolver.query(DataProvider.TABLE_NAME_URI, null, "is_uploaded = 0", null, null)) {
            assertEquals(1, cursor.getCount());
        }
        // Removes user 7's row, which leaves user 8's as the one row in the whole table.
        assertEquals(1, resolver.delete(DataProvider.TABLE_NAME_URI, "userId = ?", user7));
        try (Cursor cursor = resolver.query(DataProvider.TABLE_NAME_URI, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }

        // notifications of two users, then the call for each
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("medicaltest", 0, null);
        // User 7 gets ids 3 and 9 and user 8 gets 12, so a per-user maximum can be told apart from
        // a table-wide one.
        for (int[] notification : new int[][]{{3, 7}, {9, 7}, {12, 8}}) {
            db.execSQL("INSERT INTO notifications (notificationid, userid) VALUES (?, ?)", new Object[]{notification[0], notification[1]});
        }
        Bundle extras = new Bundle();
        extras.putInt("userid", 7);
        // 9 is the larger of user 7's ids 3 and 9; 12 belongs to user 8 and must not count.
        assertEquals(9, resolver.call(DataProvider.TABLE_NAME_URI, "maxcoloumn", null, extras).getInt("count"));
        extras.putInt("userid", 5);
        // putInt replaces the earlier userid in the reused Bundle; user 5 has no notifications, so
        // "count" comes back as 0.
        assertEquals(0, resolver.call(DataProvider.TABLE_NAME_URI, "maxcoloumn", null, extras).getInt("count"));
    }
}
