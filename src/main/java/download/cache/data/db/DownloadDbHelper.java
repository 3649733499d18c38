/*
 * Creates and opens the download database for CacheInitializer. getInstance gives one helper per
 * process, getDatabase opens a writable SQLiteDatabase, and onCreate makes both tables on first
 * open. The UNIQUE url columns keep one row per URL and let CacheInitializer.addDownload replace a
 * row.
 */
package download.cache.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: file downloads (table downloads) and video cache tasks (table
 * videotasks), one row per URL in each. CacheInitializer works on it.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;

    private static DownloadDbHelper instance;

    private DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the long-lived helper holds no
            // Activity. The first caller's context decides, and later ones are ignored.
            instance = new DownloadDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the database cannot be opened.
     */
    public SQLiteDatabase getDatabase() {
        try {
            // A failure to open is printed and reported as null, so every caller has to check.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names are the keys that CacheInitializer reads and writes by name.
        db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, filename TEXT,"
                + " state INTEGER, ifpause INTEGER, connecttype INTEGER, downloadtype INTEGER, totalsize INTEGER,"
                + " downloadsize INTEGER, versionname TEXT, packagename TEXT, lasttimestamp INTEGER)");
        db.execSQL("CREATE TABLE videotasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, filename TEXT,"
                + " taskstate INTEGER, ifpause INTEGER, connecttype INTEGER, downloadsize INTEGER, totalsize INTEGER,"
                + " downloadtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
