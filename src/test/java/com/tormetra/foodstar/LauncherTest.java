/*
 * Checks under Robolectric that the package's launch intent resolves to the splash screen
 * activity. It also checks that running that activity through the full setup leaves exactly one
 * view under the content root.
 */
package com.tormetra.foodstar;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityShowsItsLayout() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        // The class is loaded from the name in the resolved launch intent, so the test starts
        // whatever activity the manifest marks as launcher and then checks which one it was.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals("com.tormetra.foodstar.ViewController.Activities.SplashScreenActivity", splash.getClass().getName());
        assertNotNull(splash.findViewById(android.R.id.content));
        // One child under android.R.id.content means a single root view was set as the activity's
        // content.
        assertEquals(1, ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
    }
}
