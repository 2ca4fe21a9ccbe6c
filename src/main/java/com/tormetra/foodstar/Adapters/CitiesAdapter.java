/*
 * Lists cities to pick from. getView inflates a fresh row for each position, shows the name,
 * country and acronym, and adds a click that saves the chosen city as JSON in private shared
 * preferences and closes the hosting activity. The same list backs both the ArrayAdapter and
 * cityList, so the row count and the rows always agree.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CitiesAdapter extends ArrayAdapter<CityModel> {

    private ArrayList<CityModel> cityList;
    private Gson gson;
    private Activity activity;

    public CitiesAdapter(Activity activity, ArrayList<CityModel> list) {
        super(activity, 0, list);

        this.activity = activity;
        this.cityList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CityModel city = cityList.get(position);
        gson = new Gson();
        // The JSON is built on each bind and captured by the click listener, so a click saves the
        // city as it stood when the row was drawn.
        final String cidadeString = gson.toJson(city);

        LayoutInflater cityInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = cityInflater.inflate(R.layout.item_cidade, parent, false);

        TextView name = (TextView) view.findViewById(R.id.item_cidade_nome);
        String nameCity = city.getNome() + " - " + city.getPais();
        name.setText(nameCity);

        TextView acronym = (TextView) view.findViewById(R.id.item_cidade_sigla);
        acronym.setText(city.getSigla());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = activity.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("kFSSharedPreferences_Cidade", cidadeString);
                // apply queues the disk write without blocking, so the activity can finish
                // straight away while the in-memory preference already holds the new city.
                editor.apply();

                activity.finish();
            }
        });

        return view;
    }
}
