/*
 * Shows the about text in one TextView built in code and set as the whole content view, using the
 * light font that MainActivity keeps in a static field.
 */
package ir.lanvilix.dlinsta.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The about tab's screen.
 */
public class AboutMa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txt_about = new TextView(this);
        // setPadding takes pixels, so 48 is not scaled for screen density.
        txt_about.setPadding(48, 48, 48, 48);
        txt_about.setTypeface(MainActivity.fontLight);
        txt_about.setText("دانلود از اینستاگرام\n\nعکس پروفایل و پست های اینستاگرام را با وارد کردن لینک، یا با کپی کردن لینک در حالت دانلود خودکار، ذخیره کنید و در برنامه ببینید.");
        setContentView(txt_about);
    }
}
