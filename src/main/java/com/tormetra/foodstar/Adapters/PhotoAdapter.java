/*
 * Shows a square thumbnail for each photo model, loading its low-resolution image URL through the
 * shared image loader. The size passed in sets the cell's side length, minus 3 pixels.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormetra.foodstar.Model.PhotoModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderAS;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<PhotoModel> list;
    private int size;

    public PhotoAdapter(Context context, ArrayList<PhotoModel> list, int size) {
        this.context = context;
        this.list = list;
        this.size = size;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int i) {
        // Uses the model's own id, so an item id follows the photo rather than its position.
        return list.get(i).getId();
    }

    @NonNull
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PhotoModel url;
        if (list.get(i) != null) {
            url = list.get(i);
        } else {
            // For a null entry the recycled view, which may be null, is returned unchanged without
            // rebinding.
            return view;
        }

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_photo, null);
            FrameLayout gridItem = (FrameLayout) view.findViewById(R.id.gridItem);
            // Cell dimensions are set only when a cell is inflated, and recycled cells keep them.
            // For example, a size of 120 gives a 117 by 117 pixel cell.
            gridItem.setLayoutParams(new AbsListView.LayoutParams(size - 3, size - 3));
        }

        ImageView img = (ImageView) view.findViewById(R.id.img);
        // Clearing the bitmap and painting white first keeps a recycled cell from showing the
        // previous photo while the new one loads, or when the model has no image.
        img.setImageBitmap(null);
        img.setBackgroundColor(Color.rgb(255,255,255));

        if (url.getImageModel() != null) {
            ImageLoaderAS.getInstance(this.context).displayImage(url.getImageModel().getLowResUrl(), img);
        }

        return view;
    }
}
