/*
 * Builds a reservation through a chain of requests. Each spinner choice triggers the next
 * ReservationManager request, in the order date, time, party size, then tables. Each answer
 * arrives as a broadcast whose receiver refills the following spinner's list. Every spinner list
 * keeps a prompt at index 0, so spinner positions index the arrays directly and position 0 is
 * ignored. If the table query comes back empty, the book button is enabled at once. Otherwise the
 * user picks a table in FindTableActivity, whose result enables the button with the chosen table
 * number attached.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.ReservationManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class NewBookingActivity extends AppCompatActivity {

    ImageView newBookingActionVoltar;
    Button newBookingBookButton;
    TextView newBookingEstablishmentName, newBookingEstablishmentAddress, newBookingTable;
    RoundedImageView newBookingEstablishmentPhoto;
    Spinner newBookingDate, newBookingTime, newBookingNumberPeople;
    ArrayAdapter<String> date_adapter, time_adapter, number_adapter;
    /**
     * Last non-prompt position chosen in each spinner. Later requests read the earlier positions,
     * so those must already have been set by earlier selections.
     */
    int positionDate, positionTime, positionNumberPeople;
    /**
     * Table number returned by FindTableActivity and passed on to FinishBookingActivity.
     */
    String numMesa;

    Activity activity = this;
    Context context = this;

    private RestaurantModel establishment;
    private ReservationManager reservationManager;

    /**
     * Each of the first three lists is the backing list of its adapter. Receivers refill them in
     * place, so notifyDataSetChanged makes the spinner show the new entries. The table list has no
     * adapter and is handed to FindTableActivity.
     */
    ArrayList<String> newBookingDateArray = new ArrayList<>();
    ArrayList<String> newBookingTimeArray = new ArrayList<>();
    ArrayList<String> newBookingNumberPeopleArray = new ArrayList<>();
    ArrayList<String> newBookingTableArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.sendGoogleAnalyticsView("Reservation", activity);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(NewBookingActivity.this,SplashScreenActivity.class));
        // establishment must come in the starting intent, because its code is used by every
        // request below.
        establishment = getIntent().getParcelableExtra("establishment");
        setContentView(R.layout.activity_new_booking);
        Utils.setColorStatusBar(activity, R.color.redCell);

        reservationManager = new ReservationManager(context);

        // Starts the chain; the dates come back through broadcastReceiver.
        reservationManager.getReservationDate(establishment.getCodigo());

        newBookingActionVoltar = (ImageView) findViewById(R.id.newBookingActionVoltar);
        newBookingBookButton = (Button) findViewById(R.id.newBookingBookButton);
        newBookingEstablishmentName = (TextView) findViewById(R.id.bookingEstablishmentName);
        newBookingEstablishmentName.setText(establishment.getNome());
        newBookingEstablishmentAddress = (TextView) findViewById(R.id.bookingEstablishmentAddress);
        newBookingEstablishmentAddress.setText(Utils.convertEndereco(establishment.getEndereco()));
        newBookingEstablishmentPhoto = (RoundedImageView) findViewById(R.id.bookingEstablishmentProfilePhoto);

        // The avatar URL is the environment base followed by the image query path with the
        // avatar's id.
        ImageLoaderAS.getInstance(context).displayImage(
                Utils.getEnvironment(context)+"/rest/Imagem/consultar?id="+String.valueOf(establishment.getImagemAvatar().getId()),
                newBookingEstablishmentPhoto);

        newBookingDate = (Spinner) findViewById(R.id.newBookingDate);
        // Index 0 is the prompt and never a real date, which is why every receiver re-adds it
        // after clearing.
        newBookingDateArray.add("Selecionar data");
        date_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,newBookingDateArray);
        date_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newBookingDate.setAdapter(date_adapter);
        newBookingDate.setSelection(0);
        newBookingDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the prompt, which setSelection(0) above also selects, so it sends
                // no request.
                if (position > 0){
                    positionDate = position;
                    // Sends the date exactly as stored in the array, which is the output of
                    // Utils.convertDate.
                    reservationManager.getReservationTime(establishment.getCodigo(), newBookingDateArray.get(positionDate));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newBookingTime = (Spinner) findViewById(R.id.newBookingTime);
        newBookingTimeArray.add("Selecionar horário");
        time_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,newBookingTimeArray);
        time_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newBookingTime.setAdapter(time_adapter);
        newBookingTime.setSelection(0);
        newBookingTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0){
                    positionTime = position;
                    // Pairs this time with the date stored by the date spinner's last real
                    // selection.
                    reservationManager.getReservationNumberPeople(establishment.getCodigo(),
                            newBookingDateArray.get(positionDate), newBookingTimeArray.get(positionTime));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newBookingNumberPeople = (Spinner) findViewById(R.id.newBookingNumberPeople);
        newBookingNumberPeopleArray.add("Selecionar número de pessoas");
        number_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,newBookingNumberPeopleArray);
        number_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newBookingNumberPeople.setAdapter(number_adapter);
        newBookingNumberPeople.setSelection(0);
        newBookingNumberPeople.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0) {
                    positionNumberPeople = position;
                    // Combines all three stored positions into the table query; tableReceiver
                    // handles the answer.
                    reservationManager.getReservationTable(establishment.getCodigo(),
                            newBookingDateArray.get(positionDate), newBookingTimeArray.get(positionTime),
                            newBookingNumberPeopleArray.get(positionNumberPeople));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        newBookingTable = (TextView) findViewById(R.id.newBookingTable);
        newBookingTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shown spinner values converted back by unconvertDate and
                // unconvertTime, plus the available tables. Request code 1 is the one
                // onActivityResult checks.
                Intent intent = new Intent(activity, FindTableActivity.class);
                intent.putExtra("establishment", establishment);
                intent.putExtra("diaDesejado", Utils.unconvertDate(newBookingDate.getSelectedItem().toString()));
                intent.putExtra("horaDesejada", Utils.unconvertTime(newBookingTime.getSelectedItem().toString()));
                intent.putExtra("numeroPessoas", newBookingNumberPeople.getSelectedItem().toString());
                intent.putExtra("listaMesas", newBookingTableArray);
                startActivityForResult(intent,1);
            }
        });

        newBookingActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * Date reply. It rebuilds the list as the prompt at index 0 followed by the converted dates.
     * Clearing in place keeps the list object the adapter holds.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            newBookingDateArray.clear();
            newBookingDateArray.add("Selecionar data");
            newBookingDateArray.addAll(Utils.convertDate((ArrayList<String>) intent.getSerializableExtra("lista")));

            date_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Time reply, with the same shape as the dates; entries are passed through Utils.convertTime.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            newBookingTimeArray.clear();
            newBookingTimeArray.add("Selecionar horário");
            newBookingTimeArray.addAll(Utils.convertTime((ArrayList<String>) intent.getSerializableExtra("lista")));

            time_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Party-size reply; entries are added as received, with no conversion.
     */
    private BroadcastReceiver numberPeopleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            newBookingNumberPeopleArray.clear();
            newBookingNumberPeopleArray.add("Selecionar número de pessoas");
            newBookingNumberPeopleArray.addAll((ArrayList<String>) intent.getSerializableExtra("lista"));

            number_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Table reply; this list has no prompt entry. A non-empty list reveals the table picker, and
     * an empty one enables booking without a table number.
     */
    private BroadcastReceiver tableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            newBookingTableArray.clear();
            newBookingTableArray.addAll((ArrayList<String>) intent.getSerializableExtra("lista"));

            if (newBookingTableArray.size() != 0){
                newBookingTable.setVisibility(View.VISIBLE);
            } else {
                // Booking is wired up here because there are no tables to choose from. The intent
                // therefore carries no numMesa.
                newBookingBookButton.setBackgroundColor(getResources().getColor(R.color.redCell));
                newBookingBookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same day, time and party extras as the table picker, minus the
                        // table list.
                        Intent intent = new Intent(activity, FinishBookingActivity.class);
                        intent.putExtra("establishment", establishment);
                        intent.putExtra("diaDesejado", Utils.unconvertDate(newBookingDate.getSelectedItem().toString()));
                        intent.putExtra("horaDesejada", Utils.unconvertTime(newBookingTime.getSelectedItem().toString()));
                        intent.putExtra("numeroPessoas", newBookingNumberPeople.getSelectedItem().toString());
                        startActivity(intent);
                    }
                });
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Each receiver is tied to its own action string, one for each of the four request kinds.
        Utils.registerAppReceiver(this, broadcastReceiver, new IntentFilter("BROADCAST_DATEBOOKING"));
        Utils.registerAppReceiver(this, timeReceiver, new IntentFilter("BROADCAST_TIMEBOOKING"));
        Utils.registerAppReceiver(this, numberPeopleReceiver, new IntentFilter("BROADCAST_NUMBERPEOPLEBOOKING"));
        Utils.registerAppReceiver(this, tableReceiver, new IntentFilter("BROADCAST_TABLEBOOKING"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes all four receivers registered in onStart.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(numberPeopleReceiver);
        unregisterReceiver(tableReceiver);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only the table picker's request code 1 is handled. Any other result code leaves the
        // table label and the button as they were.
        if (requestCode == 1){
            if (resultCode == RESULT_OK){
                // data is read only under RESULT_OK.
                numMesa = data.getStringExtra("numMesa");
                newBookingTable.setText("Mesa " + numMesa);

                newBookingBookButton.setBackgroundColor(getResources().getColor(R.color.redCell));
                // Each table result replaces the earlier listener, so the booking carries the most
                // recently chosen table.
                newBookingBookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, FinishBookingActivity.class);
                        intent.putExtra("establishment", establishment);
                        intent.putExtra("diaDesejado", Utils.unconvertDate(newBookingDate.getSelectedItem().toString()));
                        intent.putExtra("horaDesejada", Utils.unconvertTime(newBookingTime.getSelectedItem().toString()));
                        intent.putExtra("numeroPessoas", newBookingNumberPeople.getSelectedItem().toString());
                        intent.putExtra("numMesa", numMesa);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
