/*
 * Turns an alarm broadcast into a notification. It reads the message and alarm ids from the
 * extras, marks that message with status "E" in PetVetApplication.db, loads the message, its
 * AlarmTime and its Alarm, builds text by alarm type, and posts it with the default sound and
 * vibration.
 */
package com.zennotor.petvet.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.alarm.models.Alarm;
import com.zennotor.petvet.alarm.models.AlarmMsg;
import com.zennotor.petvet.alarm.models.AlarmTime;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both ids default to -1 when the extra is absent.
        long _id = intent.getLongExtra("_id", -1);
        long alarm_id = intent.getLongExtra("alarm_id", -1);
        String strNotification = "";

        //Update the status of the current alarm
        AlarmMsg alarmMsg = new AlarmMsg(_id);
        alarmMsg.setStatus("E");

        Log.d("onReceive", "onReceive called...");

        // The message is persisted with its new status and loaded afterwards; the vaccination
        // branch reads its getDateTime.
        alarmMsg.persist(PetVetApplication.db);

        alarmMsg.load(PetVetApplication.db);

        AlarmTime at = new AlarmTime(alarm_id);
        at.load(PetVetApplication.db);

        Alarm alarm = new Alarm(alarm_id);
        alarm.load(PetVetApplication.db);

        //Issue a notification using the current alarm's other (name, event) details.
       if(alarm.getType() == null){
                strNotification = alarm.getName();
                Log.d("OnReceive : " , strNotification);
       }
       else if(alarm.getType().equals("medicine")) {
            strNotification = alarm.getName() + " for " + alarm.getPet() + " is due at " + at.getAt();
        }else if(alarm.getType().equals("vaccination")){
            // Due date is the message time plus at.getDays() days, which must be a numeric string.
            // A message on day 28 of a 30-day month with days "5" gives day 3 of the next month,
            // printed D/M/YYYY with one added because Calendar months count from 0.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmMsg.getDateTime());
            calendar.add(Calendar.DAY_OF_YEAR, Integer.parseInt(at.getDays()));
            String date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);
            strNotification = alarm.getPet() + " is due for vaccination on " + date + " You can now book an appointment with the doctor.";
        }

        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(), 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("PetVet")
                        .setContentText(strNotification)
                        .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(strNotification));
        mBuilder.setContentIntent(pi);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(notification);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A later message of the same alarm replaces the earlier notification, since the alarm id
        // is the notification id.
        int notificationId = (int) alarm_id;
        mNotificationManager.notify(notificationId, mBuilder.build());

    }
}
