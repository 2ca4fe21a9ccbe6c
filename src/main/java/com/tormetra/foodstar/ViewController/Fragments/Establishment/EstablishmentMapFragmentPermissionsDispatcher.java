/*
 * Runs EstablishmentMapFragment.setupMap only once both location permissions are held, and asks
 * the user when they are not. setupMapWithCheck makes the first decision, the fragment's
 * onRequestPermissionsResult feeds the answer back here under request code 6, and
 * SetupMapPermissionRequest lets the rationale dialog resume the request.
 */
package com.tormetra.foodstar.ViewController.Fragments.Establishment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EstablishmentMapFragmentPermissionsDispatcher {
    private static final int REQUEST_SETUPMAP = 6;
    private static final String[] PERMISSION_SETUPMAP = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private EstablishmentMapFragmentPermissionsDispatcher() {
    }

    /**
     * Three outcomes: if the permissions are held, setupMap runs at once; if a rationale is due,
     * the fragment's dialog is shown and requests later through proceed; otherwise the system
     * request is sent straight away.
     */
    static void setupMapWithCheck(EstablishmentMapFragment target) {
        if(PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPMAP)) {
            target.setupMap();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_SETUPMAP)) {
            target.showRationaleForContact(new EstablishmentMapFragmentPermissionsDispatcher.SetupMapPermissionRequest(target));
        } else {
            target.requestPermissions(PERMISSION_SETUPMAP, 6);
        }

    }

    static void onRequestPermissionsResult(EstablishmentMapFragment target, int requestCode, int[] grantResults) {


        switch(requestCode) {
            case 6:
                // setupMap runs only when every grant result is positive, and not on a target SDK
                // below 23 while the permissions are still missing. A denial does nothing.
                if(!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPMAP)) && PermissionUtils.verifyPermissions(grantResults)) {
                    target.setupMap();
                }
                break;
            default:
                break;
        }

    }

    private static final class SetupMapPermissionRequest implements PermissionRequest {
        /**
         * A weak reference, so a pending dialog does not keep a destroyed fragment alive; proceed
         * does nothing once the fragment has been collected.
         */
        private final WeakReference<EstablishmentMapFragment> weakTarget;

        private SetupMapPermissionRequest(EstablishmentMapFragment target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            EstablishmentMapFragment target = (EstablishmentMapFragment)this.weakTarget.get();
            if(target != null) {
                target.requestPermissions(EstablishmentMapFragmentPermissionsDispatcher.PERMISSION_SETUPMAP, 6);
            }

        }

        public void cancel() {
        }
    }
}
