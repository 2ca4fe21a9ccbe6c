/*
 * A single tab cell that inflates an icon layout and shows the active or inactive drawable of one
 * TabPages entry. In the XML constructors, the entry is chosen by an integer attribute that
 * indexes TabPages.values(). The cell at position 0 starts active. TabsView later switches the
 * cells through setState.
 */
package com.tormetra.foodstar.ViewController.Tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tormetra.foodstar.R;

public class TabPagesView extends RelativeLayout {
    private boolean active = false;
    ImageView icon;
    private Integer position;
    private TabPages current;

    /**
     * No attribute is read here, so position and current stay null. setState then needs current,
     * which only the XML constructors set.
     */
    public TabPagesView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tabs_page, this);
        this.icon = (ImageView) findViewById(R.id.tab_icon);
    }

    public TabPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tabs_page, this);
        this.icon = (ImageView) findViewById(R.id.tab_icon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPagesView_);

        // Reads index 0 of the styleable array and defaults to 0, the home tab. The value must be
        // 0 to 4, or values()[position] below throws ArrayIndexOutOfBoundsException.
        position = a.getInteger(0, 0);
        a.recycle();
        current = TabPages.values()[position];

        // Only the home cell starts highlighted when the layout is inflated; the others fall
        // through to the inactive branch of setState.
        if (position == 0)
            active = true;

        setState(active);
    }

    public TabPagesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.view_tabs_page, this);
        this.icon = (ImageView) findViewById(R.id.tab_icon);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPagesView_, defStyle, 0);

        position = a.getInteger(0, 0);
        a.recycle();
        current = TabPages.values()[position];

        if (position == 0)
            active = true;

        setState(active);
    }

    public void setState(boolean active) {
        this.active = active;

        if (active) {
            icon.setImageResource(current.getResActiveIconId());

        } else {
            icon.setImageResource(current.getResIconId());
            // The background is cleared only when a cell becomes inactive; the active branch
            // leaves the background as it is.
            setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

    }
}
