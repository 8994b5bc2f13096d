/*
 * A two-button exit prompt that runs as its own activity over the main screen. Yes calls
 * finishAffinity, which finishes this activity and the activities beneath it in the task that
 * share its affinity, so the app closes. No finishes only this prompt and returns to the screen
 * beneath.
 */
package ir.lanvilix.dlinsta.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.lanvilix.dlinsta.R;

/**
 * The exit question that back opens on the main screen: yes closes the app, no returns to it.
 */
public class DialogExitUi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_exit);
        Button btn_yes = findViewById(R.id.btn_exit_yes);
        Button btn_no = findViewById(R.id.btn_exit_no);
        ((TextView) findViewById(R.id.txt_exit)).setTypeface(MainActivity.fontLight);
        btn_yes.setTypeface(MainActivity.fontLight);
        btn_no.setTypeface(MainActivity.fontLight);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish ends only this activity and leaves the screen beneath running.
                finish();
            }
        });
    }
}
