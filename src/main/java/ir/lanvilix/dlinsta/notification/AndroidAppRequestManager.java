/*
 * Checks a server for a notification and posts each id once. GetNewNotification fetches on a
 * background thread and skips the fetch when there is no network. On the main thread it compares
 * the id with last_notification_id in the default preferences, stores a new id first, and then
 * shows it as notification 1, which opens the link. SetAlarmManager schedules an inexact hourly
 * broadcast to this receiver, and onReceive runs the same check.
 */
package ir.lanvilix.dlinsta.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import ir.lanvilix.dlinsta.NetworkUtil;
import ir.lanvilix.dlinsta.R;

import org.json.JSONObject;

/**
 * Posts the app's server notifications: {"id", "title", "message", "link"} from NOTIFICATION_URL,
 * each id once. As a receiver it is the repeating alarm's target.
 */
public class AndroidAppRequestManager extends BroadcastReceiver {

    public static final String NOTIFICATION_URL = "http://update.example/notification_3.json";

    @Override
    public void onReceive(Context context, Intent intent) {
        GetNewNotification(context);
    }

    public static void GetNewNotification(final Context context) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                // With no connection the task yields null without a request, and onPostExecute
                // then does nothing.
                return NetworkUtil.isNetworkConnected(context) ? new NetworkUtil().getJsonFromUrl(NOTIFICATION_URL) : null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Example: a stored "7" and a fetched "7" return silently, while a fetched "8" is
                // stored and posted. A missing id reads as "", which equals an unset store, so
                // nothing shows.
                if (json == null || json.optString("id").equals(sharedPreferences.getString("last_notification_id", ""))) {
                    return;
                }
                // The id is stored before the notification is built, so an id that fails to post
                // is not tried again.
                sharedPreferences.edit().putString("last_notification_id", json.optString("id")).apply();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(json.optString("link")));
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_application)
                        .setContentTitle(json.optString("title"))
                        .setContentText(json.optString("message"))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                // Id 0 is the ongoing auto download notification.
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
            }
        }.execute();
    }

    public static void SetAlarmManager(Context context) {
        // The same request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each call,
        // so calling again replaces the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AndroidAppRequestManager.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device. The first run is an hour from now, and the inexact
        // timing lets the system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
    }
}
