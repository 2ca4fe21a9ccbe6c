// Stand-in for the Facebook SDK's AppInviteDialog: can always show, but the service can't be reached,
// so showing it sends no invite; it only logs that nothing was sent.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.i("AppInviteDialog", "App invite for " + content.getApplinkUrl() + " (preview "
                + content.getPreviewImageUrl() + "): nothing sent");
    }
}
