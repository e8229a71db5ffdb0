package com.zennotor.petvet.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zennotor.petvet.PetRecordsTestCase;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.alarm.models.Alarm;
import com.zennotor.petvet.alarm.models.AlarmTime;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlarmServiceTest extends PetRecordsTestCase {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /** Stores a vaccination reminder as the add-vaccination screen does and returns its id. */
    private static long reminder(String pet, Calendar from, String days) {
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.YEAR, 3);
        Alarm alarm = new Alarm();
        alarm.setName("Core vaccines");
        alarm.setType("vaccination");
        alarm.setPet(pet);
        alarm.setSound(true);
        alarm.setFromDate(DAY.format(from.getTime()));
        alarm.setToDate(DAY.format(to.getTime()));
        alarm.setInterval(Util.concat(0, " ", 0, " ", 0, " ", 0, " ", 1));
        long id = alarm.persist(PetVetApplication.db);
        AlarmTime time = new AlarmTime();
        time.setAt("10:00");
        time.setAlarmId(id);
        time.setDays(days);
        time.persist(PetVetApplication.db);
        return id;
    }

    /** Runs the intent that the add-vaccination screen starts the service with. */
    private static void populate(long alarmId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmService.class)
                .setAction(AlarmService.POPULATE).putExtra("alarm_id", String.valueOf(alarmId));
        Robolectric.buildService(AlarmService.class, intent).create().get().onHandleIntent(intent);
    }

    /** "datetime status" of the alarm's messages, in time order. */
    private static List<String> messages(long alarmId) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = PetVetApplication.db.rawQuery(
                "SELECT datetime, status FROM alarmmsg WHERE alarm_id = ? ORDER BY datetime",
                new String[]{String.valueOf(alarmId)})) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getLong(0) + " " + cursor.getString(1));
            }
        }
        return rows;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderIsSetAndFiresNotification() throws Exception {
        Calendar from = day(23, 10);
        long id = reminder("Bruno", from, "7");
        populate(id);

        // One message a year from the first day to three years on, all active.
        List<String> expected = new ArrayList<>();
        for (int year = 0; year <= 3; year++) {
            Calendar at = (Calendar) from.clone();
            at.add(Calendar.YEAR, year);
            expected.add(at.getTimeInMillis() + " A");
        }
        assertEquals(expected, messages(id));
        // Only the one within the coming year is set.
        assertEquals(Arrays.asList(from.getTimeInMillis()), triggers());

        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        idle();
        assertEquals(from.getTimeInMillis() + " E", messages(id).get(0));
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
        assertEquals("Bruno is due for vaccination on " + new SimpleDateFormat("d/M/yyyy").format(day(30, 0).getTime())
                        + " You can now book an appointment with the doctor.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void passedRemindersAreNotSetAndRowsAreNotDoubled() throws Exception {
        // The week-before reminder of a vaccination due in five days is already past: of its
        // rows only next year's is set.
        Calendar from = day(-2, 10);
        long past = reminder("Bruno", from, "7");
        populate(past);
        from.add(Calendar.YEAR, 1);
        assertEquals(Arrays.asList(from.getTimeInMillis()), triggers());

        // Populating again writes no second set of rows and sets the same alarm again.
        long coming = reminder("Bruno", day(4, 10), "1");
        populate(coming);
        populate(coming);
        assertEquals(4, messages(coming).size());
        assertEquals(Arrays.asList(day(4, 10).getTimeInMillis(), from.getTimeInMillis()), triggers());
    }

    /** When the set alarms go off, in time order. */
    private static List<Long> triggers() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }
}
