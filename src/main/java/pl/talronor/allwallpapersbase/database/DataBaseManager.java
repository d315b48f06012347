package pl.talronor.allwallpapersbase.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide access to the app's SQLite database. Repository calls run on AsyncTask threads and
 * the UI thread at once, so every checkIsOpen is counted and close shuts the database only when
 * the last open call has closed.
 */
public class DataBaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "wallpapers.db";
    /**
     * Raising this runs onUpgrade on existing databases instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * volatile, so getInstance, which is not synchronized, sees the instance published by
     * inicjalizeInstance.
     */
    private static volatile DataBaseManager instance = null;

    private SQLiteDatabase dataBase;
    private int openCount;

    private DataBaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Each call replaces the instance, so the old one's open count and database are dropped.
     */
    public static synchronized void inicjalizeInstance(Context context) {
        instance = new DataBaseManager(context.getApplicationContext());
    }

    /**
     * inicjalizeInstance must have run first, otherwise this is null.
     */
    public static DataBaseManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Category(ID INTEGER PRIMARY KEY, Name TEXT)");
        db.execSQL("CREATE TABLE SavedItem(ID INTEGER PRIMARY KEY AUTOINCREMENT, urlToFile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call must be matched by exactly one close, or the database stays open or shuts under
     * another caller.
     */
    public synchronized void checkIsOpen() {
        openCount++;
        getDataBase();
    }

    /**
     * Opens the database when it is not open, so callers that skip checkIsOpen still get one.
     */
    public synchronized SQLiteDatabase getDataBase() {
        if (dataBase == null || !dataBase.isOpen())
            dataBase = getWritableDatabase();
        return dataBase;
    }

    @Override
    public synchronized void close() {
        // The count never goes below zero; a surplus close closes again.
        if (openCount > 0)
            openCount--;
        if (openCount == 0) {
            super.close();
            // Cleared so the next getDataBase reopens rather than returning a closed handle.
            dataBase = null;
        }
    }

    public long getItemCountInTable(String table) {
        // One checkIsOpen and one close per call, the close running even when the query throws.
        try {
            checkIsOpen();
            return DatabaseUtils.queryNumEntries(getDataBase(), table);
        } finally {
            close();
        }
    }
}
