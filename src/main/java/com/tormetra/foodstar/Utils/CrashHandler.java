package com.tormetra.foodstar.Utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Installed by the activities as the default uncaught-exception handler. An uncaught exception is
 * logged, the given activity class (the splash screen) is started in a fresh task, the current
 * activity is finished and the process is killed.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;
    private Class<?> activityClass;

    public CrashHandler(Activity activity, Class<?> activityClass) {
        this.activity = activity;
        this.activityClass = activityClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), throwable);

        Intent intent = new Intent(activity, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
