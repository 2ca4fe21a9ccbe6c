/*
 * Lists the device contacts that have a phone number so the user can invite them by SMS, reusing
 * the layout of the good-photo screen. Both reading contacts and sending SMS pass through a
 * PermissionsDispatcher-generated class. That class runs the @NeedsPermission method only when the
 * permission is granted; otherwise it runs the denied or never-ask toast. Contacts are read on a
 * background executor, sorted, and then swapped into phoneContantList on the UI thread. The
 * adapter is bound to that list, and sendSMSFromAdapter is the public entry that opens the SMS
 * composer for one contact.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.foodstar.Adapters.InviteContactsAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.PhoneContactModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The annotation makes PermissionsDispatcher generate InviteContactsActivityPermissionsDispatcher,
 * whose WithCheck methods and onRequestPermissionsResult are used below.
 */
@RuntimePermissions
public class InviteContactsActivity extends AppCompatActivity {

    private Activity activity = this;
    private ArrayList<PhoneContactModel> phoneContantList = new ArrayList<>();
    private InviteContactsAdapter adapter;
    private TextView siglaCidade, actionBarTitletxt;
    private ImageView loaderDishes, actionBarAction1, actionBarAction2, actionBarAction3, actionBarTitleimg;
    private FeedManager feedManager;
    private ImageView configActionVoltar;
    private ProfileManager profileManager;
    private UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout of the good-photo screen is reused, so ids such as goodPhoto and loaderDishes
        // come from that layout.
        setContentView(R.layout.activity_good_photo);

        Utils.setColorStatusBar(activity, R.color.redCell);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        profileManager = new ProfileManager(activity);
        userManager = new UserManager(activity);
        feedManager = new FeedManager(activity);

        configActionVoltar = (ImageView) findViewById(R.id.action_1);

        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction2.setVisibility(View.GONE);

        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarTitleimg.setVisibility(View.GONE);

        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitletxt.setVisibility(View.VISIBLE);
        actionBarTitletxt.setText(R.string.lista_de_contatos);

        loaderDishes = (ImageView) findViewById(R.id.loaderDishes);

        configActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // The username read from shared preferences is passed to the adapter.
        final String username = userManager.getUsernameOnSharedPreferences();

        ListView goodPhoto = (ListView) findViewById(R.id.goodPhoto);

        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        actionBarAction1.setImageResource(R.drawable.ic_back);
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });


        adapter = new InviteContactsAdapter(activity, phoneContantList, username, true);
        goodPhoto.setAdapter(adapter);

        // The loader stays visible until getContactsTask posts its results. If the contacts
        // permission is refused, it is never hidden.
        loaderDishes.setVisibility(View.VISIBLE);
        // If READ_CONTACTS is already granted, getContacts runs at once. Otherwise the permission
        // is requested and the answer comes back through onRequestPermissionsResult.
        InviteContactsActivityPermissionsDispatcher.getContactsWithCheck(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void sendSMSFromAdapter(PhoneContactModel usuario) {
        // Routes through the dispatcher so that sendSMS runs only once WRITE_SMS is granted. The
        // cast is of this activity itself.
        InviteContactsActivityPermissionsDispatcher.sendSMSWithCheck((InviteContactsActivity) activity, usuario);
    }

    @NeedsPermission("android.permission.READ_CONTACTS")
    public void getContacts() {
        // AsyncTask.execute(Runnable) runs the task on AsyncTask's serial default executor, off
        // the UI thread, so the content queries do not block the screen.
        AsyncTask.execute(getContactsTask);
    }

    @OnPermissionDenied("android.permission.READ_CONTACTS")
    void showDeniedForContacts() {
        Toast.makeText(this, R.string.permission_contacts_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.READ_CONTACTS")
    void showNeverAskForContacts() {
        Toast.makeText(this, R.string.permission_contacts_wont_ask, Toast.LENGTH_SHORT).show();
    }

    // Loads the device contacts that have a phone number, sorted by name
    private Runnable getContactsTask = new Runnable() {
        @Override
        public void run() {

            final List<PhoneContactModel> contatos = new ArrayList<>();
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            try {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    // Every email row is read and the last non-empty one is kept. For a contact
                    // with emails a and b, b is stored.
                    String emailContato = null;
                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    while (emailCur.moveToNext()) {
                        String email = emailCur.getString(
                                emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        if (email != null && !email.equals("")) {
                            emailContato = email;
                        }
                    }
                    emailCur.close();

                    // HAS_PHONE_NUMBER comes back as a string and is parsed to decide whether to
                    // keep the contact. A contact without a phone is dropped, even though its
                    // email query has already run.
                    if (Integer.parseInt(cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        PhoneContactModel contato = new PhoneContactModel();

                        contato.setName(name);
                        contato.setEmail(emailContato);
                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{id}, null);
                        // Every phone row overwrites the number and photo URI, so a contact with
                        // several numbers keeps only the last row. Each contact yields at most one
                        // model.
                        while (pCur.moveToNext()) {
                            String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            contato.setPhone(number);

                            String photo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                            contato.setPicId(photo);
                        }
                        pCur.close();

                        contatos.add(contato);
                    }
                }
            }
            } finally {
                // The finally block closes the main contacts cursor even if a query or parse
                // inside the loop throws.
                cur.close();
            }
            // Sorting happens on the background thread, so the UI thread only swaps the list
            // contents.
            Collections.sort(contatos, new NameComparator());
            if (adapter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list bound to the adapter is changed on the UI thread, right before
                        // notifyDataSetChanged, so the adapter never sees it change in between.
                        phoneContantList.clear();
                        phoneContantList.addAll(contatos);
                        adapter.notifyDataSetChanged();
                        loaderDishes.setVisibility(View.GONE);
                    }
                });
            }

        }
    };

    /**
     * String.compareTo is case-sensitive, so capitals sort first: "Zoe" comes before "ana". A null
     * name throws during the sort.
     */
    public class NameComparator implements Comparator<PhoneContactModel> {
        @Override
        public int compare(PhoneContactModel left, PhoneContactModel right) {
            return left.getName().compareTo(right.getName());
        }
    }


    @NeedsPermission("android.permission.WRITE_SMS")
    public void sendSMS(PhoneContactModel usuario) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // Uri.encode escapes characters in the number, such as spaces and '+', so the smsto URI
        // stays valid. ACTION_SENDTO opens an SMS app with the recipient filled in.
        sendIntent.setData(Uri.parse("smsto:" + Uri.encode(usuario.getPhone())));
        sendIntent.putExtra("sms_body", "teste");
        startActivity(sendIntent);
    }

    @OnPermissionDenied("android.permission.WRITE_SMS")
    void showDeniedForSms() {
        Toast.makeText(this, R.string.permission_sms_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain("android.permission.WRITE_SMS")
    void showNeverAskForSms() {
        Toast.makeText(this, R.string.permission_sms_wont_ask, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded so the generated dispatcher can call the granted method or the
        // matching denied or never-ask handler.
        InviteContactsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
