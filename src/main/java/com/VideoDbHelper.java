/*
 * Copies the device's videos from the media store into a local SQLite table and hands out cursors
 * over it: one bucket folder or every video, in insertion order or sorted by name or duration.
 * open() must come first, because it sets the db field that the query methods read. Each call to
 * open() empties and refills the table, so the rows match the media store as of the last open.
 * Every cursor carries all five columns, folder included, and the caller must close it.
 */
package com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

/**
 * The app's own database of the device's videos, one table filled from the media store. Every
 * list has the columns video_id, name, path and length (milliseconds).
 */
public class VideoDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "videos";
    private final Context context;
    /**
     * Null until open() runs, so calling a query method before open() throws NullPointerException.
     */
    private SQLiteDatabase db;

    public VideoDbHelper(Context context) {
        super(context, "videos.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (video_id INTEGER, name TEXT, path TEXT, length INTEGER, folder TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database and refreshes the table from the media store, in the media store's order.
     */
    public void open() {
        db = getWritableDatabase();
        // No selection or sort order is passed, so the provider's order becomes the insertion and
        // rowid order. The column indexes read below follow this projection.
        Cursor media = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        db.beginTransaction();
        try {
            // Clearing shares the transaction with the inserts, so a failure before
            // setTransactionSuccessful rolls back to the old rows. A null cursor leaves the table
            // empty.
            db.delete(TABLE, null, null);
            while (media != null && media.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("video_id", media.getLong(0));
                values.put("name", media.getString(1));
                values.put("path", media.getString(2));
                values.put("length", media.getLong(3));
                values.put("folder", media.getString(4));
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            if (media != null) media.close();
        }
    }

    private Cursor folder(String folderName, String orderBy) {
        return db.query(TABLE, null, "folder = ?", new String[]{folderName}, null, null, orderBy);
    }

    private Cursor all(String orderBy) {
        return db.query(TABLE, null, null, null, null, null, orderBy);
    }

    public Cursor getFolderVideos(String folderName) {
        // rowid follows insertion, so this keeps the media store's order.
        return folder(folderName, "rowid");
    }

    public Cursor getFolderVideosSortOne(String folderName) {
        return folder(folderName, "name COLLATE NOCASE");
    }

    public Cursor getFolderVideosSortTwo(String folderName) {
        return folder(folderName, "name COLLATE NOCASE DESC");
    }

    public Cursor getFolderVideosSortThree(String folderName) {
        return folder(folderName, "length");
    }

    public Cursor getFolderVideosSortFour(String folderName) {
        return folder(folderName, "length DESC");
    }

    /**
     * The four methods from here on ignore folders and sort every row.
     */
    public Cursor getVideosSortFive() {
        return all("name COLLATE NOCASE");
    }

    public Cursor getVideosSortSix() {
        return all("name COLLATE NOCASE DESC");
    }

    public Cursor getVideosSortSeven() {
        return all("length");
    }

    public Cursor getVideosSortEight() {
        return all("length DESC");
    }
}
