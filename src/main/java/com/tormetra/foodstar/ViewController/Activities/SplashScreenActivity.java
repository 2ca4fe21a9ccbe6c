/*
 * Decides where the app goes after launch. onResume checks the stored session id. With a session
 * id, it initializes the Facebook SDK if a Facebook key is stored, then requests new notifications
 * and waits for a broadcast. Without one, a three-second timer opens LoginActivity. Receivers
 * registered in onStart route to TabsMainActivity on new notifications or login, and to
 * LoginActivity on a failed request. onPause cancels the timer and onStop unregisters the
 * receivers.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tormetra.foodstar.Managers.NotificationsManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.facebook.FacebookSdk;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends AppCompatActivity
{

    /**
     * Captured this, used from the anonymous receivers and the timer task.
     */
    Activity      activity    = this;
    UserManager   userManager;
    /**
     * Set only on the no-session path; stays null otherwise and is reset to null by onPause.
     */
    Timer         timer;

    BroadcastReceiver newNotifications = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx,Intent intent)
        {
            // notificacoes de sucesso
            Intent tabsIntent   = new Intent(activity, TabsMainActivity.class);
            // Forwards the count under the same key; an absent extra becomes 0.
            tabsIntent.putExtra("BROADCAST_NEW_NOTIFICATIONS", intent.getIntExtra("BROADCAST_NEW_NOTIFICATIONS", 0));
            startActivity(tabsIntent);
            activity.finish();
        }
    };

    BroadcastReceiver loginDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Intent tabsIntent = new Intent(activity, TabsMainActivity.class);
            startActivity(tabsIntent);
            activity.finish();
        }
    };

    /**
     * Reached on BROADCAST_FAILEDREQUEST, where the user is sent to log in instead of to the main
     * tabs.
     */
    BroadcastReceiver notificationsFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            startActivity(new Intent(SplashScreenActivity.this.activity, LoginActivity.class));
            SplashScreenActivity.this.activity.finish();
        }
    };

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this,SplashScreenActivity.class));
        userManager            = new UserManager(getApplicationContext());
        setContentView(R.layout.activity_splash_screen);

    }


    @Override
    protected void onStart()
    {
        super.onStart();
        Utils.registerAppReceiver(activity, newNotifications,new IntentFilter("BROADCAST_NEW_NOTIFICATIONS"));
        Utils.registerAppReceiver(activity, notificationsFail,new IntentFilter("BROADCAST_FAILEDREQUEST"));
        // onStart runs before onResume, so these receivers are in place before onResume starts the
        // notifications request.
        Utils.registerAppReceiver(activity, loginDone,new IntentFilter("BROADCAST_LOGINACTION"));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(userManager.getJSessionIdOnSharedPreferences().length() > 0)
        {
            if (userManager.getFacebookKeyOnSharedPreferences().length() > 0) {
                FacebookSdk.sdkInitialize(activity);
            }
            NotificationsManager notificationsManager = new NotificationsManager(activity);
            notificationsManager.getNewNotifications();
        }
        else
        {
            timer = new Timer();
            // The TimerTask runs on the Timer's background thread after 3000 ms and opens
            // LoginActivity from that thread.
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    startActivity(new Intent(SplashScreenActivity.this.activity, LoginActivity.class));
                    SplashScreenActivity.this.activity.finish();
                }
            }, 3000);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (timer != null)
        {
            // Cancelling here means leaving within three seconds does not open login. Returning
            // runs onResume again, which schedules a fresh full delay.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        unregisterReceiver(newNotifications);
        unregisterReceiver(notificationsFail);
        unregisterReceiver(loginDone);
    }

}
