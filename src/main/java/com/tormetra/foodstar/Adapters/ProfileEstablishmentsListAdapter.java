/*
 * Backs a profile list of establishments, one row per restaurant, under a single sticky header
 * that holds the four-tab bar. getView inflates a fresh row for each position and fills in the
 * name, address and avatar from the model; tapping the row opens EstablishmentActivity with the
 * model. getHeaderView builds the tab bar with the fourth tab highlighted. Its taps go to the
 * parent MainProfileFragment when the host fragment has a parent, and otherwise to the
 * ProfileActivity. An empty list shows as one placeholder row.
 */
package com.tormetra.foodstar.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.EstablishmentActivity;
import com.tormetra.foodstar.ViewController.Activities.ProfileActivity;
import com.tormetra.foodstar.ViewController.Fragments.Main.MainProfileFragment;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ProfileEstablishmentsListAdapter extends ArrayAdapter<RestaurantModel> implements StickyListHeadersAdapter {

    /**
     * Signed-in username read from shared preferences once, when the adapter is built.
     */
    String username;
    Context context;
    ProfileManager profileManager;
    ArrayList<RestaurantModel> restaurantModels;
    UserManager userManager;

    /**
     * Decides where header tab taps go: to its parent cast to MainProfileFragment if it has one,
     * else to the context cast to ProfileActivity, so the context must then be a ProfileActivity
     * or the cast throws.
     */
    Fragment fragment;

    /**
     * Reassigned on each getHeaderView call to the views of the newly inflated tab bar; nothing
     * else in this class reads them.
     */
    TextView tabPosted;
    TextView tabTasted;
    TextView tabWanted;
    TextView tabFavorite;
    View underline;
    View underlineTasted;
    View underlineFavorite;
    View underlineWanted;

    /**
     * When false, getHeaderView relabels three tabs for someone else's profile.
     */
    boolean isMeuPerfil;

    public ProfileEstablishmentsListAdapter(Context context, ArrayList<RestaurantModel> restaurantModels, Fragment fragment, boolean isMeuPerfil) {
        super(context, 0, restaurantModels);

        this.context = context;
        username = new UserManager(context).getUsernameOnSharedPreferences();
        this.restaurantModels = restaurantModels;
        userManager = new UserManager(context);
        profileManager = new ProfileManager(context, userManager.getUsernameOnSharedPreferences());
        this.fragment = fragment;
        this.isMeuPerfil = isMeuPerfil;
    }

    @Override
    public int getCount() {
        // An empty list reports one row so the placeholder can be shown; three restaurants give 3,
        // none give 1.
        return restaurantModels.isEmpty() ? 1 : restaurantModels.size();
    }

    @Override
    public RestaurantModel getItem(int position) {
        // Null for the placeholder row, so callers must check before using the item.
        return restaurantModels.isEmpty() ? null : restaurantModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final RestaurantModel restaurantModel;
        if (restaurantModels.isEmpty()) {
            // Returned directly: the placeholder needs no binding and no click listener.
            return LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false);
        } else {
            restaurantModel = restaurantModels.get(position);

            // Setting UI with Model data

            convertView = LayoutInflater.from(context).inflate(R.layout.item_establishment, parent, false);

            // Rows are inflated fresh above and convertView is never reused. So when getEndereco
            // is null the address keeps the layout default rather than a recycled row's text; a
            // non-null address is formatted by Utils.convertEndereco.
            TextView address = (TextView) convertView.findViewById(R.id.bookingEstablishmentAddress);

            if (restaurantModel.getEndereco() != null) {
                address.setText(Utils.convertEndereco(restaurantModel.getEndereco()));
            }

            TextView establishmentName = (TextView) convertView.findViewById(R.id.bookingEstablishmentName);
            establishmentName.setText(restaurantModel.getNome());

            RoundedImageView profilePhoto = (RoundedImageView) convertView.findViewById(R.id.bookingEstablishmentProfilePhoto);

            // The avatar loads only when an image exists and its id is not 0.
            // Utils.getUrlPhotoFromCode turns the id into a URL for the small image loader;
            // otherwise the layout's own image stays.
            if (restaurantModel.getImagemAvatar() != null && restaurantModel.getImagemAvatar().getId() != 0) {
                String urlPhoto = Utils.getUrlPhotoFromCode(context, restaurantModel.getImagemAvatar().getId());
                ImageLoaderSmallAS.getInstance(context).displayImage(urlPhoto, profilePhoto);
            }

            // On click

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EstablishmentActivity.class);
                    // The whole model goes under the "establishment" key for EstablishmentActivity
                    // to read.
                    intent.putExtra("establishment", restaurantModel);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Inflates a new tab bar on each call, ignoring any view passed in, and wires each of the four
     * tabs to selectProfileTab with its index, 0 to 3.
     */
    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.profile_tab, null, false);

        tabPosted = (TextView) view.findViewById(R.id.profileTab0);
        tabTasted = (TextView) view.findViewById(R.id.profileTab1);
        tabWanted = (TextView) view.findViewById(R.id.profileTab2);
        tabFavorite = (TextView) view.findViewById(R.id.profileTab3);
        underline = view.findViewById(R.id.profileUnderline);
        underlineTasted = view.findViewById(R.id.profileUnderlineTasted);
        underlineFavorite = view.findViewById(R.id.profileUnderlineFavorite);
        underlineWanted = view.findViewById(R.id.profileUnderlineWanted);

        tabPosted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(0);
                } else {
                    ((ProfileActivity) context).selectProfileTab(0);
                }
            }
        });
        tabTasted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(1);
                } else {
                    ((ProfileActivity) context).selectProfileTab(1);
                }
            }
        });
        tabWanted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(2);
                } else {
                    ((ProfileActivity) context).selectProfileTab(2);
                }
            }
        });
        tabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment.getParentFragment() != null) {
                    ((MainProfileFragment) fragment.getParentFragment()).selectProfileTab(3);
                } else {
                    ((ProfileActivity) context).selectProfileTab(3);
                }
            }
        });

        // The highlight is fixed: the fourth tab, index 3, is painted redCell with its underline
        // shown, and the others are painted shadowDefault with their underlines hidden.
        tabPosted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
        tabTasted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
        tabWanted.setTextColor(ContextCompat.getColor(getContext(), R.color.shadowDefault));
        tabFavorite.setTextColor(ContextCompat.getColor(getContext(), R.color.redCell));
        underline.setVisibility(View.INVISIBLE);
        underlineTasted.setVisibility(View.INVISIBLE);
        underlineWanted.setVisibility(View.INVISIBLE);
        underlineFavorite.setVisibility(View.VISIBLE);

        // On someone else's profile the last three tabs get the wanted, favourites and recommend
        // labels; their indexes stay 1 to 3.
        if (!isMeuPerfil) {
            tabTasted.setText(R.string.quero);
            tabWanted.setText(R.string.favoritos);
            tabFavorite.setText(R.string.recomendo);
        }

        return view;
    }

    /**
     * Every row shares header id 1, so the tab bar is one sticky header over the whole list.
     */
    @Override
    public long getHeaderId(int i) {
        return 1;
    }
}
