/*
 * Shows the signed-in user's reservations in one grid, split into an upcoming tab and a past tab.
 * onStart registers a receiver and, while nothing has arrived yet, asks ReservationManager for the
 * user's reservations. The reply comes back as a "BROADCAST_GETUSERRESERVATIONS" broadcast
 * carrying a JSON list, which the receiver sorts into the future and past lists. The tab field,
 * set through selectMyBookingsTab, decides which list gets rendered. The loading flag keeps tab
 * taps from touching the grid before the first reply has filled the lists.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.MyBookingsAdapter;
import com.tormetra.foodstar.Managers.ReservationManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.ReservationModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MyBookingsActivity extends AppCompatActivity {

    GridView gridview;
    ImageView myBookingsActionVoltar, loaderMyBookings;
    TextView myBookingsFuture, myBookingsPast, textReservation;
    View myBookingsUnderlinePast, myBookingsUnderlineFuture;

    Activity activity;
    Context context;

    MyBookingsAdapter adapter;
    /**
     * Index of the selected tab: 0 for upcoming, 1 for past. The receiver reads it when data
     * arrives to pick which list to show.
     */
    int tab;
    private ReservationManager reservationManager;
    private UserManager userManager;
    /**
     * True from onCreate until the first reservations broadcast arrives. While it is true, tab
     * taps only restyle the headers, and onStart sends the request again.
     */
    boolean loading;
    Gson gson;

    /**
     * table holds the whole decoded reply, and future and past are its two partitions. All three
     * are rebuilt from scratch on every broadcast.
     */
    ArrayList<ReservationModel> table = new ArrayList<>();
    ArrayList<ReservationModel> future = new ArrayList<>();
    ArrayList<ReservationModel> past = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(MyBookingsActivity.this,SplashScreenActivity.class));
        setContentView(R.layout.activity_my_bookings);

        activity = this;
        context = this;
        tab = 0;
        Utils.setColorStatusBar(activity, R.color.redCell);
        reservationManager = new ReservationManager(context);
        loading = true;

        userManager = new UserManager(context);

        myBookingsActionVoltar = (ImageView) findViewById(R.id.myBookingsActionVoltar);
        myBookingsFuture = (TextView) findViewById(R.id.myBookingsFuture);
        myBookingsPast = (TextView) findViewById(R.id.myBookingsPast);
        textReservation = (TextView) findViewById(R.id.textReservation);
        myBookingsUnderlinePast = (View) findViewById(R.id.myBookingsUnderlinePast);
        myBookingsUnderlineFuture = (View) findViewById(R.id.myBookingsUnderlineFuture);
        loaderMyBookings = (ImageView) findViewById(R.id.loaderMyBookings);

        myBookingsActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        myBookingsFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is restyled first so the tab switch is visible even while loading;
                // the grid is only swapped once data is in.
                selectMyBookingsTab(0);

                if(!loading){
                    if(future.size()==0){
                        textReservation.setVisibility(View.VISIBLE);
                        textReservation.setText("Nenhuma reserva futura.");
                        gridview.setVisibility(View.INVISIBLE);
                    } else {
                        textReservation.setVisibility(View.GONE);
                        gridview.setVisibility(View.VISIBLE);

                        // A fresh adapter over the future list replaces whatever the grid was
                        // showing, such as the past list.
                        MyBookingsAdapter adapter = new MyBookingsAdapter(activity, future);
                        gridview.setAdapter(adapter);
                    }
                }
            }
        });

        myBookingsPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMyBookingsTab(1);

                if(!loading){
                    if(past.size()==0){
                        textReservation.setVisibility(View.VISIBLE);
                        textReservation.setText("Nenhuma reserva passada.");
                        gridview.setVisibility(View.INVISIBLE);
                    } else {
                        textReservation.setVisibility(View.GONE);
                        gridview.setVisibility(View.VISIBLE);

                        MyBookingsAdapter adapter = new MyBookingsAdapter(activity, past);
                        gridview.setAdapter(adapter);
                    }
                }
            }
        });

        // Applies the tab 0 styling before any data exists.
        selectMyBookingsTab(tab);

        // The grid starts bound to the still-empty future list. The receiver later replaces this
        // adapter with one for the selected tab.
        adapter = new MyBookingsAdapter(this, future);
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
    }

    /**
     * Only 0 and 1 change the styling; any other value is still stored in tab. The receiver treats
     * every value other than 0 as the past tab.
     */
    public void selectMyBookingsTab(int tab){
        this.tab = tab;
        switch (tab){
            case 0 :
                myBookingsFuture.setTextColor(ContextCompat.getColor(context,R.color.redCell));
                myBookingsPast.setTextColor(ContextCompat.getColor(context,R.color.grayDefault));
                myBookingsUnderlineFuture.setVisibility(View.VISIBLE);
                myBookingsUnderlinePast.setVisibility(View.GONE);
                break;
            case 1 :
                myBookingsFuture.setTextColor(ContextCompat.getColor(context,R.color.grayDefault));
                myBookingsPast.setTextColor(ContextCompat.getColor(context,R.color.redCell));
                myBookingsUnderlineFuture.setVisibility(View.GONE);
                myBookingsUnderlinePast.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handles the reservations reply. It hides the loader and clears loading, then empties all
     * three lists before refilling them, so a repeated broadcast does not duplicate entries.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loaderMyBookings.setVisibility(View.GONE);
            loading = false;
            table.clear();
            future.clear();
            past.clear();

            // Coleta Json enviado anteriormente e lista as reservas
            gson = new Gson();
            String listaString = intent.getStringExtra("lista");

            // The TypeToken keeps the generic element type, so Gson builds ReservationModel
            // objects rather than untyped maps.
            ArrayList<ReservationModel> lista = gson.fromJson(listaString,
                    new TypeToken<ArrayList<ReservationModel>>(){}.getType());

            table.addAll(lista);

            // Partition rule: a status of "CANCELADA" or "CONCLUIDA" goes to past, and every other
            // status goes to future. For example, three reservations with statuses "CANCELADA",
            // "CONCLUIDA" and any third value give past two entries and future one.
            for (int i=0; i<table.size(); i++){
                if (table.get(i).getStatus().equals("CONCLUIDA") || table.get(i).getStatus().equals("CANCELADA")){
                    past.add(table.get(i));
                } else {
                    future.add(table.get(i));
                }
            }

            // Renders whichever tab is current when the reply arrives, so a tab tapped during
            // loading is honored here.
            if(tab==0){
                if(future.size()==0){
                    textReservation.setVisibility(View.VISIBLE);
                    textReservation.setText(R.string.nenhuma_reserva_futura);
                    gridview.setVisibility(View.INVISIBLE);
                } else {
                    textReservation.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);

                    MyBookingsAdapter adapter = new MyBookingsAdapter(activity, future);
                    gridview.setAdapter(adapter);
                }
            } else {
                if(past.size()==0){
                    textReservation.setVisibility(View.VISIBLE);
                    textReservation.setText(R.string.nenhuma_reserva_passada);
                    gridview.setVisibility(View.INVISIBLE);
                } else {
                    textReservation.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);

                    MyBookingsAdapter adapter = new MyBookingsAdapter(activity, past);
                    gridview.setAdapter(adapter);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on every start and unregistered in onStop, so replies are only handled while
        // the activity is started.
        Utils.registerAppReceiver(this, broadcastReceiver, new IntentFilter("BROADCAST_GETUSERRESERVATIONS"));
        // After the first reply, loading stays false, so coming back to the screen reuses the
        // lists instead of fetching again.
        if (loading) {
            reservationManager.getUserReservations(userManager.getUsernameOnSharedPreferences());
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the registration in onStart; each start registers once and each stop removes
        // it once.
        unregisterReceiver(broadcastReceiver);
    }
}
