/*
 * A RecyclerView.ViewHolder whose constructor only passes the row view to the superclass. Its four
 * public view fields stay null until the code that creates the holder assigns them, so they must
 * be set before any binding reads them.
 */
package com.tormetra.foodstar.Adapters.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewHolderItemTabEditMenu extends RecyclerView.ViewHolder{

    public TextView tabName;
    public ImageView tabIcon;
    public LinearLayout tabContainer;
    public View tabUnderline;


    public ViewHolderItemTabEditMenu(View itemView) {
        super(itemView);
    }
}
