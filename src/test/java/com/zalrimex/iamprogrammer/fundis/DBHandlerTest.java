/*
 * Checks DBHandler against SQLite under Robolectric. Saved titled messages must be read back by
 * getData in save order with a fixed layout. Opening a database created at the previous version
 * must keep the saved login and leave message saving working.
 */
package com.zalrimex.iamprogrammer.fundis;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    @Test
    public void titledMessagesAreReadBack() {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // An empty table reads as an empty string; each Robolectric test starts with fresh app
        // storage.
        assertEquals("", db.getData());

        db.save("Welcome", "Your fundi is on the way");
        db.save("It's done", "Rate the job");
        // Each row becomes "Title :" plus the title, a newline, "Message " plus the message, and
        // two newlines, in insertion order.
        assertEquals("Title :Welcome\nMessage Your fundi is on the way\n\nTitle :It's done\nMessage Rate the job\n\n", db.getData());
    }

    @Test
    public void upgradeKeepsTheSavedLogin() {
        // Opening at DATABASE_VERSION - 1 creates the file with only the details table, as it was
        // at the previous version.
        SQLiteOpenHelper older = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), DBHandler.DATABASE_NAME, null, DBHandler.DATABASE_VERSION - 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE details ( email TEXT(1000), password TEXT(1000), iscompany TEXT(1000) )");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int from, int to) {
            }
        };
        older.getWritableDatabase().execSQL("INSERT INTO details VALUES (?,?,?)", new Object[]{"jane@example.com", "secret", "FALSE"});
        // Closed so DBHandler opens the same file at the higher version, which makes
        // SQLiteOpenHelper run DBHandler's onUpgrade.
        older.close();

        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // The row inserted before the upgrade is still read.
        assertEquals("jane@example.com", db.getLastEmail());
        // Saving a message must not throw after the upgrade, so the message storage has to exist
        // by then.
        db.save("Welcome", "Your fundi is on the way");
    }
}
