package com.tormetra.foodstar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormetra.foodstar.ViewController.Activities.LoginActivity;
import com.tormetra.foodstar.ViewController.Activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the stub server, then the app in its host (Robolectric) from the manifest's launcher
 * activity, and prints each screen it reaches with its visible texts. With -Dlogin=user/password it logs in
 * as a user does ("@dev", then the user and password) and shows the main tabs.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        show(open(SplashScreenActivity.class, launch));
        show(waitForStart(LoginActivity.class));
        String login = System.getProperty("login", "");
        if (login.contains("/")) {
            Activity tabs = login(login.split("/")[0], login.split("/")[1]);
            long end = System.currentTimeMillis() + 3000;
            waitFor("the feed to load", () -> System.currentTimeMillis() > end);
            show(tabs);
        }
    }

    private static void show(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
