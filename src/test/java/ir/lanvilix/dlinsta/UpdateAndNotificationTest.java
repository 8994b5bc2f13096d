/*
 * Covers the update check in LatestVersion, the email and network checks in PayFunc, and the
 * notification fetch run by AndroidAppRequestManager, with replies served as JSON files from the
 * local server. serveVersion writes the update reply for a given app id and last version. check
 * starts MainActivity, runs a fresh LatestVersion on that reply and returns the dialog it left, or
 * null. offline removes the active network from the shadow ConnectivityManager, which the update
 * check and PayFunc.checkInternet both read.
 */
package ir.lanvilix.dlinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import ir.lanvilix.dlinsta.notification.AndroidAppRequestManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateAndNotificationTest extends AppTest {

    /**
     * The test application serves as the context for the network, alarm and notification services.
     */
    Application app = RuntimeEnvironment.getApplication();

    void serveVersion(int appId, int lastVersion) throws Exception {
        // Id and version are sent as quoted strings, so the reading code must turn strings into
        // numbers.
        server.put("update.example/json_3.json", "{\"app_id\":\"" + appId + "\",\"last_version\":\"" + lastVersion
                + "\",\"download_link\":\"http://update.example/app.apk\",\"message_text\":\"نسخه تازه\",\"dialog_title\":\"به روز رسانی\"}");
    }

    /** Runs LatestVersion as MainActivity does and returns the dialog it shows, if any. */
    Dialog check() throws Exception {
        // Starting MainActivity may show its own dialogs. The reset right after clears them so
        // that only the task's dialog can be returned.
        LatestVersion task = new LatestVersion(start());
        ShadowDialog.reset();
        task.execute("http://update.example/json_3.json");
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return ShadowDialog.getLatestDialog();
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void newerVersionShowsDialogWhoseButtonOpensLink() throws Exception {
        // Last version 2 is above the app's own version, which the next test shows to be 1.
        serveVersion(3, 2);
        Dialog dialog = check();
        assertTrue(dialog.isShowing());
        assertEquals("به روز رسانی", ((TextView) dialog.findViewById(R.id.last_dialog_title)).getText().toString());
        assertEquals("نسخه تازه", ((TextView) dialog.findViewById(R.id.last_message_text)).getText().toString());
        dialog.findViewById(R.id.last_btn_download).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://update.example/app.apk", browser.getDataString());
    }

    @Test
    public void noDialogForSameVersionOtherAppReplyWithoutVersionOrOffline() throws Exception {
        serveVersion(3, 1);
        assertNull(check());
        // A reply for app id 4 is ignored, even though its version is newer.
        serveVersion(4, 2);
        assertNull(check());
        // A reply with no last_version shows no dialog.
        server.put("update.example/json_3.json", "{\"app_id\":\"3\"}");
        assertNull(check());
        serveVersion(3, 2);
        // Offline, no dialog appears even though the reply would call for one.
        offline();
        assertNull(check());
    }

    @Test
    public void payChecksValidateEmailAndInternet() {
        assertTrue(PayFunc.checkEmail(app, "user@mail.example"));
        // Both empty text and an address with no domain are rejected.
        assertFalse(PayFunc.checkEmail(app, ""));
        assertFalse(PayFunc.checkEmail(app, "user@"));
        assertTrue(PayFunc.checkInternet(app));
        offline();
        // The failed internet check also shows a toast.
        assertFalse(PayFunc.checkInternet(app));
        assertEquals("لطفا به اینترنت متصل شوید.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newNotificationIsPostedOnceAndAlarmIsSet() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The application's own start has already scheduled an alarm, before any activity runs.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server.put("update.example/notification_3.json", "{\"id\":\"7\",\"title\":\"خبر\",\"message\":\"پیام\",\"link\":\"http://apps.example\"}");
        // The alarm's receiver fetches as the app's start does.
        new AndroidAppRequestManager().onReceive(app, new Intent());
        // The fetch runs as an AsyncTask, so a task queued after it finishing means the fetch is
        // done.
        afterQueuedTasks();
        assertEquals(1, shadowOf(notifications).size());
        // The notification is posted under id 1, not under the id 7 from the reply.
        assertEquals("خبر", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
        notifications.cancelAll();
        // Fetching the same reply id again posts nothing, even after the first notification was
        // cancelled.
        AndroidAppRequestManager.GetNewNotification(app);
        afterQueuedTasks();
        assertEquals(0, shadowOf(notifications).size());
    }
}
