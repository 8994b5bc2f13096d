/*
 * On process start, loads default preference values from R.xml.internal, which with readAgain
 * false leaves saved values alone, then calls AndroidAppRequestManager's GetNewNotification and
 * SetAlarmManager with the application.
 */
package ir.lanvilix.dlinsta;

import android.app.Application;
import android.preference.PreferenceManager;
import android.util.Log;

import ir.lanvilix.dlinsta.notification.AndroidAppRequestManager;

public class Myapp extends Application{

    public Myapp()
    {
            super();
        Log.d("main", "Constructor fired");

    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("main", "onCreate fired");
        PreferenceManager.setDefaultValues(this, R.xml.internal, false);
        AndroidAppRequestManager.GetNewNotification(this);
        AndroidAppRequestManager.SetAlarmManager(this);

    }

}
