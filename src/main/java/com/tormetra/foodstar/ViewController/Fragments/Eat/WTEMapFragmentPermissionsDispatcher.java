/*
 * Runs WTEMapFragment.setupMap only when both fine and coarse location permissions are held.
 * setupMapWithCheck calls it at once or requests the permissions with code 5. The fragment
 * forwards results here, and setupMap runs only if verifyPermissions accepts every grant result.
 */
package com.tormetra.foodstar.ViewController.Fragments.Eat;

import android.Manifest;
import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class WTEMapFragmentPermissionsDispatcher {
  private static final int REQUEST_SETUPMAP = 5;

  private static final String[] PERMISSION_SETUPMAP = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

  private WTEMapFragmentPermissionsDispatcher() {
  }

  static void setupMapWithCheck(WTEMapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPMAP)) {
      target.setupMap();
    } else {
      target.requestPermissions(PERMISSION_SETUPMAP, REQUEST_SETUPMAP);
    }
  }

  static void onRequestPermissionsResult(WTEMapFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SETUPMAP:
        // For apps targeting below Android M, the real permission state is checked instead of the
        // result array.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPMAP)) {
          return;
        }
        // On denial nothing happens, so the map stays without location setup or an initial fetch.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.setupMap();
        }
        break;
      default:
        break;
    }
  }
}
