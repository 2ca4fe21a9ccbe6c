/*
 * Lists the cities fetched through CityManager. onCreate starts the request and wires the back
 * button to finish the activity. The cities arrive as a BROADCAST_GET_CIDADES_DONE broadcast,
 * which is handled only while the activity is started.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.tormetra.foodstar.Adapters.CitiesAdapter;
import com.tormetra.foodstar.Managers.CityManager;
import com.tormetra.foodstar.Model.CityModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class EditCityActivity extends AppCompatActivity {

    private Activity activity = this;
    private CityManager cityManager;
    private ImageView configActionVoltar;
    private ArrayList<CityModel> cityList;
    private ListView editCityListView;
    private CitiesAdapter citiesAdapter;

    private BroadcastReceiver receiverGetCidadesDone = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast builds a fresh list and a fresh CitiesAdapter and swaps them into the
            // ListView, so a repeated broadcast replaces the rows instead of appending to them. A
            // missing "cities" extra yields an empty list.
            cityList = new ArrayList<>();
            ArrayList<CityModel> receivedList = intent.<CityModel>getParcelableArrayListExtra("cities");
            if (receivedList != null) {
                cityList.addAll(receivedList);
            }
            citiesAdapter = new CitiesAdapter(activity, cityList);
            editCityListView.setAdapter(citiesAdapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_city);
        Utils.setColorStatusBar(activity, R.color.redCell);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        cityManager = new CityManager(activity);
        // The request goes out before the views are looked up. The receiver that uses
        // editCityListView is registered only in onStart, after onCreate has set it.
        cityManager.getCidades();

        // Buscando o componentes
        configActionVoltar = (ImageView) findViewById(R.id.configActionVoltar);
        editCityListView = (ListView) findViewById(R.id.edit_city_list_view);

        // Eventos
        configActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the result is applied only while the
        // activity is started.
        Utils.registerAppReceiver(this, receiverGetCidadesDone, new IntentFilter("BROADCAST_GET_CIDADES_DONE"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiverGetCidadesDone);
    }
}
