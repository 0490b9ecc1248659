/*
 * Stand-in for the host's media store: a device's legacy media provider (authority "media",
 * the Images and Video tables behind MediaStore.Images.Media / MediaStore.Video.Media) together
 * with the media scanner's ACTION_MEDIA_SCANNER_SCAN_FILE broadcast. Rows keep the _data path
 * they are given; bucket_id and bucket_display_name come from the file's parent folder, as a
 * device computes them. Registered by the start runner and the tests (it is not in the manifest).
 */
package host;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

public class LegacyMediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    // MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE / MEDIA_TYPE_VIDEO
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 3;

    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEOS = 3, VIDEO_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEOS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
    }

    private SQLiteDatabase db;

    /** Indexes the file named by a scan request, as the media scanner does. */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null && intent.getData().getPath() != null) {
                scanFile(new File(intent.getData().getPath()));
            }
        }
    };

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT, media_type INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, _size INTEGER)");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(scanReceiver, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /**
     * Adds the file to the table for its kind (by extension), or refreshes its row when it is
     * already there; a file that no longer exists loses its row. Returns the row's uri, or null.
     */
    public Uri scanFile(File file) {
        String mime = mimeType(file.getName());
        if (mime == null) {
            return null;
        }
        Uri collection = mime.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] path = {file.getPath()};
        if (!file.exists()) {
            delete(collection, "_data=?", path);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("mime_type", mime);
        values.put("date_modified", file.lastModified() / 1000);
        values.put("_size", file.length());
        Cursor cursor = query(collection, new String[]{"_id"}, "_data=?", path, null);
        try {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                update(collection, values, "_id=?", new String[]{String.valueOf(id)});
                return ContentUris.withAppendedId(collection, id);
            }
        } finally {
            cursor.close();
        }
        return insert(collection, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        builder.appendWhere(where(uri));
        Cursor cursor = builder.query(db, projection, selection, args(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != IMAGES && match != VIDEOS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        row.put("media_type", match == IMAGES ? TYPE_IMAGE : TYPE_VIDEO);
        fillFromPath(row);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        fillFromPath(row);
        int count = db.update(TABLE, row, and(where(uri), selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, and(where(uri), selection), args(uri, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return "vnd.android.cursor.dir/image";
            case VIDEOS:
                return "vnd.android.cursor.dir/video";
            default:
                return null;
        }
    }

    /** The rows a uri names: its table, and one row when the uri ends in an id. */
    private static String where(Uri uri) {
        switch (MATCHER.match(uri)) {
            case IMAGES:
                return "media_type=" + TYPE_IMAGE;
            case VIDEOS:
                return "media_type=" + TYPE_VIDEO;
            case IMAGE_ID:
                return "media_type=" + TYPE_IMAGE + " AND _id=?";
            case VIDEO_ID:
                return "media_type=" + TYPE_VIDEO + " AND _id=?";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The selection's arguments, after the id that where(uri) asks for when the uri ends in one. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != IMAGE_ID && match != VIDEO_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }

    private static String and(String where, String selection) {
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    /** Columns a device derives from _data: the bucket (parent folder), names, size, type. */
    private static void fillFromPath(ContentValues row) {
        String data = row.getAsString("_data");
        if (data == null) {
            return;
        }
        File file = new File(data);
        File parent = file.getParentFile();
        if (parent != null) {
            row.put("bucket_id", String.valueOf(parent.getPath().toLowerCase(Locale.ROOT).hashCode()));
            row.put("bucket_display_name", parent.getName());
        }
        String name = file.getName();
        if (!row.containsKey("_display_name")) {
            row.put("_display_name", name);
        }
        if (!row.containsKey("title")) {
            int dot = name.lastIndexOf('.');
            row.put("title", dot > 0 ? name.substring(0, dot) : name);
        }
        if (!row.containsKey("mime_type")) {
            row.put("mime_type", mimeType(name));
        }
        if (!row.containsKey("_size") && file.exists()) {
            row.put("_size", file.length());
        }
        if (!row.containsKey("date_modified") && file.exists()) {
            row.put("date_modified", file.lastModified() / 1000);
        }
    }

    /** Image or video MIME type by file extension; null for any other file. */
    public static String mimeType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "image/" + ext;
            case "mp4":
            case "webm":
                return "video/" + ext;
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "avi":
                return "video/avi";
            case "mov":
                return "video/quicktime";
            default:
                return null;
        }
    }

    private void notifyChange(Uri uri) {
        int match = MATCHER.match(uri);
        Uri collection = match == IMAGE_ID || match == VIDEO_ID ? ContentUris.removeId(uri) : uri;
        getContext().getContentResolver().notifyChange(collection, null);
    }
}
