package com.zennotor.petvet.alarm.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennotor.petvet.alarm.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * One occurrence of an Alarm: the moment it goes off (epoch ms) and its status, "A" active,
 * "C" cancelled or "E" fired. Fields left null were never set; update writes only those set.
 */
public class AlarmMsg extends TableModel {

    public static final String TABLE_NAME = "alarmmsg";

    public static final String COL_ALARM_ID = "alarm_id";
    public static final String COL_DATETIME = "datetime";
    public static final String COL_STATUS = "status";

    public static final String ACTIVE = "A";
    public static final String CANCELLED = "C";

    private Long alarmId;
    private Long dateTime;
    private String status;

    public AlarmMsg() {
    }

    public AlarmMsg(long id) {
        this.id = id;
    }

    /** The CREATE TABLE statement of the alarmmsg table. */
    public static String getSql() {
        return Util.concat("CREATE TABLE ", TABLE_NAME, " (",
                AbstractModel.getSql(),
                COL_ALARM_ID, " INTEGER, ",
                COL_DATETIME, " INTEGER, ",
                COL_STATUS, " TEXT)");
    }

    /**
     * Lists messages, ordered by datetime, with all columns (_id, alarm_id, datetime, status).
     * Each filter is skipped when null: alarmId matches alarm_id, fromDate and toDate bound
     * datetime inclusively and are epoch milliseconds as decimal strings, status matches exactly.
     */
    public static Cursor list(SQLiteDatabase db, String alarmId, String fromDate, String toDate, String status) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (alarmId != null) {
            append(where, COL_ALARM_ID + " = ?");
            args.add(alarmId);
        }
        if (fromDate != null) {
            append(where, COL_DATETIME + " >= CAST(? AS INTEGER)");
            args.add(fromDate);
        }
        if (toDate != null) {
            append(where, COL_DATETIME + " <= CAST(? AS INTEGER)");
            args.add(toDate);
        }
        if (status != null) {
            append(where, COL_STATUS + " = ?");
            args.add(status);
        }
        return db.query(TABLE_NAME, null, where.length() > 0 ? where.toString() : null,
                args.isEmpty() ? null : args.toArray(new String[args.size()]),
                null, null, COL_DATETIME);
    }

    private static void append(StringBuilder where, String condition) {
        if (where.length() > 0) where.append(" AND ");
        where.append(condition);
    }

    @Override
    String tableName() {
        return TABLE_NAME;
    }

    @Override
    ContentValues values() {
        ContentValues cv = new ContentValues();
        if (alarmId != null) cv.put(COL_ALARM_ID, alarmId);
        if (dateTime != null) cv.put(COL_DATETIME, dateTime);
        if (status != null) cv.put(COL_STATUS, status);
        return cv;
    }

    @Override
    void load(Cursor cursor) {
        super.load(cursor);
        alarmId = cursor.getLong(cursor.getColumnIndex(COL_ALARM_ID));
        dateTime = cursor.getLong(cursor.getColumnIndex(COL_DATETIME));
        status = cursor.getString(cursor.getColumnIndex(COL_STATUS));
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    /** When the message goes off, epoch ms; 0 if not set or loaded. */
    public long getDateTime() {
        return dateTime != null ? dateTime : 0;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
