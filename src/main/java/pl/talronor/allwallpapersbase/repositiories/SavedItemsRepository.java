/*
 * Stores saved file URLs in the SavedItem table through the shared DataBaseManager, opening it
 * with checkIsOpen and closing it in a finally block around each database call. Inserts write only
 * the URL and leave the ID to the database, while reads add the ID column back in front. Items can
 * be removed either by URL or by ID.
 */
package pl.talronor.allwallpapersbase.repositiories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;

import java.util.ArrayList;

import pl.talronor.allwallpapersbase.entities.ModelBase;
import pl.talronor.allwallpapersbase.entities.SavedItem;

public class SavedItemsRepository extends BaseRepository<SavedItem> {

    private String columns = "urlToFile";
    /**
     * Reads use ID,urlToFile so readCursor finds the ID at index 0 and the URL at index 1.
     */
    private String columnsToRead = "ID," + columns;
    private final String INSERT_TO_SAVED_ITEM = "INSERT INTO SavedItem(" + columns + ")  Values(?)";

    @Override
    public boolean create(ModelBase object) {
        boolean result = false;
        try {
            dbm.checkIsOpen();
            // A null object casts to null and returns false below; any other ModelBase type throws
            // ClassCastException here.
            SavedItem savedItem = (SavedItem) object;

            if (object == null)
                return false;
            SQLiteStatement insertStmt = dbm.getDataBase().compileStatement(INSERT_TO_SAVED_ITEM);
            insertStmt.bindString(1, savedItem.getUrlToFile());

            result = insertStmt.executeInsert() > 0;
            insertStmt.close();
        } finally {
            dbm.close();
        }

        return result;
    }

    @Override
    public boolean update(ModelBase object) {
        return false;
    }

    @Override
    public boolean delete(ModelBase object) {

        boolean result = false;
        // Anything that is not a SavedItem, null included, returns false without opening the
        // database. The match is on urlToFile, so every row holding that URL is removed.
        if (object instanceof SavedItem) {
            SavedItem savedItem = (SavedItem) object;
            try {
                dbm.checkIsOpen();
                SQLiteDatabase db = dbm.getDataBase();

                result = db.delete("SavedItem", "urlToFile=?",
                        new String[]{savedItem.getUrlToFile()}) > 0;
            } finally {
                dbm.close();
            }
        }
        return result;
    }

    @Override
    public boolean delete(int Id) {
        try {
            dbm.checkIsOpen();
            SQLiteDatabase db = dbm.getDataBase();

            // The return value is computed before the finally block closes the database.
            return db.delete("SavedItem", "ID=?",
                    new String[]{String.valueOf(Id)}) > 0;
        } finally {
            dbm.close();
        }
    }


    @Override
    public SavedItem read(int Id) {
        return null;
    }

    @Override
    public ArrayList<SavedItem> readAll(Bundle searchCriteria) {
        ArrayList<SavedItem> savedItems = new ArrayList<>();
        try {
            dbm.checkIsOpen();

            String selection = null;
            String[] selectionArgs = null;
            // Search criteria are ignored; every row comes back sorted by ascending ID.
            String orderBy = "ID";

            SQLiteDatabase db = dbm.getDataBase();

            Cursor cursor = db.query("SavedItem", new String[]{columnsToRead}, selection, selectionArgs, null,
                    null, orderBy);
            if (cursor.moveToFirst()) {
                do {
                    savedItems.add(readCursor(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            dbm.close();
        }
        return savedItems;
    }

    private SavedItem readCursor(Cursor cursor) {
        SavedItem savedItem = new SavedItem();
        savedItem.setId(cursor.getInt(0));
        savedItem.setUrlToFile(cursor.getString(1));
        return savedItem;
    }
}
