/*
 * Lists city names on a picker screen. Tapping one returns that city to the calling activity with
 * RESULT_OK and finishes the picker. The city is serialized as a JSON string under the extra
 * cidade, so the receiver has to parse it back with Gson. Rows are inflated fresh on every
 * getView.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.CityModel;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PickersCitiesAdapter extends ArrayAdapter<CityModel> {
    private Activity activity;
    private ArrayList<CityModel> cityList;
    private Gson gson;

    public PickersCitiesAdapter(Activity activity, ArrayList<CityModel> cities) {
        super(activity, 0, cities);
        this.activity = activity;
        this.cityList = cities;
        // One Gson instance is created per adapter and reused for every tap.
        gson = new Gson();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        final String tipo = cityList.get(position).getNome();

        textView.setText(tipo);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The model travels as JSON text, so it does not need to implement Parcelable. The
                // receiver gets only the fields Gson serializes.
                String cidadeString = gson.toJson(cityList.get(position));
                intent.putExtra("cidade", cidadeString);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });

        return textView;
    }
}
