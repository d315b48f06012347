/*
 * Reads and writes rows of the Category table through the shared DataBaseManager. Most methods
 * call checkIsOpen before touching the database and close it in a finally block, so each call
 * opens and releases the connection on its own and a throw still closes it. Reads project the
 * literal string ID,Name as a single column list, which SQLite expands into two result columns,
 * and readCursor maps them back by position. Writes take the generic ModelBase and cast it to
 * Category.
 */
package pl.talronor.allwallpapersbase.repositiories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import pl.talronor.allwallpapersbase.asynctask.ReadRepositoryAsyncTask;
import pl.talronor.allwallpapersbase.entities.Category;
import pl.talronor.allwallpapersbase.entities.ModelBase;

public class CategoryRepository extends BaseRepository<Category> {

    /**
     * Column order here fixes the bind positions in INSERT_TO_CATEGORIES and the cursor indexes in
     * readCursor: ID at 0, Name at 1.
     */
    private String columns = "ID,Name";
    private final String INSERT_TO_CATEGORIES = "INSERT INTO Category(" + columns + ")  Values(?,?)";

    /**
     * Compiles the insert once and reuses it for every category, clearing bindings between rows.
     * An empty list inserts nothing and still returns true. Rows executed before a failing one
     * remain, as the loop runs outside a transaction.
     */
    public boolean createAll(ArrayList<Category> categories) {
        try {
            dbm.checkIsOpen();
            SQLiteStatement insertStmt = dbm.getDataBase().compileStatement(INSERT_TO_CATEGORIES);
            for (Category cat : categories) {
                insertStmt.bindLong(1, cat.getId());
                insertStmt.bindString(2, cat.getName());

                insertStmt.execute();
                insertStmt.clearBindings();
            }
            insertStmt.close();
            return true;
        } finally {
            dbm.close();
        }
    }

    @Override
    public boolean create(ModelBase object) {
        boolean result = false;
        try {
            dbm.checkIsOpen();
            // The cast comes before the null check: a null object casts to null and returns false
            // below, while a non-Category throws ClassCastException here.
            Category category = (Category) object;

            if (category == null)
                return false;
            SQLiteStatement insertStmt = dbm.getDataBase().compileStatement(INSERT_TO_CATEGORIES);
            insertStmt.bindLong(1, category.getId());
            insertStmt.bindString(2, category.getName());

            // executeInsert yields the new row ID or -1 on failure, so only a positive row ID
            // counts as success.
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
        return delete(object.getId());
    }

    @Override
    public boolean delete(int Id) {
        SQLiteDatabase db = dbm.getDataBase();
        return db.delete("Category", "ID=?",
                new String[]{String.valueOf(Id)}) > 0;
    }

    public boolean deleteAll() {
        boolean result = false;
        try {
            dbm.checkIsOpen();

            SQLiteDatabase db = dbm.getDataBase();
            // A null where clause deletes every row and returns the count, so an already empty
            // table gives false, as does any swallowed exception.
            result = db.delete("Category", null, null) > 0;
        } catch (Exception e) {
        } finally {
            dbm.close();
        }
        return result;
    }

    @Override
    public Category read(int Id) {
        Category category = null;
        try {
            dbm.checkIsOpen();
            SQLiteDatabase db = dbm.getDataBase();

            Cursor cursor = db.query("Category", new String[]{columns},
                    "ID=?",
                    new String[]{String.valueOf(Id)}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                category = readCursor(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            dbm.close();
        }
        return category;
    }

    @Override
    public ArrayList<Category> readAll(Bundle searchCriteria) {
        ArrayList<Category> categories = new ArrayList<>();
        try {
            dbm.checkIsOpen();

            String selection = null;
            String[] selectionArgs = null;
            String orderBy = null;

            if (searchCriteria != null) {

                String objectName = searchCriteria.getString(ReadRepositoryAsyncTask.BUNDLE_OBJECT_NAME);
                if (!TextUtils.isEmpty(objectName)) {
                    // prefix search on the category name
                    selection = "Name LIKE ?";
                    // For example, Nat becomes Nat% and matches Nature; SQLite LIKE ignores case
                    // for ASCII letters.
                    selectionArgs = new String[]{objectName + "%"};
                    orderBy += " LIMIT 10";
                }
            }
            SQLiteDatabase db = dbm.getDataBase();

            Cursor cursor = db.query("Category", new String[]{columns}, selection, selectionArgs, null,
                    null, orderBy);
            if (cursor.moveToFirst()) {
                do {
                    categories.add(readCursor(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } finally {
            dbm.close();
        }
        return categories;
    }

    private Category readCursor(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getInt(0));
        category.setName(cursor.getString(1));
        return category;
    }
}
