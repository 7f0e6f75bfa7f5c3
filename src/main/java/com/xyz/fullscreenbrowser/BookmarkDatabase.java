/*
 * Stores bookmarks in a SQLite table through SQLiteOpenHelper. onCreate builds the table and seeds
 * three default entries, and each public method fetches the readable or writable database when it
 * is called. Reads go through queryBookmarks, which orders rows by descending _id, so the newest
 * row comes first. Writers therefore insert lists back to front, which makes the read order match
 * the list order.
 */
package com.xyz.fullscreenbrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDatabase extends SQLiteOpenHelper {
    Context context;

    public BookmarkDatabase(Context context) {
        super(context, "dbb", null, 5);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (" +
                "_id INTEGER PRIMARY KEY," +
                "title TEXT," +
                "url TEXT NOT NULL," +
                "visits INTEGER NOT NULL DEFAULT 0," +
                "date LONG NOT NULL DEFAULT 0" +
                ");");
        String defaultBookmarks[][] = new String[][]{
                new String[]{"http://google.com", "Google"},
                new String[]{"http://youtube.com", "YouTube"},
                new String[]{"http://wikipedia.org", "Wikipedia"},
        };
        // Iterating backwards gives index 0 the highest _id, so the descending query lists it
        // first.
        for (int z = defaultBookmarks.length - 1; z >= 0; z--) {
            saveBookmark(db, defaultBookmarks[z][0], defaultBookmarks[z][1]);
        }

    }

    /**
     * Takes the database as a parameter so onCreate can insert into the database it was handed.
     * Visits and date fall back to their column defaults of 0. insertOrThrow raises an exception
     * on failure, for example a null url breaking the NOT NULL constraint.
     */
    private void saveBookmark(SQLiteDatabase db, String url, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        db.insertOrThrow("bookmarks", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void saveBookmark(Bookmark bookmark) {
        saveBookmark(bookmark.url, bookmark.title);
    }

    public void saveBookmark(String url, String title) {
        saveBookmark(getWritableDatabase(), url, title);
    }

    /**
     * Copies url and title from each row into a new Bookmark, in the cursor's descending-_id
     * order. An empty table yields an empty list. Column indices are looked up once, before the
     * loop.
     */
    List<Bookmark> getBookmarks() {
        List<Bookmark> bookmarks = new ArrayList<Bookmark>();
        Cursor cursor = queryBookmarks();
        int urlColumnIndex = cursor.getColumnIndex("url");
        int titleColumnIndex = cursor.getColumnIndex("title");
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.url = cursor.getString(urlColumnIndex);
            bookmark.title = cursor.getString(titleColumnIndex);
            bookmarks.add(bookmark);
        }
        cursor.close();
        return bookmarks;
    }

    public void incrementVisits(String url) {
        // The url is bound as an argument rather than joined into the SQL text. Every row with
        // exactly that url is incremented, and nothing changes when no row matches.
        getWritableDatabase().execSQL("UPDATE bookmarks SET visits=visits+1 WHERE url=?", new String[]{url});
    }

    /**
     * Deletes every row before re-inserting, so the visit counts and dates of the replaced rows
     * are reset to their defaults.
     */
    public void replaceBookmarks(List<Bookmark> bookmarks) {
        getWritableDatabase().execSQL("delete from bookmarks");
        for (int z = bookmarks.size() - 1; z >= 0; z--) {
            saveBookmark(bookmarks.get(z));
        }
    }

    /**
     * The caller owns the returned cursor and must close it, as getBookmarks does.
     */
    public Cursor queryBookmarks() {
        return getReadableDatabase().query("bookmarks", null, null, null, null, null, "_id desc");
    }


    class Bookmark {
        public String url, title;
    }
}
