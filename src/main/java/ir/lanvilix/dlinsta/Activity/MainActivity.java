/*
 * Runs the main screen: it starts the push services and the download service, asks for storage
 * permissions, and drives an on/off auto-download switch. The switch state is kept in the "power"
 * preferences, copied to the static power flag, and shown by an ongoing notification with id 0. A
 * bottom navigation bar either swaps fragments inside one frame layout or opens other screens. An
 * update check starts at the end of onCreate. The public static fields (icon, font, database,
 * flag) are assigned during onCreate and stay null or false until it has run. Back opens an exit
 * dialog instead of closing.
 */
package ir.lanvilix.dlinsta.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.ronash.pushe.Pushe;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.onesignal.OneSignal;

import ir.lanvilix.dlinsta.Database;
import ir.lanvilix.dlinsta.Fragment.FragmentDownloads;
import ir.lanvilix.dlinsta.Fragment.FragmentHome;
import ir.lanvilix.dlinsta.Fragment.FragmentSetting;
import ir.lanvilix.dlinsta.LatestVersion;
import ir.lanvilix.dlinsta.R;
import ir.lanvilix.dlinsta.Service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Static power icon; it is assigned in onCreate and read by the click listener.
     */
    public static ImageView img_power;
    /**
     * Only the toggle's clicks write this flag; it is not loaded from the saved preference at
     * startup, so it reads false until the first click even when the preference says on.
     */
    public static boolean power;
    public static Typeface fontLight;
    public AHBottomNavigation bottomNavigation;
    public static Database database;
    /**
     * Request code sent with the overlay settings screen in doPermission.
     */
    public final static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    /**
     * Request code for the storage request; onRequestPermissionsResult handles only this code.
     */
    public final static int MULTIPLE_PERMISSIONS = 10;
    private String[] permissionslist ;

    Fragment fragment;
    FragmentManager manager;
    FragmentTransaction transaction;
    private Context context;
    private static long back_pressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Pushe.initialize(this, true);


        // Notifications that arrive while the app is in front are shown as system notifications,
        // and the device unsubscribes when the user disables notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)

                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();


        // The array must be set before checkPermissions runs, because that method iterates it.
        permissionslist = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        checkPermissions();


        Intent detailsIntent = new Intent(this, CloseNotification.class);
        detailsIntent.putExtra("EXTRA_DETAILS_ID", 42);
        // The close action opens CloseNotification. FLAG_UPDATE_CURRENT keeps a single
        // PendingIntent for request code 0 and refreshes its extras instead of making a new one.
        PendingIntent detailsPendingIntent = PendingIntent.getActivity(
                this,
                0,
                detailsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Built once and reused by the click listener, so the startup post and every later post
        // show the same ongoing notification, which the user cannot swipe away.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_application)
                .setContentTitle("دانلود از اینستاگرام")
                .setOngoing(true)
        .addAction(android.R.drawable.ic_menu_close_clear_cancel, "غیرفعال کردن دانلود خودکار", detailsPendingIntent)
                .setContentText("دانلود خودکار فعال می باشد");
        // Id 0 is used for both notify and cancel, so posting again replaces the notification
        // instead of stacking a second one.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final Intent i = new Intent(MainActivity.this, DownloadService.class);
        // Started on each onCreate, whatever the power switch says.
        startService(i);


        final SharedPreferences sharedPreferences2 = getSharedPreferences("power", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        img_power = findViewById(R.id.icon_power);
        // An unset key reads as "on", so a fresh install shows the on icon and posts the
        // notification, and the first tap switches it off.
        if (sharedPreferences2.getString("power","on").equals("on")){
            img_power.setImageResource(R.mipmap.ic_power_on);
            mNotificationManager.notify(0, mBuilder.build());
        }else {
            img_power.setImageResource(R.mipmap.ic_power_off);
        }


        // The overlay permission gates the toggle. Without it, neither the preference nor the icon
        // changes, and the system settings page is opened.
        img_power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPermission()) {
                    if (sharedPreferences2.getString("power","on").equals("on")){

                        editor2.putString("power","off");
                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once, so the next click already reads the new value.
                        editor2.apply();
                            img_power.setImageResource(R.mipmap.ic_power_off);
                            power = false;

                            mNotificationManager.cancel(0);
                    }else {

                        editor2.putString("power","on");
                        editor2.apply();

                        img_power.setImageResource(R.mipmap.ic_power_on);
                        power = true;

                        // These options are read only when switching on: show_notification
                        // defaults to true and open_instagram defaults to false.
                        SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                        if(sharedPreferences.getBoolean("show_notification",true))
                            mNotificationManager.notify(0, mBuilder.build());

                        if(sharedPreferences.getBoolean("open_instagram",false)) {
                            // getLaunchIntentForPackage returns null when the package is missing
                            // or has no launcher entry; the toast covers that case.
                            Intent appStartIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                            if (null != appStartIntent) {
                                startActivity(appStartIntent);
                            } else {
                                Toast.makeText(MainActivity.this, "برنامه اینستاگرام بر روی گوشی شما نصب نمی باشد", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } else {
                    Toast.makeText(MainActivity.this, "برای استفاده از دانلود خودکار می بایست این دسترسی را به برنامه بدهید", Toast.LENGTH_SHORT).show();
                    doPermission();
                }
            }
        });



        // The font must exist under assets; createFromAsset throws when it is absent, which would
        // end onCreate here.
        fontLight = Typeface.createFromAsset(getAssets(), "font/IRAN Sans Light.ttf");

        TextView txt_toolbar_title = findViewById(R.id.title_toolbar);
        bottomNavigation = findViewById(R.id.bottom_navigation);

        txt_toolbar_title.setTypeface(fontLight);

        // The first fragment is added rather than replaced because the frame starts empty; tab
        // switches later use replace.
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        fragment = new FragmentHome();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(R.id.frame_layout, fragment);
        transaction.commit();

        AHBottomNavigationItem home = new AHBottomNavigationItem("خانه", R.mipmap.ic_house_outline, R.color.colorAccent);
        AHBottomNavigationItem downloads = new AHBottomNavigationItem("دانلود ها", R.mipmap.ic_cloud_computing, R.color.colorAccent);
        AHBottomNavigationItem other = new AHBottomNavigationItem("دیگربرنامه ها", R.mipmap.ic_profile, R.color.colorAccent);
        AHBottomNavigationItem setting = new AHBottomNavigationItem("تنظیمات", R.mipmap.ic_setting, R.color.colorAccent);
        AHBottomNavigationItem aboutUs = new AHBottomNavigationItem("درباره ما", R.mipmap.info, R.color.colorAccent);
        // A new static Database is created on each onCreate, replacing the previous one.
        database = new Database(MainActivity.this);

        // Items are added in reverse, so the positions run about 0, settings 1, other apps 2,
        // downloads 3, home 4. setCurrentItem(4) therefore matches the home fragment added above,
        // and it runs before the listener is attached.
        bottomNavigation.addItem(aboutUs);
        bottomNavigation.addItem(setting);
        bottomNavigation.addItem(other);
        bottomNavigation.addItem(downloads);
        bottomNavigation.addItem(home);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(false);

        bottomNavigation.setCurrentItem(4);
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF4081"));
        bottomNavigation.setNotificationTypeface(fontLight);
        bottomNavigation.setTitleTypeface(fontLight);


        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // Closes any keyboard left open by the previous screen before the content changes.
                hideSoftKeyboard(MainActivity.this);

                // Positions 2 and 0 start another screen and leave the shown tab selected.
                if(position == 4){
                   fragment = new FragmentHome();
                }else  if(position == 3){
                    fragment = new FragmentDownloads();
                }else  if(position == 2){


                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example"));
                    startActivity(browserIntent);
                    return false;


                }else  if(position == 1){
                    fragment = new FragmentSetting();
                }else  if(position == 0){
                    Intent intent = new Intent(getApplicationContext(),AboutMa.class);
                    startActivity(intent);
                    return false;
                }
                // A transaction can be committed only once, so a new one is begun for each switch.
                // For example, tapping Downloads gives position 3, builds a fresh
                // FragmentDownloads and replaces whatever is in frame_layout. This also happens
                // when the tab was already selected, since wasSelected is not checked. Returning
                // true marks the tab as selected.
                manager = getSupportFragmentManager();
                transaction = manager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.frame_layout, fragment);

                transaction.commit();

                return true;
            }
        });

        // Any exception thrown while starting the update check is swallowed, so onCreate still
        // completes.
        try {
            new LatestVersion(MainActivity.this).execute("http://update.example/json_3.json");
        }catch (Exception e){}
    }
    /**
     * Collects every storage permission not yet granted and asks for all of them in one system
     * request. It returns true only when nothing is missing. For example, if write is granted and
     * read is not, only read is requested, false is returned, and the answer arrives later in
     * onRequestPermissionsResult under MULTIPLE_PERMISSIONS.
     */
    private  boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissionslist) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    /**
     * Below API 23 there is no runtime overlay grant, so this returns true. From API 23 on, it
     * reflects Settings.canDrawOverlays.
     */
    public boolean checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return false;
            }
        }
        return true ;
    }
    /**
     * Opens this package's overlay-permission settings page only when the grant is missing,
     * tagging the result with ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE. Below API 23 it does
     * nothing.
     */
    public void doPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes other than MULTIPLE_PERMISSIONS are ignored.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:{
// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
// permissions granted.
                } else {
                    // Only the first result is checked. On denial the user is asked again, and
                    // checkPermissions requests only what is still missing, unless the user chose
                    // not to be asked again, which would refuse each request at once.
                    Toast.makeText(this, "برای اجرای این برنامه نیاز به این دسترسی ها دارید", Toast.LENGTH_SHORT).show();
                    if (permissions.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]))
                        checkPermissions();
                }
                return;
            }
        }
    }

    /**
     * Hides the keyboard for whichever view has focus. When no view has focus, getCurrentFocus
     * returns null, the call throws, and the empty catch leaves things as they are.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
        }
    }
    /**
     * Decides presence by whether the package manager can find application info for the name. Flag
     * 0 asks for no extra data, and NameNotFoundException means the package is absent.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * super is not called, so Back never finishes this activity directly; the DialogExitUi screen
     * is started instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(),DialogExitUi.class);
        startActivity(intent);

    }
}
