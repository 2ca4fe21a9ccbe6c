package com.tormetra.foodstar.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Wait indicator shown while a request runs: only a spinning ProgressBar on a transparent window,
 * with no title and no message. Like ProgressDialog.show, it cannot be cancelled by the user; the
 * caller dismisses it when the answer arrives.
 */
public class ProgressDialogNoText extends Dialog {

    public ProgressDialogNoText(Context context) {
        super(context);
    }

    /**
     * Same signature as ProgressDialog.show; title and message are not shown.
     */
    public static ProgressDialogNoText show(Context context, CharSequence title, CharSequence message) {
        ProgressDialogNoText dialog = new ProgressDialogNoText(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
