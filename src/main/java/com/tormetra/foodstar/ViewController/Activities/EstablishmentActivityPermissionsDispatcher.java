/*
 * Wraps EstablishmentActivity.makeCall behind the CALL_PHONE runtime permission: it calls it at
 * once when granted, otherwise requests it, and calls it later when the activity forwards a
 * granted result.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EstablishmentActivityPermissionsDispatcher {
    private static final String[] PERMISSION_MAKECALL = new String[]{"android.permission.CALL_PHONE"};

    /**
     * The same request code must come back through onRequestPermissionsResult for the call to go
     * ahead.
     */
    private static final int REQUEST_MAKECALL = 2;

    private EstablishmentActivityPermissionsDispatcher() {
    }

    static void makeCallWithCheck(EstablishmentActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKECALL)) {
            target.makeCall();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_MAKECALL, REQUEST_MAKECALL);
        }
    }

    static void onRequestPermissionsResult(EstablishmentActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MAKECALL:
                // On target SDK below 23 with the permission still missing, no call is made even
                // if grantResults report success.
                if (!(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKECALL)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.makeCall();
                }
                break;
            default:
                break;
        }
    }
}
