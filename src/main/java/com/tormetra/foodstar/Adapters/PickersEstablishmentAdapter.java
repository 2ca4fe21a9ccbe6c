/*
 * Lists establishment names on a picker screen. Tapping one returns that restaurant as a
 * Parcelable extra named establishment with RESULT_OK, hides the keyboard and finishes the
 * activity. Each getView inflates a new simple_list_item_1 row and ignores the recycled view.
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

import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class PickersEstablishmentAdapter extends ArrayAdapter<RestaurantModel> {
    private Activity activity;
    private ArrayList<RestaurantModel>  establishmentList;

    public PickersEstablishmentAdapter(Activity activity, ArrayList<RestaurantModel> establishments) {
        super(activity, 0, establishments);
        this.activity = activity;
        this.establishmentList = establishments;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        final String tipo = establishmentList.get(position).getNome();

        textView.setText(tipo);
        // The text color is set explicitly, overriding the platform row layout's default.
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The restaurant must implement Parcelable, or this cast throws
                // ClassCastException. The extra key matches the one KingdomsAdapter uses when it
                // opens EstablishmentActivity.
                intent.putExtra("establishment", (Parcelable) establishmentList.get(position));
                activity.setResult(Activity.RESULT_OK, intent);
                // The keyboard is hidden before finish so it does not stay open once the picker
                // closes.
                Utils.hideKeyboard(activity);
                activity.finish();
            }
        });

        return textView;
    }
}
