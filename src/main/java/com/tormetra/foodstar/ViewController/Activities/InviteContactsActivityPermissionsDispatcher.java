/*
 * Gates the contacts and SMS actions of InviteContactsActivity behind runtime permissions: each
 * ...WithCheck method runs the action at once when the permission is already held, and otherwise
 * asks the system using its own request code. The activity must forward its permission result to
 * onRequestPermissionsResult, which maps the code back to the action or to the activity's denied
 * and never-ask handlers. A send that is waiting for permission keeps its contact in the static
 * PENDING_SENDSMS, which is used and cleared when a result with code 4 arrives.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.support.v4.app.ActivityCompat;

import com.tormetra.foodstar.Model.PhoneContactModel;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class InviteContactsActivityPermissionsDispatcher {

    private static final String[] PERMISSION_GETCONTACTS = new String[]{"android.permission.READ_CONTACTS"};

    /**
     * Request codes 3 and 4 are how onRequestPermissionsResult tells the two flows apart, so they
     * must stay different.
     */
    private static final int REQUEST_GETCONTACTS = 3;

    private static final String[] PERMISSION_SENDSMS = new String[]{"android.permission.WRITE_SMS"};

    private static final int REQUEST_SENDSMS = 4;

    /**
     * Holds at most one deferred SMS send; a second sendSMSWithCheck before the result arrives
     * overwrites the first, so only the latest contact is sent.
     */
    private static GrantableRequest PENDING_SENDSMS;

    private InviteContactsActivityPermissionsDispatcher() {
    }

    static void getContactsWithCheck(InviteContactsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCONTACTS)) {
            target.getContacts();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GETCONTACTS, REQUEST_GETCONTACTS);
        }
    }

    static void sendSMSWithCheck(InviteContactsActivity target, PhoneContactModel usuario) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDSMS)) {
            target.sendSMS(usuario);
        } else {
            PENDING_SENDSMS = new SendSMSPermissionRequest(target, usuario);
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }
    }

    static void onRequestPermissionsResult(InviteContactsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GETCONTACTS:
                // Below target SDK 23 the grant array is not relied on; the current permission
                // state is checked instead, and a missing permission is reported as a plain
                // denial.
                if ((PermissionUtils.getTargetSdkVersion(target) < 23) && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETCONTACTS)) {
                    target.showDeniedForContacts();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.getContacts();
                    break;
                } else {
                    // After a denial, if the rationale should not be shown, the user chose not to
                    // be asked again, so the never-ask handler runs instead of the denied one.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GETCONTACTS)) {
                        target.showNeverAskForContacts();
                    } else {
                        target.showDeniedForContacts();
                    }
                    break;
                }
            case REQUEST_SENDSMS:
                if ((PermissionUtils.getTargetSdkVersion(target) < 23) && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDSMS)) {
                    target.showDeniedForSms();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_SENDSMS != null) {
                        PENDING_SENDSMS.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SENDSMS)) {
                        target.showNeverAskForSms();
                    } else {
                        target.showDeniedForSms();
                    }
                }
                // Cleared whatever the outcome, so a later result cannot resend to an old contact;
                // for example, code 4 with all grants given runs sendSMS(usuario) once and then
                // drops it.
                PENDING_SENDSMS = null;
                break;
            default:
                break;
        }
    }

    private static final class SendSMSPermissionRequest implements GrantableRequest {

        /**
         * Weak so that the static pending request does not keep a finished activity alive; each
         * method returns silently once the activity has been collected.
         */
        private final WeakReference<InviteContactsActivity> weakTarget;

        private final PhoneContactModel usuario;

        private SendSMSPermissionRequest(InviteContactsActivity target, PhoneContactModel usuario) {
            this.weakTarget = new WeakReference<>(target);
            this.usuario = usuario;
        }

        @Override
        public void proceed() {
            InviteContactsActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_SENDSMS, REQUEST_SENDSMS);
        }

        @Override
        public void cancel() {
            InviteContactsActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForSms();
        }

        @Override
        public void grant() {
            InviteContactsActivity target = weakTarget.get();
            if (target == null) return;
            target.sendSMS(usuario);
        }
    }
}
