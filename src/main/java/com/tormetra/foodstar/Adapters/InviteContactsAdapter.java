/*
 * Builds the rows of a phone-contact invite list. Each row shows the contact's name, phone and
 * picture, plus a button that sends an invitation. getView reuses a tagged row holder when it can,
 * fills it from the contact at that position, and attaches a click listener. The listener picks
 * email or SMS from the contact fields that are set, asking the user through a dialog when both
 * are set. Email goes out through a system share chooser. SMS is handed to the hosting
 * InviteContactsActivity.
 */
package com.tormetra.foodstar.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.ViewHolder.ViewHolderAdapter;
import com.tormetra.foodstar.Managers.SearchManager;
import com.tormetra.foodstar.Model.PhoneContactModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.ViewController.Activities.InviteContactsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class InviteContactsAdapter extends ArrayAdapter<PhoneContactModel> {

    /**
     * Only an explicit false hides the row separators; true or null leave them as the layout
     * inflates them.
     */
    Boolean show_separator = true;
    String login;
    private Activity activity;
    private ArrayList<PhoneContactModel> title;

    private SearchManager manager;

    Context context;

    /**
     * ArrayAdapter is given the same list, so getCount and getItem read the caller's list by
     * reference.
     */
    public InviteContactsAdapter(Activity activity, ArrayList<PhoneContactModel> title, String login, Boolean show_separator) {
        super(activity, 0, title);
        this.login = login;
        this.activity = activity;
        this.title = title;
        this.show_separator = show_separator;
        this.manager = new SearchManager(activity.getApplicationContext());
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public PhoneContactModel getItem(int position) {
        return title.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhoneContactModel model = getItem(position);
        ViewHolderAdapter.ViewHolderProfileCell viewHolderGoodPhoto;

        // A recycled view with no holder tag is handled like a missing view and a fresh row is
        // inflated, so the cast only ever sees holders this adapter set.
        if ((convertView != null) && (convertView.getTag() != null)) {
            viewHolderGoodPhoto = (ViewHolderAdapter.ViewHolderProfileCell) convertView.getTag();
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_good_photo, null);
            viewHolderGoodPhoto = new ViewHolderAdapter.ViewHolderProfileCell();

            viewHolderGoodPhoto.photo = (RoundedImageView) convertView.findViewById(R.id.goodPhotoProfileImg);
            viewHolderGoodPhoto.loginText = (TextView) convertView.findViewById(R.id.goodPhotoUsername);
            viewHolderGoodPhoto.nomeText = (TextView) convertView.findViewById(R.id.goodPhotoName);
            viewHolderGoodPhoto.seguir = (Button) convertView.findViewById(R.id.goodPhotoPostImg);
            viewHolderGoodPhoto.goodphoto_separator = convertView.findViewById(R.id.goodphoto_separator);

            convertView.setTag(viewHolderGoodPhoto);
        }

        viewHolderGoodPhoto.loginText.setText(model.getName());
        viewHolderGoodPhoto.nomeText.setText(model.getPhone());

        // A stored picture id is parsed as a URI and set on the image directly; without one the
        // image loader is asked to display a null URL.
        if (model.getPicId() != null) {
            Uri uri = Uri.parse(model.getPicId());
            viewHolderGoodPhoto.photo.setImageURI(uri);
        } else {
            ImageLoaderSmallAS.getInstance(activity).displayImage(null, viewHolderGoodPhoto.photo);
        }

        viewHolderGoodPhoto.seguir.setText("Convidar");
        if (show_separator != null) {
            // The flag is fixed per adapter, so fresh and recycled rows end up with the same
            // separator state.
            if (show_separator != true) {
                viewHolderGoodPhoto.goodphoto_separator.setVisibility(View.GONE);
            }
        }

        viewHolderGoodPhoto.seguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setup an alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // With both an email address and a phone, the user picks a channel; index 0 maps
                // to email and 1 to SMS, matching the order of items.
                if (model.getEmail() != null && model.getPhone() != null) {
                    final CharSequence[] items = {"Email", "SMS"};

                    // add a list
                    builder.setTitle("Enviar Convite");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    sendEmail(model);
                                    break;
                                case 1:
                                    sendSMS(model);
                                    break;
                            }
                        }
                    });

                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // When only one field is set, email is used if present; otherwise SMS is
                    // chosen, even if the phone is null as well.
                    if (model.getEmail() != null) {
                        sendEmail(model);
                    } else {
                        sendSMS(model);
                    }
                }
            }
        });

        return convertView;
    }

    private void sendEmail(PhoneContactModel usuario) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        // The rfc822 type limits the chooser to mail-capable apps, and the recipient array holds
        // just this contact's address.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_TEXT, "teste");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{usuario.getEmail()});
        i.putExtra(Intent.EXTRA_SUBJECT, "teste");

        activity.startActivity(Intent.createChooser(i, "Share via"));
    }

    /**
     * The adapter's activity must be an InviteContactsActivity, or this cast throws
     * ClassCastException.
     */
    private void sendSMS(PhoneContactModel usuario) {
        ((InviteContactsActivity)activity).sendSMSFromAdapter(usuario);
    }
}
