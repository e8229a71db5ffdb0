package com.zennotor.petvet.alarm.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennotor.petvet.alarm.Util;

/**
 * One reminder: what it is about, for which pet, and the dates between which it repeats.
 * Fields left null were never set; update writes only the fields that are set.
 */
public class Alarm extends TableModel {

    public static final String TABLE_NAME = "alarm";

    public static final String COL_NAME = "name";
    public static final String COL_TYPE = "type";
    public static final String COL_PET = "pet";
    public static final String COL_SOUND = "sound";
    public static final String COL_FROMDATE = "fromdate";
    public static final String COL_TODATE = "todate";
    public static final String COL_INTERVAL = "interval";

    private String name;
    private String type;
    private String pet;
    private Boolean sound;
    private String fromDate;
    private String toDate;
    private String interval;

    public Alarm() {
    }

    public Alarm(long id) {
        this.id = id;
    }

    /** The CREATE TABLE statement of the alarm table. */
    public static String getSql() {
        return Util.concat("CREATE TABLE ", TABLE_NAME, " (",
                AbstractModel.getSql(),
                COL_NAME, " TEXT, ",
                COL_TYPE, " TEXT, ",
                COL_PET, " TEXT, ",
                COL_SOUND, " INTEGER, ",
                COL_FROMDATE, " TEXT, ",
                COL_TODATE, " TEXT, ",
                COL_INTERVAL, " TEXT)");
    }

    @Override
    String tableName() {
        return TABLE_NAME;
    }

    @Override
    ContentValues values() {
        ContentValues cv = new ContentValues();
        if (name != null) cv.put(COL_NAME, name);
        if (type != null) cv.put(COL_TYPE, type);
        if (pet != null) cv.put(COL_PET, pet);
        if (sound != null) cv.put(COL_SOUND, sound ? 1 : 0);
        if (fromDate != null) cv.put(COL_FROMDATE, fromDate);
        if (toDate != null) cv.put(COL_TODATE, toDate);
        if (interval != null) cv.put(COL_INTERVAL, interval);
        return cv;
    }

    @Override
    void load(Cursor cursor) {
        super.load(cursor);
        name = cursor.getString(cursor.getColumnIndex(COL_NAME));
        type = cursor.getString(cursor.getColumnIndex(COL_TYPE));
        pet = cursor.getString(cursor.getColumnIndex(COL_PET));
        sound = cursor.getInt(cursor.getColumnIndex(COL_SOUND)) != 0;
        fromDate = cursor.getString(cursor.getColumnIndex(COL_FROMDATE));
        toDate = cursor.getString(cursor.getColumnIndex(COL_TODATE));
        interval = cursor.getString(cursor.getColumnIndex(COL_INTERVAL));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** "vaccination" or "medicine". */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPet() {
        return pet;
    }

    public void setPet(String pet) {
        this.pet = pet;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    /** First day of the alarm, "dd/MM/yyyy". */
    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    /** Last day of the alarm (inclusive), "dd/MM/yyyy". */
    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * Repeat interval as five space-separated whole numbers, "minutes hours days months years",
     * added together to step from one occurrence to the next. "0 0 0 0 1" repeats yearly; all
     * zeros means a single occurrence.
     */
    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }
}
