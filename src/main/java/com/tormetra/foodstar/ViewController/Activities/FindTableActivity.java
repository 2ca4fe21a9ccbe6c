/*
 * Lets the user pick a table for a booking and returns that choice to the calling activity.
 * onCreate builds the spinner from the "listaMesas" extra behind a leading prompt entry. It also
 * asks ReservationManager for the establishment's table data, using the day, time and party size
 * passed in. The reply arrives as BROADCAST_RESTIDBOOKING while the activity is started, and its
 * first entry's id loads a floor image into floors. Choosing a real entry sets RESULT_OK with
 * "numMesa" and closes the screen.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.ReservationManager;
import com.tormetra.foodstar.Model.ReservationModel;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.TableReservationModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class FindTableActivity extends AppCompatActivity {
    Activity activity = this;
    Context context = this;
    String diaDesejado;
    String horaDesejada;
    String numeroPessoas;
    TextView sigla_cidade;
    ImageView newBookingActionVoltar;
    ArrayAdapter<String> table_adapter;
    ArrayList<String> listaMesas = new ArrayList<String>();
    ArrayList<String> listaMesasTemp = new ArrayList<String>();
    private RestaurantModel establishment;
    private ReservationModel reservationInfo;
    private ReservationManager reservationManager;
    ArrayList<TableReservationModel> establishmentInfo = new ArrayList<TableReservationModel>();
    ImageView action_2;
    ImageView floors;
    int id;

    ImageView titleImg;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_table);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        Utils.setColorStatusBar(activity, R.color.redCell);

        establishment = getIntent().getParcelableExtra("establishment");

        // The prompt sits at index 0 so that position 0 means no choice; real tables start at
        // index 1.
        listaMesas.add("Selecionar mesa");

        listaMesasTemp = (ArrayList<String>) getIntent().getSerializableExtra("listaMesas");

        // Example: an extra of ["5", "7"] gives the spinner entries "Selecionar mesa", "5", "7".
        listaMesas.addAll(listaMesasTemp);

        diaDesejado = getIntent().getStringExtra("diaDesejado");
        horaDesejada = getIntent().getStringExtra("horaDesejada");
        numeroPessoas = getIntent().getStringExtra("numeroPessoas");


        reservationManager = new ReservationManager(context);

        // Asynchronous; estabIDReceiver handles the reply, so the floor image appears only after
        // it arrives.
        reservationManager.getEstablishmentID(establishment.getCodigo(), diaDesejado, horaDesejada, numeroPessoas);

        floors = (ImageView) findViewById(R.id.floors);

        final Spinner newBookingTable = (Spinner) findViewById(R.id.newBookingTableSpinner);
        table_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, listaMesas);
        table_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newBookingTable.setAdapter(table_adapter);
        // Spinner calls onItemSelected for the initial selection too; starting at 0 makes that
        // first call do nothing.
        newBookingTable.setSelection(0);

        newBookingTable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real table closes the screen; choosing entry 2 in the example above
                // returns numMesa "7".
                if (position > 0) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("numMesa", newBookingTable.getSelectedItem().toString());
                    // The caller reads "numMesa" from this intent in its onActivityResult.
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        action_2 = findViewById(R.id.action_2);
        action_2.setVisibility(View.INVISIBLE);

        titleImg = findViewById(R.id.titleImg);
        titleImg.setVisibility(View.INVISIBLE);

        titleText = findViewById(R.id.titleText);
        titleText.setText("Reservar");

        newBookingActionVoltar = findViewById(R.id.action_1);
        newBookingActionVoltar.setImageResource(R.drawable.ic_back);
        newBookingActionVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so the reply is also handled while the screen is paused but still
        // started.
        Utils.registerAppReceiver(this, estabIDReceiver, new IntentFilter("BROADCAST_RESTIDBOOKING"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(estabIDReceiver);
    }

    private BroadcastReceiver estabIDReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the field with the deserialized "lista" list of TableReservationModel.
            establishmentInfo = (ArrayList<TableReservationModel>) intent.getSerializableExtra("lista");

            // Caches the image on disk and in memory and scales it exactly to the view, decoded as
            // RGB_565. The loading animation shows while loading, and the empty-photo drawable for
            // a null URI or a failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.loading_animation_feed)
                    .showImageForEmptyUri(R.drawable.img_empty_item_photo)
                    .showImageOnFail(R.drawable.img_empty_item_photo)
                    .resetViewBeforeLoading(true)
                    .build();

            // Only the first entry's id feeds the image URL built by getTableImage.
            ImageLoaderAS.getInstance(context).displayImage(reservationManager.getTableImage(establishmentInfo.get(0).getId(), true), floors, options);
        }
    };
}
