package com.zennotor.petvet.alarm.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A model kept in one table. Inserts and updates write only the columns whose fields were set.
 */
abstract class TableModel extends AbstractModel {

    abstract String tableName();

    /** The columns whose fields were set. */
    abstract ContentValues values();

    @Override
    long save(SQLiteDatabase db) {
        // Only a new row (id 0) is inserted; the id is left to AUTOINCREMENT. A negative id (a
        // missing extra) inserts nothing.
        if (id != 0) return 0;
        long rowId = db.insert(tableName(), COL_ID, values());
        if (rowId > 0) {
            id = rowId;
            return rowId;
        }
        return 0;
    }

    @Override
    boolean update(SQLiteDatabase db) {
        ContentValues cv = values();
        if (cv.size() == 0) return true;
        return db.update(tableName(), cv, COL_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /** Reads the row with this id; returns false, leaving the fields as they were, if none. */
    public boolean load(SQLiteDatabase db) {
        return load(db, COL_ID, id);
    }

    /** Reads the first row whose column holds the value, in id order. */
    boolean load(SQLiteDatabase db, String column, long value) {
        Cursor cursor = db.query(tableName(), null, column + " = ?", new String[]{String.valueOf(value)}, null, null, COL_ID, "1");
        try {
            if (cursor.moveToFirst()) {
                load(cursor);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
