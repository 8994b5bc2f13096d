/*
 * Checks MainActivity's bottom navigation, its exit confirmation, the auto-download power switch,
 * storage permission handling, the notification action that turns auto download off, and the
 * setting switches. Tests start the activity through AppTest.start and read outcomes from
 * Robolectric shadows: started activities and services, posted notifications, toasts and drawable
 * resources. State is shared through the SharedPreferences files power and setting and through
 * MainActivity's static img_power and power fields. Preferences are therefore written before the
 * tap that reads them.
 */
package ir.lanvilix.dlinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.Switch;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import ir.lanvilix.dlinsta.Activity.AboutMa;
import ir.lanvilix.dlinsta.Activity.CloseNotification;
import ir.lanvilix.dlinsta.Activity.DialogExitUi;
import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.Fragment.FragmentDownloads;
import ir.lanvilix.dlinsta.Fragment.FragmentHome;
import ir.lanvilix.dlinsta.Fragment.FragmentSetting;
import ir.lanvilix.dlinsta.Service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends AppTest {

    /**
     * Selecting an item only queues the fragment change, so pending transactions are run before
     * asking which fragment fills frame_layout.
     */
    static Fragment tab(MainActivity activity, int position) {
        activity.bottomNavigation.setCurrentItem(position);
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void startsOnHomeWithFiveTabsAndTheServiceStarted() {
        MainActivity activity = start();
        AHBottomNavigation navigation = activity.bottomNavigation;
        assertEquals(5, navigation.getItemsCount());
        // The home item is the last of the five, at index 4, and it is selected at start.
        assertEquals(4, navigation.getCurrentItem());
        assertEquals("خانه", navigation.getItem(4).getTitle(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof FragmentHome);
        // Starting the activity also requests DownloadService, which is the next started service
        // the shadow recorded.
        assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachTabShowsItsFragmentOrScreen() {
        MainActivity activity = start();
        assertTrue(tab(activity, 3) instanceof FragmentDownloads);
        assertTrue(tab(activity, 1) instanceof FragmentSetting);
        tab(activity, 2);
        // Tab 2 starts an activity whose data is the apps address.
        assertEquals("http://apps.example", shadowOf(activity).getNextStartedActivity().getDataString());
        tab(activity, 0);
        // Tab 0 starts the AboutMa screen.
        assertEquals(AboutMa.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tab(activity, 4) instanceof FragmentHome);
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = start();
        // Back starts DialogExitUi, which is checked as the next started activity.
        activity.onBackPressed();
        assertEquals(DialogExitUi.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each button is tried on a fresh DialogExitUi, so the first click's finishing cannot hide
        // the result of the second.
        DialogExitUi exit = Robolectric.buildActivity(DialogExitUi.class).setup().get();
        exit.findViewById(R.id.btn_exit_no).performClick();
        assertTrue(exit.isFinishing());
        DialogExitUi quit = Robolectric.buildActivity(DialogExitUi.class).setup().get();
        quit.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(quit.isFinishing());
    }

    @Test
    public void powerTapSwitchesAutoDownloadBothWays() {
        // Overlay permission is granted here; without it, the tap takes the path shown in the next
        // test.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = start();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences power = activity.getSharedPreferences("power", Context.MODE_PRIVATE);
        // One notification is up right after start, matching auto download being on.
        assertEquals(1, shadowOf(notifications).size());
        // Unset reads as on, so the first tap switches it off.
        MainActivity.img_power.performClick();
        assertEquals("off", power.getString("power", ""));
        assertEquals(R.mipmap.ic_power_off, shadowOf(MainActivity.img_power.getDrawable()).getCreatedFromResId());
        assertEquals(0, shadowOf(notifications).size());
        // Setting open_instagram makes switching on also try to open the other app, which is not
        // installed here. That gives the toast checked last.
        activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("open_instagram", true).apply();
        MainActivity.img_power.performClick();
        // The second tap turns auto download back on, and the static flag, the icon and the
        // notification all follow.
        assertTrue(MainActivity.power);
        assertEquals(R.mipmap.ic_power_on, shadowOf(MainActivity.img_power.getDrawable()).getCreatedFromResId());
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("برنامه اینستاگرام بر روی گوشی شما نصب نمی باشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void powerTapWithoutOverlayPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        MainActivity.img_power.performClick();
        // Without the permission, no preference is written at all, so power stays unset rather
        // than becoming off.
        assertFalse(activity.getSharedPreferences("power", Context.MODE_PRIVATE).contains("power"));
        assertEquals("برای استفاده از دانلود خودکار می بایست این دسترسی را به برنامه بدهید", ShadowToast.getTextOfLatestToast());
        // The overlay settings screen is opened with startActivityForResult, so it is read from
        // the for-result queue.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** Answers the pending storage request with a denial, as Android does once it is closed. */
    static ShadowActivity.PermissionsRequest deny(MainActivity activity, boolean askable) {
        // The storage request made at start is the last one recorded. Its first permission decides
        // the rationale answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // askable true means a rationale may still be shown; false matches the user having chosen
        // never to be asked again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[0], askable);
        // Activity ignores a new request while this field says one is pending. Clearing it, as the
        // real callback path does, lets the app ask again from onRequestPermissionsResult.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // Every result is a denial, so the app sees its storage request refused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        return request;
    }

    @Test
    public void deniedStorageIsAskedAgainUnlessNeverToAsk() {
        MainActivity activity = start();
        // When a rationale may be shown, the app requests again, so the last request is a new
        // object. When it may not, no request follows and the same one stays last.
        assertNotSame(deny(activity, true), shadowOf(activity).getLastRequestedPermission());
        assertSame(deny(activity, false), shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void notificationActionTurnsAutoDownloadOff() {
        MainActivity activity = start();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // CloseNotification does its work in onCreate and finishes itself straight away.
        CloseNotification close = Robolectric.buildActivity(CloseNotification.class, new Intent()).create().get();
        assertTrue(close.isFinishing());
        // It writes off to the power preference, cancels the notification and switches the main
        // screen's static icon.
        assertEquals("off", activity.getSharedPreferences("power", Context.MODE_PRIVATE).getString("power", ""));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(R.mipmap.ic_power_off, shadowOf(MainActivity.img_power.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingSwitchesWriteTheirPreferences() {
        MainActivity activity = start();
        tab(activity, 1);
        int[] switches = {R.id.switch_show_notification, R.id.switch_open_instagram, R.id.switch_save_gallery, R.id.switch_show_preview};
        String[] keys = {"show_notification", "open_instagram", "save_gallery", "show_preview"};
        // These are the values the switches show on first open: notification, gallery and preview
        // on, opening the other app off.
        boolean[] defaults = {true, false, true, true};
        SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        for (int i = 0; i < keys.length; i++) {
            Switch sw = activity.findViewById(switches[i]);
            assertEquals(defaults[i], sw.isChecked());
            sw.performClick();
            // The read uses the same default, so it can only equal the opposite value if the click
            // actually wrote the key.
            assertEquals(!defaults[i], setting.getBoolean(keys[i], defaults[i]));
        }
    }
}
