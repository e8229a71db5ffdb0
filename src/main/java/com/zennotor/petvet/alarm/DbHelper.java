package com.zennotor.petvet.alarm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zennotor.petvet.alarm.models.Alarm;
import com.zennotor.petvet.alarm.models.AlarmMsg;
import com.zennotor.petvet.alarm.models.AlarmTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The local alarm database: tables alarm, alarmtime and alarmmsg. populate expands an alarm into
 * its alarmmsg rows, which AlarmService then schedules.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";

    private static final String DB_NAME = "petvet_alarms.db";
    private static final int DB_VERSION = 1;

    // Upper bound on the rows one populate call writes, so a short interval over a long range
    // cannot flood the table.
    private static final int MAX_OCCURRENCES = 1000;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Alarm.getSql());
        db.execSQL(AlarmTime.getSql());
        db.execSQL(AlarmMsg.getSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + AlarmMsg.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + AlarmTime.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Alarm.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Writes the active ("A") alarmmsg rows of an alarm: the first at its from date and time of
     * day, then one per interval step up to the end of its to date. Rows already present for the
     * same moment are kept, so populating twice adds nothing. Example: from 03/03/2020 at "10:00",
     * to 03/03/2023, interval "0 0 0 0 1" gives 03/03/2020, 2021, 2022 and 2023 at 10:00.
     */
    public void populate(long alarmId, SQLiteDatabase db) {
        Alarm alarm = new Alarm(alarmId);
        if (!alarm.load(db)) {
            Log.w(TAG, "populate: no alarm " + alarmId);
            return;
        }
        AlarmTime alarmTime = new AlarmTime(alarmId);
        alarmTime.load(db);

        Calendar start = parse(alarm.getFromDate(), alarmTime.getAt());
        if (start == null) {
            Log.w(TAG, "populate: bad start for alarm " + alarmId);
            return;
        }
        // The to date is inclusive: any occurrence on that day counts.
        Calendar end = parse(alarm.getToDate(), "23:59");
        if (end == null || end.before(start)) {
            end = (Calendar) start.clone();
        }
        int[] step = parseInterval(alarm.getInterval());
        boolean repeats = step[0] + step[1] + step[2] + step[3] + step[4] > 0;

        db.beginTransaction();
        try {
            for (int n = 0; n < MAX_OCCURRENCES; n++) {
                // Each occurrence is computed from the start, so month and year steps do not drift
                // after a clamped day (31 Jan + 1 month = 28/29 Feb).
                Calendar at = (Calendar) start.clone();
                at.add(Calendar.MINUTE, n * step[0]);
                at.add(Calendar.HOUR_OF_DAY, n * step[1]);
                at.add(Calendar.DAY_OF_MONTH, n * step[2]);
                at.add(Calendar.MONTH, n * step[3]);
                at.add(Calendar.YEAR, n * step[4]);
                if (at.after(end)) break;

                long dateTime = at.getTimeInMillis();
                if (!exists(db, alarmId, dateTime)) {
                    AlarmMsg msg = new AlarmMsg();
                    msg.setAlarmId(alarmId);
                    msg.setDateTime(dateTime);
                    msg.setStatus(AlarmMsg.ACTIVE);
                    msg.persist(db);
                }
                if (!repeats) break;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the cancelled ("C") alarmmsg rows. */
    public void shred(SQLiteDatabase db) {
        db.delete(AlarmMsg.TABLE_NAME, AlarmMsg.COL_STATUS + " = ?", new String[]{AlarmMsg.CANCELLED});
    }

    private static boolean exists(SQLiteDatabase db, long alarmId, long dateTime) {
        Cursor cursor = db.query(AlarmMsg.TABLE_NAME, new String[]{"_id"},
                AlarmMsg.COL_ALARM_ID + " = ? AND " + AlarmMsg.COL_DATETIME + " = ?",
                new String[]{String.valueOf(alarmId), String.valueOf(dateTime)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** "dd/MM/yyyy" plus "HH:mm" (midnight when the time is null) in local time, or null. */
    private static Calendar parse(String date, String time) {
        if (date == null) return null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        sdf.setLenient(false);
        try {
            Date d = sdf.parse(date.trim() + " " + (time != null ? time.trim() : "00:00"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            return calendar;
        } catch (ParseException e) {
            Log.w(TAG, "parse: " + date + " " + time, e);
            return null;
        }
    }

    /**
     * "minutes hours days months years" into five ints; missing or non-numeric fields count as 0,
     * and so do negative ones.
     */
    private static int[] parseInterval(String interval) {
        int[] step = new int[5];
        if (interval == null) return step;
        String[] parts = interval.trim().split("\\s+");
        for (int i = 0; i < step.length && i < parts.length; i++) {
            try {
                step[i] = Math.max(0, Integer.parseInt(parts[i]));
            } catch (NumberFormatException e) {
                step[i] = 0;
            }
        }
        return step;
    }
}
