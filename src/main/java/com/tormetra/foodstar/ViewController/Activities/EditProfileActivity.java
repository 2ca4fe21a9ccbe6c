/*
 * Shows an editable form of the signed-in user's profile (first name, last name, email, masked
 * date of birth and a gender spinner) and sends edits through ProfileManager. The data comes
 * either from a "user" parcelable extra, which fills the form at once, or from a getMyProfile
 * request whose answer arrives as a BROADCAST_MYPROFILE broadcast. The save button gets its
 * handler only on one of these two paths, after a user is known, because saving reads that user's
 * login and id. Receivers are registered in onResume and dropped in onStop. An edit success
 * broadcast closes the screen, and an edit error broadcast shows an alert.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import br.com.jansenfelipe.androidmask.MaskEditTextChangedListener;

import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.Utils;

public class EditProfileActivity extends AppCompatActivity {

    private EditText editProfileFirstName;
    private EditText editProfileLastname;
    private EditText editProfileEmail;
    private EditText editProfileDateOfBirth;
    private Spinner editProfileGender;
    private ImageView editProfileActionVoltar;
    private ImageView editProfileSave;
    private ImageView loaderEditProfile;
    /**
     * Filled from the intent extra or replaced by each profile broadcast; the save handlers read
     * its login and id, not form fields.
     */
    private UserModel user;
    private ProfileManager profileManager;
    private UserManager userManager;
    /**
     * The activity and context aliases let the anonymous listeners and receivers below reach this
     * activity without qualified this.
     */
    private Activity activity = this;
    private Context context = this;
    /**
     * Kept as a field so the profile receiver can look up the positions of the gender labels.
     */
    private ArrayAdapter<CharSequence> adapter;
    /**
     * Guards onResume, which runs on every return to the screen, against registering the same
     * receivers twice; onStop clears it.
     */
    private boolean receiversRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        Utils.setColorStatusBar(activity, R.color.redCell);
        // Replaces the process-wide default handler, so an uncaught exception on any thread goes
        // to CrashHandler with SplashScreenActivity as its target class.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        userManager = new UserManager(context);
        profileManager = new ProfileManager(context);

        editProfileActionVoltar = (ImageView)findViewById(R.id.editProfileActionVoltar);
        editProfileSave = (ImageView)findViewById(R.id.editProfileSave);
        editProfileFirstName = (EditText)findViewById(R.id.editProfileFirstName);
        editProfileLastname = (EditText)findViewById(R.id.editProfileLastname);
        editProfileEmail = (EditText)findViewById(R.id.editProfileEmail);
        editProfileDateOfBirth = (EditText)findViewById(R.id.editProfileDateOfBirth);
        loaderEditProfile = (ImageView)findViewById(R.id.loaderEditProfile);

        // The mask inserts the fixed slashes as the user types, so eight typed digits such as
        // 01022000 show as 01/02/2000.
        MaskEditTextChangedListener maskDate = new MaskEditTextChangedListener("##/##/####", editProfileDateOfBirth);
        editProfileDateOfBirth.addTextChangedListener(maskDate);

        // change color text
        editProfileFirstName.setTextColor(getResources().getColor(R.color.black));
        // All four fields start black; tapping one turns its text redCell, and it stays red until
        // the screen is rebuilt.
        editProfileLastname.setTextColor(getResources().getColor(R.color.black));
        editProfileEmail.setTextColor(getResources().getColor(R.color.black));
        editProfileDateOfBirth.setTextColor(getResources().getColor(R.color.black));

        editProfileFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileFirstName.setTextColor(getResources().getColor(R.color.redCell));
            }
        });

        editProfileLastname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileLastname.setTextColor(getResources().getColor(R.color.redCell));
            }
        });

        editProfileEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileEmail.setTextColor(getResources().getColor(R.color.redCell));
            }
        });

        editProfileDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfileDateOfBirth.setTextColor(getResources().getColor(R.color.redCell));
            }
        });


        // " Back" action
        editProfileActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the keyboard before finishing keeps the soft keyboard from staying up
                // over the previous screen.
                Utils.hideKeyboard(activity);
                activity.finish();
            }
        });

        editProfileGender = (Spinner)findViewById(R.id.editProfileGender);
        // Labels come from R.array.GenderList; the loading code maps F and M to the labels
        // Feminino and Masculino, and saving sends the label's first letter, so the array must
        // hold those exact strings.
        adapter = ArrayAdapter.createFromResource(this, R.array.GenderList, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editProfileGender.setAdapter(adapter);

        // Absent when the caller passes no user; the null check below then fetches the profile
        // from the server.
        user = getIntent().getParcelableExtra("user");

        /**
         request the profile when none was passed in
         */
        if (user == null) {

            // Info User
            String jsession = new UserManager(context).getJSessionIdOnSharedPreferences();
            // Uses the stored session id and username; the reply is handled by the profile
            // receiver, and the loader stays visible until it arrives.
            new ProfileManager(context, userManager.getUsernameOnSharedPreferences()).getMyProfile(jsession);

        } else {

            // On this path the date of birth is written even when empty, whereas the receiver
            // skips an empty date.
            editProfileFirstName.setText(user.getNome());
            editProfileLastname.setText(user.getSobrenome());
            editProfileEmail.setText(user.getEmail());
            editProfileDateOfBirth.setText(user.getDataNascimento());

            // Hide loader
            loaderEditProfile.setVisibility(View.GONE);

            // Compared case-insensitively, so f or m also match; any other value leaves the
            // spinner on its first item.
            if (user.getSexo().equalsIgnoreCase("F")){

                editProfileGender.setSelection(adapter.getPosition("Feminino"));

            } else if (user.getSexo().equalsIgnoreCase("M")) {

                editProfileGender.setSelection(adapter.getPosition("Masculino"));
            }

            // save action
            editProfileSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // String
                    String email = editProfileEmail.getText().toString();
                    String firstName = editProfileFirstName.getText().toString();
                    String lastName = editProfileLastname.getText().toString();
                    // Gender is the first character of the selected label, for example Feminino
                    // gives F; an empty label would make charAt throw.
                    String gender = String.valueOf(editProfileGender.getSelectedItem().toString().charAt(0));

                    // The date of birth is read only after validation passes and is not part of
                    // what is validated; the server's answer comes back as an edit success or
                    // error broadcast.
                    if (profileManager.validateProfile(email, firstName, lastName, gender, activity)) {

                        // String
                        String dateBirth = editProfileDateOfBirth.getText().toString();
                        // The login and id come from the loaded user, not the form, so the request
                        // always targets the account that was shown.
                        String username = user.getLogin();

                        // Editar Profile
                        profileManager.editarProfile(email, firstName, lastName, gender, dateBirth, username, String.valueOf(user.getId()));
                    }

                    // Runs whether or not validation passed.
                    Utils.hideKeyboard(activity);
                }
            });

            // Replaces the earlier date listener with one that does nothing, so once data is
            // shown, tapping the date no longer turns it red; the text mask stays in place.
            editProfileDateOfBirth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     Register Receivers;
     */
    public void onResume() {

        super.onResume();
        // When the flag is already set, nothing is registered again.
        if (receiversRegistered) return;
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_MYPROFILE"));
        Utils.registerAppReceiver(context, receiverEdited, new IntentFilter("BROADCAST_EDITPROFILE"));
        Utils.registerAppReceiver(context, receiverError, new IntentFilter("BROADCAST_ERROREDIT"));
        receiversRegistered = true;
    }

    /**
     Unregister Receivers;
     */
    public void onStop() {

        super.onStop();
        // All three receivers are removed and the flag is cleared, so broadcasts sent while the
        // screen is stopped are not seen here and the next onResume registers again.
        context.unregisterReceiver(broadcastReceiver);
        context.unregisterReceiver(receiverEdited);
        context.unregisterReceiver(receiverError);
        receiversRegistered = false;
    }

    /**
     Receiver data profile;
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // The field is overwritten even when the extra is missing; returning early then leaves
            // the loader visible and the save button without a handler.
            user = intent.getParcelableExtra("user");

            if (user == null) return;
            loaderEditProfile.setVisibility(View.GONE);

            editProfileFirstName.setText(user.getNome());
            editProfileLastname.setText(user.getSobrenome());
            editProfileEmail.setText(user.getEmail());

            // An empty date is skipped so the masked field keeps whatever it already holds.
            if (user.getDataNascimento().length() > 0) editProfileDateOfBirth.setText(user.getDataNascimento());

            if (user.getSexo().equalsIgnoreCase("F")){

                editProfileGender.setSelection(adapter.getPosition("Feminino"));

            } else if (user.getSexo().equalsIgnoreCase("M")) {

                // Same F and M to label mapping as the intent path.
                editProfileGender.setSelection(adapter.getPosition("Masculino"));
            }

            // save action
            editProfileSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // String
                    String email = editProfileEmail.getText().toString();
                    String firstName = editProfileFirstName.getText().toString();
                    String lastName = editProfileLastname.getText().toString();
                    String gender = String.valueOf(editProfileGender.getSelectedItem().toString().charAt(0));

                    // Unlike the intent path's handler, this one does not hide the keyboard after
                    // a save attempt.
                    if (profileManager.validateProfile(email, firstName, lastName, gender, activity)) {

                        // String
                        String dateBirth = editProfileDateOfBirth.getText().toString();
                        String username = user.getLogin();

                        // Editar Profile
                        profileManager.editarProfile(email, firstName, lastName, gender, dateBirth, username, String.valueOf(user.getId()));

                    }
                }
            });

            // Disables the red-on-tap behaviour of the date field, as on the intent path.
            editProfileDateOfBirth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    };

    /**
     Edit Profile Success
     */
    private BroadcastReceiver receiverEdited = new BroadcastReceiver() {
        // Closing the screen returns to the previous one; no result or data is passed back.
        public void onReceive(Context context, Intent intent) {

            // Finish Activity
            activity.finish();
        }
    };

    /**
     Edit Error;
     */
    private BroadcastReceiver receiverError = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            // error;
            String error = intent.getStringExtra("error");
            // The message is the error string carried by the broadcast, shown under a fixed title.
            DialogUtils.showAlertDialog(activity, error, "Falha na Edição!");
        }
    };
}
