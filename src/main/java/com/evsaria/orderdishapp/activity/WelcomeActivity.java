/*
 * Splash screen that reads the device MAC into the static mac1. After 3 seconds it opens the
 * landscape or portrait login screen, chosen by the current orientation, and closes itself. Back
 * is ignored while the splash shows, and onDestroy cancels the pending jump.
 */
package com.evsaria.orderdishapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.evsaria.orderdishapp.R;
import com.evsaria.orderdishapp.tools.GetMac;

public class WelcomeActivity extends Activity {

    private Handler handler;
    private Runnable r;
    /**
     * Static, so the value outlives this activity; null until onCreate has run.
     */
    public static String mac1 = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mac1 = GetMac.getMac(WelcomeActivity.this);
        handler = new Handler();
        r = new Runnable() {
            @Override
            public void run() {
                Intent intent ;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    intent = new Intent(WelcomeActivity.this,LoginActivityLand.class);
                }else{
                    intent = new Intent(WelcomeActivity.this,LoginActivity.class);
                }
                startActivity(intent);
                finish();
                WelcomeActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        };
        // The Handler is built in onCreate, so the jump runs on the main thread after 3000 ms.
        handler.postDelayed(r,3000);
    }
    @Override
    protected void onDestroy() {
        // Removing the callback stops a screen that was closed early from opening login
        // afterwards.
        if (handler!=null&&r!=null)
            handler.removeCallbacks(r);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user on the splash until the timer fires.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
