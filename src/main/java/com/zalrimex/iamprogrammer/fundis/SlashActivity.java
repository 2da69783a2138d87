/*
 * Splash screen that waits three seconds, then routes based on the local database. It goes to
 * login when userExists returns 0, and to the order screen with the last order's ID, issue, area
 * and time when the status is "ACTIVE". Every other status goes to the main screen. The routing
 * runs on the Timer's background thread, and each branch finishes the splash.
 */
package com.zalrimex.iamprogrammer.fundis;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SlashActivity extends AppCompatActivity {
    DBHandler splash_handler = new DBHandler(this);
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slash);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's own thread, so these database reads and
                // startActivity calls happen off the UI thread.
                if (splash_handler.userExists() == 0){
                    Intent intent = new Intent(SlashActivity.this,LogInActivity.class);
                    startActivity(intent);
                    finish();

                } else if (splash_handler.getStatus().equals("ACTIVE")){
                    //go to SpecificOrderActivity and also pass him the data : ID,ISSUE,TIME,AREA

                    Intent intent = new Intent(SlashActivity.this,SpecificOrderActivity.class);
                    // These keys match the ones theLastStep sends, so the order screen reads saved
                    // orders and fresh ones the same way.
                    Bundle bundle = new Bundle();
                    bundle.putString("SPECIFICUSERID",splash_handler.getLastID());
                    bundle.putString("SPECIFICUSERISSUE",splash_handler.getLastIssue());
                    bundle.putString("SPECIFICUSERAREA",splash_handler.getLastArea());
                    bundle.putString("SPECIFICUSERTIME",splash_handler.getLastTime());

                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                }else if (splash_handler.getStatus().equals("INACTIVE")){
                    Intent intent = new Intent(SlashActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    Intent intent = new Intent(SlashActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        },3000);
    }

    /**
     * Leaving the splash within the three seconds drops the routing; cancel also ends the Timer's
     * thread once it has routed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
