/*
 * Base for SQLite-backed models. It holds the row id and supplies the id column's table fragment,
 * and it writes and reads that column. persist picks the path: a positive id goes to the subclass
 * update, and any other id goes to the subclass save as a new row.
 */
package com.zennotor.petvet.alarm.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennotor.petvet.alarm.Util;

abstract class AbstractModel {

    static final String COL_ID = "_id";

    /**
     * The fragment ends in a comma and a space, so whoever builds the table statement has to
     * append at least one more column definition after it.
     */
    static String getSql() {
        return Util.concat(COL_ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ");
    }

    protected long id;

    void update(ContentValues cv) {
        cv.put(COL_ID, id);
    }

    void load(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex(COL_ID));
    }

    /**
     * Setting the id back to 0 makes the next persist call take the save (insert) path instead of
     * update.
     */
    protected void reset() {
        this.id = 0;
    }

    abstract boolean update(SQLiteDatabase db);

    abstract long save(SQLiteDatabase db);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // Updates an existing row or inserts a new one; returns the row id, or 0 on failure.
    public long persist(SQLiteDatabase db) {
        long id = 0;
        if (this.id > 0) {
            if (update(db)) {
                id = this.id;
            }
        } else {
            id = save(db);
        }
        return id;
    }

}
