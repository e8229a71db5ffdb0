/*
 * Schedules and cancels AlarmManager wake-ups for stored alarm messages on the IntentService
 * worker thread. onHandleIntent takes the POPULATE, CREATE and CANCEL actions and passes the
 * string extras to execute, which selects alarmmsg rows by _id or through AlarmMsg.list and sets
 * or cancels one broadcast to AlarmReceiver per row. POPULATE calls dbHelper.populate before
 * scheduling; CANCEL cancels before calling dbHelper.shred.
 */
package com.zennotor.petvet.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Log;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.alarm.models.AlarmMsg;

import java.util.Calendar;

public class AlarmService extends IntentService {

    private static final String TAG = "AlarmService";

    // IntentFilter limiting which actions this service handles
    private IntentFilter matcher = new IntentFilter();

    // String actions
    public static final String POPULATE = "POPULATE";
    public static final String CREATE = "CREATE";
    public static final String CANCEL = "CANCEL";

    public AlarmService() {
        // Used to name the worker thread, important only for debugging.
        super("AlarmService");

        //handled actions
        matcher.addAction(POPULATE);
        matcher.addAction(CREATE);
        matcher.addAction(CANCEL);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        String alarm_id = intent.getStringExtra("alarm_id");
        String _id = intent.getStringExtra("_id");
        String from_date = intent.getStringExtra("from_date");
        String to_date = intent.getStringExtra("to_date");

        // An action not added to matcher, including a null one, is ignored.
        if(matcher.matchAction(action)) {
            if (POPULATE.equals(action)) {
                // alarm_id must be a numeric string here or parseLong throws; execute then gets
                // only the alarm id.
                PetVetApplication.dbHelper.populate(Long.parseLong(alarm_id), PetVetApplication.db);
                execute(CREATE, alarm_id);
            }

            if (CREATE.equals(action)) {
                execute(CREATE, alarm_id, _id, from_date, to_date);
            }

            if (CANCEL.equals(action)) {
                execute(CANCEL, alarm_id, _id, from_date, to_date);
                PetVetApplication.dbHelper.shred(PetVetApplication.db);
            }
        }
    }

    private void execute(String action, String... args) {

        String alarm_id = null, _id = null, from_date = null, to_date = null;

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Arguments are positional and any not given stays null, so execute(CREATE, alarm_id)
        // lists by alarm id with null from and to dates.
        alarm_id = args != null && args.length > 0 ? args[0] : null;
        _id = args != null && args.length > 1 ? args[1] : null;
        from_date = args != null && args.length > 2 ? args[2] : null;
        to_date = args != null && args.length > 3 ? args[3] : null;

        Log.d(TAG, "execute: "+alarm_id+","+_id+","+from_date+","+to_date);

        Cursor cursor = null;
        // Cancelling lists messages with status "C", other actions with "A"; the status is unused
        // when a single _id is given.
        String status = "CANCEL".equals(action) ? "C" : "A";

        if (_id != null) {
            cursor = PetVetApplication.db.query("alarmmsg", null, "_id = ?", new String[]{_id}, null, null, null);
        } else {
            cursor = AlarmMsg.list(PetVetApplication.db, alarm_id, from_date, to_date, status);
            Log.d(TAG, "execute: Went inside to get alarms from the db");
        }

        if(cursor.moveToFirst()) {
            //using current time to find actual diff
            long now = System.currentTimeMillis();
            do {
                Intent intent = new Intent(this, AlarmReceiver.class);
                intent.putExtra("_id", cursor.getLong(cursor.getColumnIndex("_id")));
                intent.putExtra("alarm_id", cursor.getLong(cursor.getColumnIndex("alarm_id")));
                // The request code is the row's _id, so each message gets its own PendingIntent,
                // and CANCEL rebuilding the same intent and code yields one that am.cancel
                // matches.
                PendingIntent pi = PendingIntent.getBroadcast(this, (int) cursor.getLong(cursor.getColumnIndex("_id")), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // diff adds one minute of grace: a message due 30 s ago gives diff 30000 and is
                // still set, firing at once, while one due 2 min ago gives -60000 and is skipped.
                long dt = cursor.getLong(cursor.getColumnIndex("datetime")), diff = dt - now + 60000;

                if ("CREATE".equals(action)) {
                    // only schedule alarms due within the next year (365 days in ms)
                    if (diff > 0 && diff < 3.1536E10) {
                        //system, trigger, action
                        am.set(AlarmManager.RTC_WAKEUP, dt, pi);
                    }
                    Log.d(TAG, "execute: alarm set at"+dt);
                } else if ("CANCEL".equals(action)) {
                    am.cancel(pi);
                }
            } while (cursor.moveToNext());
        }
        // Closed also when no row matched.
        cursor.close();
    }

    /**
     * Sets a broadcast to AlarmReceiver repeating every 60 seconds from 18:18 today, with request
     * code 0 and no extras, so the receiver reads both ids as -1.
     */
    public void startAt10() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.MINUTE, 18);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60*1000, pendingIntent);
    }
}
