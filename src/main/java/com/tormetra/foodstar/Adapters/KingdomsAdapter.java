/*
 * Shows restaurants as grid cells with a name and an avatar photo, and opens EstablishmentActivity
 * for the tapped restaurant. getView reuses the recycled cell if one is given, fills it from the
 * list entry at that position, and attaches a new click listener on every bind.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class KingdomsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RestaurantModel> kingdoms;
    /**
     * This field is overwritten on every getView call, so it holds only the last bound restaurant.
     * The click handler reads the list by position instead.
     */
    RestaurantModel reinado;

    public KingdomsAdapter(Context mContext, ArrayList<RestaurantModel> restaurants) {
        context = mContext;
        kingdoms = restaurants;
    }

    @Override
    public int getCount() {
        return kingdoms.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code that needs a restaurant must read the list
        // directly rather than through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View grid;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            grid = inflater.inflate(R.layout.item_kingdoms, null);
        } else {
            grid = (View) convertView;
        }

        reinado = kingdoms.get(position);

        TextView textView = (TextView) grid.findViewById(R.id.kingdomName);
        RoundedImageView imageView = (RoundedImageView)grid.findViewById(R.id.kingdomPhoto);

        // A null name leaves the cell's text empty.
        if (reinado.getNome() != null) {
            textView.setText(reinado.getNome());
        } else {
            textView.setText("");
        }

        // The avatar must be non-null. Utils turns its id into a photo URL for the loader.
        String imageUrl = Utils.getUrlPhotoFromCode(context, reinado.getImagemAvatar().getId());
        ImageLoaderSmallAS.getInstance(context).displayImage(imageUrl, imageView);

        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EstablishmentActivity.class);
                // The restaurant model must implement Parcelable to travel as an extra, or this
                // cast throws ClassCastException.
                intent.putExtra("establishment", (Parcelable) kingdoms.get(position));
                context.startActivity(intent);
            }
        });

        return grid;
    }
}
