/*
 * Final booking step: shows the establishment, date and time, collects a phone number and optional
 * notes, and submits the reservation. Confirm gets a click listener only while the masked phone
 * field holds 13 or 14 characters. A click opens a progress dialog and asks ReservationManager for
 * a reservation code, either for the table passed in as "numMesa" or, without one, for an
 * available table. The code broadcast is sent on to confirmReservation with the phone and notes.
 * The confirmation broadcast then shows a dialog, and acknowledging it returns to
 * TabsMainActivity.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.tormetra.foodstar.Managers.ReservationManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DefaultListener;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

public class FinishBookingActivity extends AppCompatActivity {
    Context context = this;
    Activity activity = this;
    RoundedImageView newBookingEstablishmentPhoto;
    TextView newBookingEstablishmentName;
    ImageView newBookingActionVoltar;
    String mensagem;
    String diaDesejado;
    String horaDesejada;
    String numPessoas;
    String numMesa;
    TextView bookingDate;
    TextView bookingHour;
    Button bookingConfirm;
    EditText bookingObservation;
    String codigoReserva;
    String numPhone;
    String restricoesCliente;
    private ProgressDialogNoText dialog;
    private RestaurantModel establishment;
    private ReservationManager reservationManager;
    /**
     * Guards onResume so the three receivers are registered once per start; onStop clears it.
     */
    private boolean receiversRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_booking);
        Utils.setColorStatusBar(activity, R.color.redCell);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        establishment = getIntent().getParcelableExtra("establishment");
        diaDesejado = getIntent().getStringExtra("diaDesejado");
        horaDesejada = getIntent().getStringExtra("horaDesejada");
        numPessoas = getIntent().getStringExtra("numeroPessoas");
        // Null when no table was chosen, which makes a confirm click call getTableAvailable
        // instead of getReservationCode.
        numMesa = getIntent().getStringExtra("numMesa");

        newBookingEstablishmentName = (TextView) findViewById(R.id.bookingEstablishmentName);
        newBookingEstablishmentName.setText(establishment.getNome());

        newBookingEstablishmentPhoto = (RoundedImageView) findViewById(R.id.bookingEstablishmentProfilePhoto);
        // The avatar URL is the environment base plus the image lookup path, with the avatar image
        // id as the id query parameter.
        ImageLoaderAS.getInstance(context).displayImage(Utils.getEnvironment(context) + "/rest/Imagem/consultar?id=" + String.valueOf(establishment.getImagemAvatar().getId()), newBookingEstablishmentPhoto);

        bookingDate = (TextView) findViewById(R.id.bookingDate);
        bookingDate.setText(Utils.convertReservationDate(diaDesejado));

        bookingHour = (TextView) findViewById(R.id.bookingHour);
        bookingHour.setText(Utils.convertReservationTime(horaDesejada, numPessoas));
        bookingObservation = (EditText) findViewById(R.id.bookingObservation);

        reservationManager = new ReservationManager(context);

        final EditText bookingPhone = (EditText) findViewById(R.id.bookingPhone);
        // A filled "(##)#####-####" is 14 characters: brackets, two digits, five digits, dash,
        // four digits.
        MaskEditTextChangedListener telephone = new MaskEditTextChangedListener("(##)#####-####", bookingPhone);
        bookingPhone.addTextChangedListener(telephone);
        // Captures the field before any typing; the watcher below keeps numPhone current after
        // each change.
        numPhone = bookingPhone.getText().toString();
        bookingPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                numPhone = bookingPhone.getText().toString();
                // The notes are read here and again on click, since the user may edit them after
                // the phone.
                restricoesCliente = bookingObservation.getText().toString();
                bookingConfirm = (Button) findViewById(R.id.bookingConfirm);
                // 14 is the full mask and 13 is one digit short; both enable the button, while any
                // other length removes its listener.
                if (numPhone.length() == 13 || numPhone.length() == 14) {
                    bookingConfirm.setBackgroundColor(getResources().getColor(R.color.redCell));
                    bookingConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            restricoesCliente = bookingObservation.getText().toString();
                            // Kept in a field so confirmationReceiver can dismiss it after the
                            // server answers.
                            dialog = ProgressDialogNoText.show(context, "", "");
                            // A table chosen earlier asks for a code for that table; otherwise the
                            // manager looks for a free table.
                            if (numMesa != null) {
                                reservationManager.getReservationCode(establishment.getCodigo(), diaDesejado, horaDesejada, numPessoas, numMesa);
                            } else {
                                reservationManager.getTableAvailable(establishment.getCodigo(), diaDesejado, horaDesejada, numPessoas);
                            }

                        }
                    });
                } else {
                    bookingConfirm.setOnClickListener(null);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        bookingObservation.setImeOptions(EditorInfo.IME_ACTION_DONE);

        newBookingActionVoltar = findViewById(R.id.newBookingActionVoltar);
        newBookingActionVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    private BroadcastReceiver codeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reservation code arrives as a string in the "lista" extra.
            codigoReserva = intent.getStringExtra("lista");

            // Sends the phone as last typed and the notes as read at the click.
            reservationManager.confirmReservation(codigoReserva, numPhone, restricoesCliente);
        }
    };

    private BroadcastReceiver checkTableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same handling as codeReceiver, for a code that arrives on BROADCAST_GETNOTABLECODE.
            codigoReserva = intent.getStringExtra("lista");

            reservationManager.confirmReservation(codigoReserva, numPhone, restricoesCliente);
        }
    };

    private BroadcastReceiver confirmationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mensagemConfirm = intent.getStringExtra("mensagem");

            DialogUtils.showAlertDialogWithDefaultFunction(activity, mensagemConfirm, new DefaultListener() {
                @Override
                public void onDefault() {
                    // The progress dialog stays up until the user acknowledges this message.
                    dialog.dismiss();

                    Utils.hideKeyboard(activity);
                    Intent intent = new Intent(activity, TabsMainActivity.class);
                    // CLEAR_TOP clears the activities above an existing TabsMainActivity, and the
                    // intent carries "goPerfil" set to true.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("goPerfil", true);
                    startActivity(intent);
                    activity.finish();
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run again without an onStop in between; this early return keeps a receiver
        // from being registered twice.
        if (receiversRegistered) {
            return;
        }
        Utils.registerAppReceiver(this, codeReceiver, new IntentFilter("BROADCAST_BOOKINGCODE"));
        Utils.registerAppReceiver(this, checkTableReceiver, new IntentFilter("BROADCAST_GETNOTABLECODE"));
        Utils.registerAppReceiver(this, confirmationReceiver, new IntentFilter("BROADCAST_BOOKINGCONFIRM"));
        receiversRegistered = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop; resetting receiversRegistered lets the next onResume register the
        // receivers again.
        unregisterReceiver(codeReceiver);
        unregisterReceiver(checkTableReceiver);
        unregisterReceiver(confirmationReceiver);
        receiversRegistered = false;
    }

}
