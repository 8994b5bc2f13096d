/*
 * A Robolectric driver that runs the real app against a local server and reports its state. The
 * server starts once before the test. run builds MainActivity through setup and drains queued work
 * after each step. It then draws the window and every showing dialog into one bitmap. Finally it
 * prints the toolbar title, the power preference and its icon, the tab titles, both tables' row
 * counts and each posted notification.
 */
package ir.lanvilix.dlinsta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.lanvilix.dlinsta.Activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stub.LocalServer;

/**
 * Starts the app as Android's launcher would, Myapp and then MainActivity, with the local server
 * serving -Dserve (default stubs/www) for every host. Types each of -Dlinks (comma-separated) into
 * the home tab's field and presses download, opens tab -Dtab (default 4, home), then writes
 * target/screen.png and prints what the screen shows. Not run by mvn test: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppRun {

    @BeforeClass
    public static void startServer() throws Exception {
        // The serve path is resolved against the working directory, and the server object is not
        // kept.
        new LocalServer(new File(System.getProperty("serve", "stubs/www")).getAbsoluteFile());
    }

    @Test
    public void run() throws Exception {
        // Frames are held back while links are handled and the progress dialog is up, and are
        // resumed before the tab change.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.afterQueuedTasks();
        // Splitting the default "" yields one empty string, which the isEmpty check skips, so with
        // no links nothing is pressed.
        for (String link : System.getProperty("links", "").split(",")) {
            if (!link.isEmpty()) {
                ((EditText) activity.findViewById(R.id.edt_link)).setText(link);
                activity.findViewById(R.id.btn_download).performClick();
                // Waits until the latest dialog, the downloader's progress dialog, is no longer
                // showing, that is until its request has ended.
                AppTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
                AppTest.afterQueuedTasks();
            }
        }
        // SpotsDialog's endless animation is over; the tab change animates.
        ShadowChoreographer.setPaused(false);
        // The tab index is zero-based and is parsed from the system property, so a value that is
        // not a number makes the test throw.
        activity.bottomNavigation.setCurrentItem(Integer.parseInt(System.getProperty("tab", "4")));
        // Runs the tab's fragment transaction now, so its views exist before the screen is drawn.
        activity.getSupportFragmentManager().executePendingTransactions();
        AppTest.afterQueuedTasks();

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which needs the layout pass that setup
        // and the queued tasks ran.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            View view = dialog.getWindow().getDecorView();
            // Draws half-black over what is already drawn, then shifts the canvas by half the size
            // difference. Example: a screen 480 wide and a dialog 400 wide give a shift of 40.
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate((screen.getWidth() - view.getWidth()) / 2f, (screen.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            // A dialog without last_dialog_title is printed by its class name instead.
            TextView title = dialog.findViewById(R.id.last_dialog_title);
            System.out.println("Dialog: " + (title != null ? title.getText() : dialog.getClass().getSimpleName()));
        }
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + png);
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title_toolbar)).getText());
        // The default "on" matches how DownloadService reads an unset value.
        System.out.println("Auto download: " + activity.getSharedPreferences("power", Context.MODE_PRIVATE).getString("power", "on")
                + " (icon " + activity.getResources().getResourceEntryName(shadowOf(MainActivity.img_power.getDrawable()).getCreatedFromResId()) + ")");
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < activity.bottomNavigation.getItemsCount(); i++) {
            // The current tab's title is bracketed. Example: with tab 1 current, three tabs print
            // as " a [b] c".
            tabs.append(i == activity.bottomNavigation.getCurrentItem() ? " [" : " ").append(activity.bottomNavigation.getItem(i).getTitle(activity))
                    .append(i == activity.bottomNavigation.getCurrentItem() ? "]" : "");
        }
        System.out.println("Tabs:" + tabs);
        SQLiteDatabase database = MainActivity.database.getReadableDatabase();
        // queryNumEntries counts rows with a COUNT query, so it does not load the rows themselves.
        System.out.println("Saved profiles: " + DatabaseUtils.queryNumEntries(database, "Profiles") + ", saved posts: " + DatabaseUtils.queryNumEntries(database, "Downloads"));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists the notifications still posted, including the ongoing one and any
        // server notification.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
        }
    }
}
