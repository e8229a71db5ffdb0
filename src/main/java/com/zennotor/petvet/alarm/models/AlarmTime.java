package com.zennotor.petvet.alarm.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennotor.petvet.alarm.Util;

/**
 * The time of day an Alarm goes off, and for vaccinations how many days before the due date that
 * is. Each Alarm has one AlarmTime, found through its alarm_id.
 */
public class AlarmTime extends TableModel {

    public static final String TABLE_NAME = "alarmtime";

    public static final String COL_ALARM_ID = "alarm_id";
    public static final String COL_AT = "at";
    public static final String COL_DAYS = "days";

    private Long alarmId;
    private String at;
    private String days;

    public AlarmTime() {
    }

    /**
     * Prepares to load the time of the Alarm with the given id (not this row's own id): load then
     * reads the first alarmtime row of that alarm.
     */
    public AlarmTime(long alarmId) {
        this.alarmId = alarmId;
    }

    /** The CREATE TABLE statement of the alarmtime table. */
    public static String getSql() {
        return Util.concat("CREATE TABLE ", TABLE_NAME, " (",
                AbstractModel.getSql(),
                COL_ALARM_ID, " INTEGER, ",
                COL_AT, " TEXT, ",
                COL_DAYS, " TEXT)");
    }

    @Override
    String tableName() {
        return TABLE_NAME;
    }

    @Override
    ContentValues values() {
        ContentValues cv = new ContentValues();
        if (alarmId != null) cv.put(COL_ALARM_ID, alarmId);
        if (at != null) cv.put(COL_AT, at);
        if (days != null) cv.put(COL_DAYS, days);
        return cv;
    }

    @Override
    void load(Cursor cursor) {
        super.load(cursor);
        alarmId = cursor.getLong(cursor.getColumnIndex(COL_ALARM_ID));
        at = cursor.getString(cursor.getColumnIndex(COL_AT));
        days = cursor.getString(cursor.getColumnIndex(COL_DAYS));
    }

    /**
     * Reads this row by its own id when it has one, otherwise the first row of its alarm id.
     * Returns false, leaving the fields as they were, if no row matches.
     */
    @Override
    public boolean load(SQLiteDatabase db) {
        if (id > 0) return super.load(db);
        return alarmId != null && load(db, COL_ALARM_ID, alarmId);
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    /** Time of day, "HH:mm". */
    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    /** Days from an occurrence to the due date it announces, a decimal integer string. */
    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
