/*
 * Static helpers for showing dialogs: an indeterminate wait dialog, OK-only alerts, an alert whose
 * OK runs a callback, a yes/no decision dialog and a permission rationale dialog. The fragment
 * dialogs get their text through Bundle arguments under MESSAGE_ARG and TITLE_ARG, and
 * onCreateDialog reads it back, so the text survives the fragment being recreated. Callbacks go in
 * through setters before show(). Each fragment is added through the framework
 * getFragmentManager(), not the support one, and is tagged with the R.string.warning text.
 */
package com.tormetra.foodstar.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tormetra.foodstar.R;

import permissions.dispatcher.PermissionRequest;

public class DialogUtils {
    /**
     * Argument keys shared by the show helpers, which write them, and the fragments'
     * onCreateDialog, which reads them.
     */
    private static final String MESSAGE_ARG = "MESSAGE_ARG";
    private static final String TITLE_ARG = "TITLE_ARG";

    public static ProgressDialog showDefaultWaitDialog(Context context) {
        // Null title and indeterminate true give a message-only spinner; this overload is not
        // cancelable by the user, so the caller must keep the returned dialog and dismiss it.
        return ProgressDialog.show(context, null, context.getString(R.string.wait), true);
    }

    /**
     * The resource id is resolved to text here, so the fragment only ever stores a String
     * argument.
     */
    public static void showAlertDialog(FragmentActivity context, int stringID) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, context.getString(stringID));
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    public static void showAlertDialog(FragmentActivity context, String string) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, string);
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    /**
     * Same as the FragmentActivity overloads; both go through the framework fragment manager,
     * because the fragments extend android.app.DialogFragment.
     */
    public static void showAlertDialog(Activity context, int stringID) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, context.getString(stringID));
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    public static void showAlertDialog(Activity context, String string) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, string);
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    /**
     * The title is optional: a null titulo is still put in the Bundle, and AlertDialogFragment
     * then skips setTitle.
     */
    public static void showAlertDialog(Activity context, String string,String titulo) {
        AlertDialogFragment adf = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_ARG, titulo);
        args.putString(MESSAGE_ARG, string);
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    public static void showAlertDialogWithDefaultFunction(FragmentActivity context, String string, DefaultListener defaultListener) {
        AlertDialogFragmentWithDefault adf = new AlertDialogFragmentWithDefault();
        // The listener has to be set before show(). It lives only in a field of the fragment, so
        // it is gone after the fragment is recreated, and the OK click then only closes the dialog.
        adf.setDefaultListener(defaultListener);
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, string);
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    public static void showAlertDialogWithDefaultFunction(Activity context, String string, DefaultListener defaultListener) {
        AlertDialogFragmentWithDefault adf = new AlertDialogFragmentWithDefault();
        adf.setDefaultListener(defaultListener);
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, string);
        adf.setArguments(args);
        adf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    public static void showDecisionDialog(FragmentActivity context, String message, DecisionListener decisionListener) {
        DecisionDialogFragment ddf = new DecisionDialogFragment();
        // The listener has to be set before show(). Both buttons and onCancel skip it when it is
        // null, as it is after the fragment is recreated.
        ddf.setDecisionListener(decisionListener);
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, message);
        ddf.setArguments(args);
        ddf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    public static void showDecisionDialog(Activity context, String message, DecisionListener decisionListener) {
        DecisionDialogFragment ddf = new DecisionDialogFragment();
        ddf.setDecisionListener(decisionListener);
        Bundle args = new Bundle();
        args.putString(MESSAGE_ARG, message);
        ddf.setArguments(args);
        ddf.show(context.getFragmentManager(), context.getResources().getString(R.string.warning));
    }

    /**
     * Built directly rather than as a fragment, so it is not recreated with the activity. Allow
     * calls request.proceed() and Don't allow calls request.cancel(); setCancelable(false) blocks
     * back and outside touches, so the dialog only closes through one of those two buttons.
     */
    public static void showRationaleDialog(Activity context,String message,final PermissionRequest request) {
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.allow_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.dont_allow_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(message)
                .show();
    }

    /**
     * OK-only alert whose positive button calls onDefault() when a listener is set. There is no
     * onCancel override, so closing it with back or an outside touch never reaches the listener.
     */
    public static class AlertDialogFragmentWithDefault extends DialogFragment {
        private DefaultListener defaultListener;

        public void setDefaultListener(DefaultListener defaultListener) {
            this.defaultListener = defaultListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // getArguments() must have been set before show(); the show helpers always do this.
            builder.setMessage(getArguments().getString(MESSAGE_ARG));
            builder.setPositiveButton(getActivity().getString(R.string.okay), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (defaultListener != null) {
                        defaultListener.onDefault();
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * Plain OK-only alert with no callback; its title appears only when TITLE_ARG is non-null.
     */
    public static class AlertDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if(getArguments().getString(TITLE_ARG) != null){
                builder.setTitle(getArguments().getString(TITLE_ARG));
            }
            builder.setMessage(getArguments().getString(MESSAGE_ARG));
            builder.setPositiveButton(getActivity().getString(R.string.okay), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // cancel() also runs the DialogFragment's onCancel path, which dismisses the
                    // fragment.
                    dialog.cancel();
                }
            });
            return builder.create();
        }
    }

    /**
     * Yes/no dialog: Yes calls onAccept() and No calls onReject(). Closing it by cancelling counts
     * as a rejection too, so a set listener gets exactly one of the two calls.
     */
    public static class DecisionDialogFragment extends DialogFragment {
        private DecisionListener listener;

        public void setDecisionListener(DecisionListener dl) {
            listener = dl;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString(MESSAGE_ARG));
            builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onAccept();
                    }
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) {
                        listener.onReject();
                    }
                }
            });

            return builder.create();
        }

        /**
         * Runs on back press or an outside touch and treats it like No.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.onReject();
            }
        }
    }
}
