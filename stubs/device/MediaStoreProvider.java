package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * Stand-in for the device's MediaStore (authority {@code media}), which Robolectric lacks: each
 * query scans the video files under the external storage folder into an in-memory SQLite table
 * and runs the caller's projection, selection and order on it. A URI that ends in an id answers
 * that one row. Durations come from Debian's {@code ffprobe}.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
            + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, duration INTEGER";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        scan(db, Environment.getExternalStorageDirectory());
        // On a device the app's own external files lie inside that folder; Robolectric keeps them
        // apart, so they are scanned as well.
        File appFiles = getContext().getExternalFilesDir(null);
        if (appFiles != null && !appFiles.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
            scan(db, appFiles);
        }
        String id = uri.getLastPathSegment();
        if (id != null && id.matches("\\d+")) {
            selection = "_id = ?";
            selectionArgs = new String[]{id};
        }
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void scan(SQLiteDatabase db, File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                scan(db, file);
            } else if (extension.matches("mp4|m4v|mkv|avi|mov|flv|3gp|webm|gif")) {
                String folderPath = file.getParent();
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("_display_name", name);
                row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                row.put("bucket_id", String.valueOf(folderPath.toLowerCase(Locale.ROOT).hashCode()));
                row.put("bucket_display_name", file.getParentFile().getName());
                row.put("datetaken", file.lastModified());
                row.put("duration", durationMs(file));
                db.insert("video", null, row);
            }
        }
    }

    private static long durationMs(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getAbsolutePath()).start();
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            process.waitFor();
            return (long) (Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
