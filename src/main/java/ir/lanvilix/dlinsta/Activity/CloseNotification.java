/*
 * Turns auto download off from outside the app and shows no layout. It writes "off" to the "power"
 * preference that DownloadService checks on every clipboard change, cancels the ongoing
 * notification with id 0, and updates the main screen's power icon when that view exists.
 */
package ir.lanvilix.dlinsta.Activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;

import ir.lanvilix.dlinsta.R;

/**
 * The ongoing notification's action: turns auto download off and closes at once.
 */
public class CloseNotification extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("power", MODE_PRIVATE).edit().putString("power", "off").apply();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        // img_power is a static view reference that can be null here, and the icon only needs
        // changing when it is set.
        if (MainActivity.img_power != null) {
            MainActivity.img_power.setImageResource(R.mipmap.ic_power_off);
        }
        finish();
    }
}
