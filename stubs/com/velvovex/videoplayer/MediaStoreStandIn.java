/*
 * Unlike the real media store, query here ignores selection, selectionArgs and sortOrder and
 * returns every row of the collection in insertion order. delete ignores its selection and removes
 * only by the id in the URI.
 */
package com.velvovex.videoplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's media store (authority "media") under Robolectric, answering as a
 * phone at SDK 28 does for the calls the app makes. It keeps the rows inserted into each
 * collection (video, images), _data included, and takes the bucket name from the parent folder of
 * _data when none is given. A query on a collection answers the asked columns of its rows, and
 * MediaStore.Images.Media.insertImage gets its row, a writable file for it and its update.
 */
public class MediaStoreStandIn extends ContentProvider {
    private final Map<String, List<ContentValues>> collections = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/external/video/media[/id] belongs to "external/video/media". */
    private List<ContentValues> collection(Uri uri) {
        String key = String.join("/", uri.getPathSegments().subList(0, 3));
        return collections.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private ContentValues row(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        for (ContentValues row : collection(uri)) {
            if (row.getAsLong(MediaStore.MediaColumns._ID) == id) return row;
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null && !row.containsKey(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(data).getParentFile().getName());
        }
        collection(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : collection(uri)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = row(uri);
        if (row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            row.put(MediaStore.MediaColumns.DATA, new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri)).getPath());
        }
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            row(uri).putAll(values);
            return 1;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return collection(uri).removeIf(row -> row.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
