/*
 * Inflates a layout into this RelativeLayout, shows a title read from the CustomActionBar
 * styleable attributes, and makes taps on the action1Container hide the keyboard and finish the
 * hosting Activity.
 */
package com.tormetra.foodstar.ViewController.Views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

public class CustomActionBar extends RelativeLayout {

    String labelText;

    private TextView titleText;
    private LinearLayout action1Container;
    private RelativeLayout actionLayout;

    public CustomActionBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the title label from the custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomActionBar, 0, 0);
        try {
            // Index 0 is the first attribute of the styleable; it is null when the XML leaves it
            // unset.
            labelText = a.getString(0);
        }
        finally{
            // Recycling in finally returns the TypedArray even if reading throws.
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_custom_action_bar, this, true);

        // Because inflate attaches to this view, the inflated root is child 0, and both views are
        // looked up inside it.
        actionLayout = (RelativeLayout)getChildAt(0);

        action1Container = (LinearLayout) actionLayout.findViewById(R.id.action1Container);

        titleText = (TextView) actionLayout.findViewById(R.id.titleText);

        titleText.setText(labelText);

        action1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Precondition: the view must be built with an Activity context, since the tap
                // casts it for the keyboard helper and finish().
                Utils.hideKeyboard(view,(Activity) context);
                ((Activity)context).finish();
            }
        });
    }
}
