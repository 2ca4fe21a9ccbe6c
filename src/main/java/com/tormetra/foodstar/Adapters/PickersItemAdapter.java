/*
 * Shows each menu item's title as a plain list row, and tapping a row sends that item back to the
 * activity that opened the picker. The item is returned as a Parcelable extra named "item" with
 * RESULT_OK, and then the picker closes. getCount, getItem and getView all index the list passed
 * to the constructor.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.ItemMenuModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class PickersItemAdapter extends ArrayAdapter<ItemMenuModel> {

    private Activity activity;
    private ArrayList<ItemMenuModel> itensList;

    public PickersItemAdapter(Activity activity, ArrayList<ItemMenuModel> itensList) {
        // The resource id is 0 because getView inflates its own row layout, so the base adapter
        // never uses it.
        super(activity, 0, itensList);
        this.activity = activity;
        this.itensList = itensList;
    }

    public int getCount() {
        return itensList.size();
    }

    public ItemMenuModel getItem(int position) {
        return itensList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // recycled.
        TextView vi = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        ItemMenuModel item = itensList.get(position);

        String tipo = item.getTitulo();

        vi.setText(tipo);
        vi.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));

        // Return the picked item to the calling activity
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // The cast needs ItemMenuModel to implement Parcelable, or the tap throws
                // ClassCastException. The list is read at click time, so a list changed after
                // binding may return a different item.
                returnIntent.putExtra("item", (Parcelable) itensList.get(position));
                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
                // The keyboard is hidden through the picker activity right after it is asked to
                // finish.
                Utils.hideKeyboard(activity);
            }
        });
        return vi;
    }
}
