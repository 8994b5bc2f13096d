/*
 * Builds the settings tab from three parallel arrays. Entry i pairs a switch id, its key in the
 * "setting" preferences, and the value shown when the key is unset. Each switch starts from the
 * stored value and writes back on every toggle, so the arrays must keep the same length and order.
 */
package ir.lanvilix.dlinsta.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.R;

/**
 * One switch for each "setting" preference, showing the default its readers use.
 */
public class FragmentSetting extends Fragment {

    private static final int[] SWITCHES = {R.id.switch_show_notification, R.id.switch_open_instagram, R.id.switch_save_gallery, R.id.switch_show_preview};
    private static final String[] KEYS = {"show_notification", "open_instagram", "save_gallery", "show_preview"};
    /**
     * These must equal the defaults the readers pass to getBoolean, such as true for save_gallery
     * in DownloadFile. Otherwise an untouched switch shows a state the app is not using.
     */
    private static final boolean[] DEFAULTS = {true, false, true, true};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        for (int i = 0; i < SWITCHES.length; i++) {
            // Copying into a final local gives each listener its own key instead of the loop
            // index.
            final String key = KEYS[i];
            Switch sw = view.findViewById(SWITCHES[i]);
            sw.setTypeface(MainActivity.fontLight);
            sw.setChecked(sharedPreferences.getBoolean(key, DEFAULTS[i]));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    sharedPreferences.edit().putBoolean(key, isChecked).apply();
                }
            });
        }
        return view;
    }
}
