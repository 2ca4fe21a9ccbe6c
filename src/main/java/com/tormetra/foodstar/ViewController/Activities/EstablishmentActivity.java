/*
 * Shows one establishment's profile: a header, action buttons, a "king" popup and four tabbed
 * fragments. onCreate takes the model or an id from the intent, asks EstablishmentManager for the
 * establishment, favorite, follow and king data, and builds all four fragments up front. Six
 * broadcast receivers, registered in onStart and removed in onStop, are the only way fresh data
 * from those requests comes back in; they update the shared restaurantModel field and redraw the
 * header. Tabs switch by showing one fragment and hiding the rest, and each switch is pushed on
 * the back stack so onBackPressed can step back through earlier tabs.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.EstablishmentManager;
import com.tormetra.foodstar.Model.RestaurantModel;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Fragments.Establishment.EstablishmentInfoFragment;
import com.tormetra.foodstar.ViewController.Fragments.Establishment.EstablishmentMapFragment;
import com.tormetra.foodstar.ViewController.Fragments.Establishment.EstablishmentPhotoFragment;
import com.tormetra.foodstar.ViewController.Fragments.Establishment.EstablishmentTipsFragment;
import com.makeramen.roundedimageview.RoundedImageView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EstablishmentActivity extends AppCompatActivity {

    /**
     * All four fragments are created once in onCreate and added to the same placeholder; tab
     * switches only show and hide them, so each keeps its state and its arguments Bundle for the
     * life of the activity.
     */
    private EstablishmentInfoFragment establishmentInfoFragment;
    private EstablishmentPhotoFragment establishmentPhotoFragment;
    private EstablishmentTipsFragment establishmentTipsFragment;
    private EstablishmentMapFragment establishmentMapFragment;

    //Others
    private Activity activity = this;
    private Context context = this;
    private EstablishmentManager establishmentManager;
    /**
     * Index of the highlighted tab as last passed to selectProfileTab: 0 info, 1 photos, 2 tips, 3
     * map.
     */
    private int tab = 0;

    //IDs
    private LinearLayout headerContainer;
    private TextView establishmentTabText, establishmentName, establishmentAddress, establishmentSeguir,
            establishmentCategory, establishmentNameTxt, establishmentOpeningHours,
            establishmentTabInfo, establishmentTabPhotos, establishmentTabTips, establishmentTabMap;
    /**
     * Despite its name, this view shows and toggles the favorite (recommend) flag;
     * establishmentSeguir shows the following flag.
     */
    private TextView establishmentFollow;
    private View establishmentUnderlinePhotos, establishmentUnderlineTips, establishmentUnderlineMap;
    private ImageView establishmentActionVoltar;
    private ImageView establishmentBackground;
    private ImageView establishmentButtonVisit, establishmentButtonOwner,
            establishmentButtonCall, establishmentButtonReservation, establishmentButtonMenu;
    private FrameLayout establishmentContainer;
    private RelativeLayout establishmentKingContainer;
    private TextView establishmentKingName;
    private RoundedImageView establishmentKingAvatar;
    /**
     * True while the king popup and its dimming container are shown; the container's click handler
     * closes them only when this is set.
     */
    private boolean isKingVisible = false;


    /**
     * Model shared by every receiver and click handler here; onCreate always gives it a value,
     * either from the intent or as a stub that carries only an id.
     */
    public RestaurantModel restaurantModel;
    /**
     * Filled only by broadcastKingUser; the king click listeners are attached in that same
     * receiver after the null check, so kingProfile never runs before king is set.
     */
    private UserModel king;
    /**
     * Id used for the manager requests; comes from the intent model, or from the "establishmentId"
     * extra with a default of 0.
     */
    private long restaurantId;
    
    /**
     * Handles BROADCAST_ESTABLISHMENT: the full model replaces the current one, the header and
     * fragment arguments are refreshed, and the king lookup and analytics view are sent again, now
     * that a stub model may have gained a king login and name.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurantModel = intent.getParcelableExtra("establishment");
            if (restaurantModel != null) {
                updateProfileInformation(restaurantModel);
                //pegar rei do restaurante
                establishmentManager.getKingUserInfo(restaurantModel.getReiLogin());
                Utils.sendGoogleAnalyticsView(restaurantModel.getNome(),activity);
            }

        }
    };

    /**
     * Handles BROADCAST_ISRECOMMENDED: sets the favorite flag to the "recommended" extra, which
     * defaults to false when the extra is missing, and redraws the favorite button.
     */
    private BroadcastReceiver broadcastRecommended = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isRecommended = intent.getBooleanExtra("recommended", false);
            restaurantModel.setJaEstaNosFavoritos(isRecommended);
            updateRecommendedState(restaurantModel);
        }
    };

    /**
     * Handles BROADCAST_ADDREMOVEFAVORITE by inverting the favorite flag without reading any
     * extra. The favorite button's click handler never changes the flag itself, so each such
     * broadcast is what actually toggles the stored state.
     */
    private BroadcastReceiver broadcastAddRemove = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurantModel.setJaEstaNosFavoritos(!restaurantModel.isJaEstaNosFavoritos());
            updateRecommendedState(restaurantModel);
        }
    };

    /**
     * Handles BROADCAST_ISFOLLOWED the same way as broadcastRecommended, for the following flag
     * and the establishmentSeguir button; a missing "followed" extra counts as false.
     */
    private BroadcastReceiver broadcastFollowed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFollowed = intent.getBooleanExtra("followed", false);
            restaurantModel.setJaEstaSeguindo(isFollowed);
            updateFollowState(restaurantModel);
        }
    };

    /**
     * Handles BROADCAST_ADDREMOVEFOLLOW by inverting the following flag, mirroring
     * broadcastAddRemove.
     */
    private BroadcastReceiver broadcastAddRemoveFollow = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restaurantModel.setJaEstaSeguindo(!restaurantModel.isJaEstaSeguindo());
            updateFollowState(restaurantModel);
        }
    };

    /**
     * Handles BROADCAST_KINGUSER: stores the king, loads the avatar when one exists and builds the
     * popup text. With no "king" extra, nothing in the popup changes and its views get no click
     * listener.
     */
    private BroadcastReceiver broadcastKingUser = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            king = intent.getParcelableExtra("king");
            if(king != null){
                if(king.getAvatar() != null){
                    ImageLoaderSmallAS.getInstance(activity).displayImage(king.getAvatar().getMediumResUrl(), establishmentKingAvatar);
                }

                // Text is the prefix plus the login. For a name "Sol" and login "ana", the prefix
                // "Rei do Sol: " is 12 characters, so characters 0 to 12 are black and characters
                // 12 to 15 are red and bold.
                String kingDoString = "Rei do " + restaurantModel.getNome() + ": ";
                String kingE = kingDoString + king.getLogin();
                Spannable word = new SpannableString(kingE);
                StyleSpan boldString = new StyleSpan(Typeface.BOLD);
                word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, kingDoString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redCell)), kingDoString.length(), kingE.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Bold uses inclusive bounds, unlike the color spans; that only matters if text is
                // later inserted at the span edges.
                word.setSpan(boldString, kingDoString.length(), kingE.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                establishmentKingName.setText(word);
                // TextView.setTextSize(float) takes scaled pixels, so this is 14sp.
                establishmentKingName.setTextSize(14);
                establishmentKingName.setOnClickListener(kingProfile);
                establishmentKingAvatar.setOnClickListener(kingProfile);
            }
            

        }
    };

    /**
     * Opens ProfileActivity with the king as the "user" extra; attached to the name and avatar
     * only after king is known.
     */
    private View.OnClickListener kingProfile = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            Intent i = new Intent(activity, ProfileActivity.class);
            i.putExtra("user", king);
            startActivity(i);
        }
    };

    /**
     * Passes the current model, as held at click time, to the booking screen.
     * updateProfileInformation hides the button unless the model is reservable.
     */
    private View.OnClickListener reservationRestaurant = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Intent i = new Intent(activity, NewBookingActivity.class);
            i.putExtra("establishment", restaurantModel);
            startActivity(i);
        }
    };

    /**
     * Opens the menu screen with the current model as the "establishment" extra.
     */
    private View.OnClickListener menuRestaurant = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(activity, EstablishmentMenuActivity.class);
            i.putExtra("establishment", restaurantModel);
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_establishment);
        Utils.setColorStatusBar(activity, R.color.redCell);

        // Replaces the default uncaught-exception handler for every thread in the process, not
        // just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        establishmentManager = new EstablishmentManager(context);
        restaurantModel = getIntent().getParcelableExtra("establishment");
        // Without a parcelable model, a stub is built from the "establishmentId" extra, defaulting
        // to 0. The int cast keeps only the low 32 bits, so an id of 4294967297 becomes a codigo
        // of 1.
        if (restaurantModel == null) {
            restaurantModel = new RestaurantModel();
            restaurantId = getIntent().getLongExtra("establishmentId", 0);
            
            restaurantModel.setId(restaurantId);
            restaurantModel.setCodigo((int) restaurantId);
        } else {
            // A full model already has a king login and name, so the king lookup and analytics
            // view go out now; for a stub they wait until broadcastReceiver delivers the full
            // model.
            restaurantId = restaurantModel.getId();
            establishmentManager.getKingUserInfo(restaurantModel.getReiLogin());
            Utils.sendGoogleAnalyticsView(restaurantModel.getNome(),activity);
        }

        // The establishment is fetched by id even when the intent carried a full model. These
        // three requests run before the views below are bound, and their replies are handled only
        // by receivers registered later in onStart.
        establishmentManager.getEstablishment(restaurantId);

        //Checa se é um estabeleciento Favorito
        establishmentManager.isRecommended(restaurantId);

        establishmentManager.isFollowed(restaurantId);

        establishmentActionVoltar = (ImageView) findViewById(R.id.establishmentActionVoltar);
        establishmentTabText = (TextView) findViewById(R.id.establishmentTabText);
        establishmentName = (TextView) findViewById(R.id.establishmentName);
        establishmentAddress = (TextView) findViewById(R.id.establishmentAddress);
        establishmentBackground = (ImageView) findViewById(R.id.establishmentBackgroundImage);
        establishmentCategory = (TextView) findViewById(R.id.establishmentCategory);
        establishmentNameTxt = (TextView) findViewById(R.id.establishmentNameTxt);
        establishmentOpeningHours = (TextView) findViewById(R.id.establishmentOpeningHours);
        establishmentFollow = (TextView) findViewById(R.id.establishmentFollow);
        establishmentSeguir = (TextView) findViewById(R.id.establishmentSeguir);

        //Botões de ação
        establishmentButtonVisit = (ImageView) findViewById(R.id.establishmentButtonVisit);
        establishmentButtonOwner = (ImageView) findViewById(R.id.establishmentButtonOwner);
        establishmentButtonCall = (ImageView) findViewById(R.id.establishmentButtonCall);
        establishmentButtonReservation = (ImageView) findViewById(R.id.establishmentButtonReservation);
        establishmentButtonMenu = (ImageView) findViewById(R.id.establishmentButtonMenu);

        //Tabs
        establishmentTabInfo = (TextView) findViewById(R.id.establishmentTabInfo);
        establishmentTabPhotos = (TextView) findViewById(R.id.establishmentTabPhotos);
        establishmentTabTips = (TextView) findViewById(R.id.establishmentTabTips);
        establishmentTabMap = (TextView) findViewById(R.id.establishmentTabMap);
        establishmentUnderlinePhotos = findViewById(R.id.establishmentUnderlinePhotos);
        establishmentUnderlineTips = findViewById(R.id.establishmentUnderlineTips);
        establishmentUnderlineMap = findViewById(R.id.establishmentUnderlineMap);

        //Popup do rei
        establishmentContainer = (FrameLayout) findViewById(R.id.establishmentContainer);
        establishmentKingContainer = (RelativeLayout) findViewById(R.id.establishmentKingContainer);
        establishmentKingName = (TextView) findViewById(R.id.establishmentKingName);
        establishmentKingAvatar = (RoundedImageView) findViewById(R.id.establishmentKingAvatar);
        headerContainer = (LinearLayout) findViewById(R.id.headerContainer);

        //Cria os fragments das tabs
        establishmentInfoFragment = new EstablishmentInfoFragment();
        establishmentPhotoFragment = new EstablishmentPhotoFragment();
        establishmentTipsFragment = new EstablishmentTipsFragment();
        establishmentMapFragment = new EstablishmentMapFragment();

        // One Bundle holding the current model is given as arguments to all four fragments.
        // updateTabsInfo later merges newer models into each fragment's arguments.
        Bundle bundle = new Bundle();
        bundle.putParcelable("establishment", restaurantModel);

        //Passa as informaçãoes do estabeleciento para os fragmentos
        establishmentInfoFragment.setArguments(bundle);
        establishmentTipsFragment.setArguments(bundle);
        establishmentPhotoFragment.setArguments(bundle);
        establishmentMapFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //ADiciona os fragmentos ao container
        fragmentTransaction.add(R.id.establishmentPlaceholder, establishmentInfoFragment);
        fragmentTransaction.add(R.id.establishmentPlaceholder, establishmentPhotoFragment);
        fragmentTransaction.add(R.id.establishmentPlaceholder, establishmentTipsFragment);
        fragmentTransaction.add(R.id.establishmentPlaceholder, establishmentMapFragment);

        fragmentTransaction.show(establishmentInfoFragment);
        fragmentTransaction.hide(establishmentPhotoFragment);
        fragmentTransaction.hide(establishmentTipsFragment);
        fragmentTransaction.hide(establishmentMapFragment);

        // The initial transaction is itself a back-stack entry, so the stack holds one entry from
        // the start. onBackPressed relies on this by finishing at a count of 1 instead of popping
        // the adds and leaving the placeholder empty.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        //ClickListener tabs
        establishmentTabInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfileTab(0);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.show(establishmentInfoFragment);
                fragmentTransaction.hide(establishmentPhotoFragment);
                fragmentTransaction.hide(establishmentTipsFragment);
                fragmentTransaction.hide(establishmentMapFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Photos tab, index 1; same pattern as the info tab.
        establishmentTabPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectProfileTab(1);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.hide(establishmentInfoFragment);
                fragmentTransaction.show(establishmentPhotoFragment);
                fragmentTransaction.hide(establishmentTipsFragment);
                fragmentTransaction.hide(establishmentMapFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Tips tab, index 2; same pattern.
        establishmentTabTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfileTab(2);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.hide(establishmentInfoFragment);
                fragmentTransaction.hide(establishmentPhotoFragment);
                fragmentTransaction.show(establishmentTipsFragment);
                fragmentTransaction.hide(establishmentMapFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Map tab, index 3; same pattern.
        establishmentTabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProfileTab(3);

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.hide(establishmentInfoFragment);
                fragmentTransaction.hide(establishmentPhotoFragment);
                fragmentTransaction.hide(establishmentTipsFragment);
                fragmentTransaction.show(establishmentMapFragment);

                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });


        establishmentActionVoltar.setImageResource(R.drawable.ic_back);

        establishmentActionVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // Highlights the info tab so it matches the fragment left visible by the initial
        // transaction.
        selectProfileTab(0);

        // Fills the header from whatever the model holds now; a stub has mostly empty fields until
        // broadcastReceiver sends the full model.
        if (restaurantModel != null)
            updateProfileInformation(restaurantModel);


        // Opens the king popup only when the login is not the literal text "null", which the code
        // treats as having no king. The popup's contents come from broadcastKingUser.
        establishmentButtonOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!restaurantModel.getReiLogin().equals("null")){
                    establishmentContainer.setVisibility(View.VISIBLE);
                    establishmentKingContainer.setVisibility(View.VISIBLE);
                    isKingVisible = true;
                }
            }
        });

        // Tapping the dimmed container closes the popup; while the popup is hidden, clicks on the
        // container do nothing.
        establishmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isKingVisible) {
                    establishmentContainer.setVisibility(View.GONE);
                    establishmentKingContainer.setVisibility(View.GONE);
                    isKingVisible = false;
                }

            }
        });

        establishmentButtonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });

        establishmentButtonReservation.setOnClickListener(reservationRestaurant);
        establishmentButtonMenu.setOnClickListener(menuRestaurant);
    }

    /**
     * Shows the phone number with a close button and a call button. Calling goes through the
     * permission dispatcher so makeCall runs only once CALL_PHONE is available.
     */
    void showCallDialog(){
        final AlertDialog.Builder call = new AlertDialog.Builder(activity);
        call.setTitle(getResources().getString(R.string.telefone));
        call.setMessage(restaurantModel.getTelefone());
        call.setNegativeButton(getResources().getString(R.string.fechar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                call.setCancelable(true);
            }
        });

        call.setPositiveButton(getResources().getString(R.string.ligar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EstablishmentActivityPermissionsDispatcher.makeCallWithCheck(EstablishmentActivity.this);
            }
        });
        call.show();
    }

    /**
     * Places the call directly with ACTION_CALL, which needs CALL_PHONE. A SecurityException is
     * caught and only printed, so a refused call leaves the screen as it is.
     */
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void makeCall(){
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + restaurantModel.getTelefone())));
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    /**
     * The six receivers listen only between onStart and onStop; replies that arrive while the
     * activity is stopped are not seen here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerAppReceiver(this, broadcastReceiver, new IntentFilter("BROADCAST_ESTABLISHMENT"));
        Utils.registerAppReceiver(this, broadcastRecommended, new IntentFilter("BROADCAST_ISRECOMMENDED"));
        Utils.registerAppReceiver(this, broadcastAddRemove, new IntentFilter("BROADCAST_ADDREMOVEFAVORITE"));
        Utils.registerAppReceiver(this, broadcastFollowed, new IntentFilter("BROADCAST_ISFOLLOWED"));
        Utils.registerAppReceiver(this, broadcastAddRemoveFollow, new IntentFilter("BROADCAST_ADDREMOVEFOLLOW"));
        Utils.registerAppReceiver(this, broadcastKingUser, new IntentFilter("BROADCAST_KINGUSER"));
    }

    /**
     * Removes exactly the six receivers registered in onStart, in the same order.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastRecommended);
        unregisterReceiver(broadcastAddRemove);
        unregisterReceiver(broadcastFollowed);
        unregisterReceiver(broadcastAddRemoveFollow);
        unregisterReceiver(broadcastKingUser);
    }

    /**
     * A count of 1 or less means only the initial transaction is left, so Back leaves the screen.
     * Otherwise the last tab switch is popped at once, and the highlighted tab is then derived
     * from whichever fragment is visible, checked in the order photos, tips, map, with info as the
     * fallback.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            activity.finish();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
            // Example: after tapping Photos and then Tips the count is 3; Back pops the Tips
            // entry, Photos is visible again, and tab 1 is highlighted.
            selectProfileTab(!establishmentPhotoFragment.isHidden() ? 1 : !establishmentTipsFragment.isHidden() ? 2 : !establishmentMapFragment.isHidden() ? 3 : 0);
        }
    }

    /**
     * Pushes the model into every fragment's arguments, then redraws the header, buttons and both
     * toggle buttons. It also re-attaches the favorite and follow click handlers, replacing any
     * earlier ones. It dereferences the views and fragments, so it must only run after onCreate
     * has bound them.
     */
    private void updateProfileInformation(RestaurantModel restaurantModel) throws NullPointerException {
        Bundle bundle = new Bundle();
        bundle.putParcelable("establishment", restaurantModel);
        updateTabsInfo(bundle);

        establishmentName.setText(restaurantModel.getNome());
        // The address is wrapped with a leading and a trailing " - " so it reads as a separator
        // between the texts around it.
        establishmentAddress.setText(" - " + Utils.convertEndereco(restaurantModel.getEndereco()) + " - ");
        establishmentNameTxt.setText(restaurantModel.getNome());

        // The category line and the open or closed look change only when a food type exists;
        // otherwise both keep their current content.
        if (restaurantModel.getTipoComida() != null) {
            establishmentCategory.setText(restaurantModel.getTipoComida().getNome() +
                    ": " + restaurantModel.formattedWorkingHours(restaurantModel.getHorarioFuncionamentoHoje(), context));

            // Closed state is detected by searching the built text for the localized fechado_agora
            // string, so it depends on formattedWorkingHours including that exact text.
            if (establishmentCategory.getText().toString().contains(getResources().getString(R.string.fechado_agora))) {
                establishmentCategory.setTextColor(getResources().getColor(R.color.redCell));
                establishmentButtonVisit.setImageDrawable(getResources().getDrawable(R.drawable.ic_restaurant_closed));
            } else {
                establishmentCategory.setTextColor(getResources().getColor(R.color.greenDefault));
                establishmentButtonVisit.setImageDrawable(getResources().getDrawable(R.drawable.ic_restaurant_open));
            }
        }

        // A new manager replaces the one from onCreate; later favorite and follow clicks go
        // through this instance.
        establishmentManager = new EstablishmentManager(context);

        // The cover image URL is built by the manager from the cover photo's id; with no cover
        // photo the background keeps its current image.
        if (restaurantModel.getFotoCapaApp() != null) {
            ImageLoaderAS.getInstance(context).displayImage(establishmentManager.getImageUrl(context, restaurantModel.getFotoCapaApp().getId()), establishmentBackground);
        }

        // The reservation button is shown only for reservable establishments, and the choice is
        // made again on every refresh.
        if (!restaurantModel.isReservavel()){
            establishmentButtonReservation.setVisibility(View.GONE);
        }else{
            establishmentButtonReservation.setVisibility(View.VISIBLE);
        }

        // The call button is hidden both for a null phone and for the literal text "null".
        if (restaurantModel.getTelefone() == null || restaurantModel.getTelefone().equals("null")){
            establishmentButtonCall.setVisibility(View.GONE);
        }else{
            establishmentButtonCall.setVisibility(View.VISIBLE);
        }

        updateRecommendedState(restaurantModel);

        // The click restyles the button from the flag as it stands and then asks the manager to
        // toggle it. The flag itself changes only when BROADCAST_ADDREMOVEFAVORITE arrives and
        // broadcastAddRemove flips it and redraws the button.
        establishmentFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (restaurantModel.isJaEstaNosFavoritos()) {
                    establishmentFollow.setBackground(getResources().getDrawable(android.R.color.transparent));
                    establishmentFollow.setText(getText(R.string.recomendo));
                    establishmentFollow.setTextColor(getResources().getColor(R.color.white));

                } else {
                    establishmentFollow.setBackground(getResources().getDrawable(R.drawable.button_recomendar));
                    establishmentFollow.setText(getText(R.string.recomendar));
                    establishmentFollow.setTextColor(getResources().getColor(R.color.redCell));
                }
                establishmentManager.addRemoveFavorite(restaurantModel.getId());
            }
        });


        updateFollowState(restaurantModel);

        // Same pattern for following: restyle now, request the toggle, and let
        // broadcastAddRemoveFollow flip the flag.
        establishmentSeguir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(restaurantModel.isJaEstaSeguindo()){
                    establishmentSeguir.setBackground(getResources().getDrawable(R.drawable.button_following));
                    establishmentSeguir.setText(getText(R.string.seguindo));
                    establishmentSeguir.setTextColor(getResources().getColor(R.color.white));
                }else{
                    establishmentSeguir.setBackground(getResources().getDrawable(R.drawable.button_recomendar));
                    establishmentSeguir.setText(getText(R.string.seguir));
                    establishmentSeguir.setTextColor(getResources().getColor(R.color.redCell));
                }
                establishmentManager.addRemoveFollow(restaurantModel.getId());
            }
        });
    }

    /**
     * Draws the favorite button from the flag: filled with white text when set, outlined with red
     * text when not.
     */
    public void updateRecommendedState(RestaurantModel restaurantModel) {
        if (restaurantModel.isJaEstaNosFavoritos()) {
            establishmentFollow.setBackground(getResources().getDrawable(R.drawable.button_following));
            establishmentFollow.setText(getText(R.string.recomendo));
            establishmentFollow.setTextColor(getResources().getColor(R.color.white));

        } else {
            establishmentFollow.setBackground(getResources().getDrawable(R.drawable.button_recomendar));
            establishmentFollow.setText(getText(R.string.recomendar));
            establishmentFollow.setTextColor(getResources().getColor(R.color.redCell));
        }
    }

    /**
     * Draws the follow button the same way from the following flag.
     */
    public void updateFollowState(RestaurantModel restaurantModel){
        if(restaurantModel.isJaEstaSeguindo()){
            establishmentSeguir.setBackground(getResources().getDrawable(R.drawable.button_following));
            establishmentSeguir.setText(getText(R.string.seguindo));
            establishmentSeguir.setTextColor(getResources().getColor(R.color.white));
        }else{
            establishmentSeguir.setBackground(getResources().getDrawable(R.drawable.button_recomendar));
            establishmentSeguir.setText(getText(R.string.seguir));
            establishmentSeguir.setTextColor(getResources().getColor(R.color.redCell));
        }
    }

    /**
     * Recolors the four tab labels and shows only the selected tab's underline. Info has no
     * underline view, so case 0 hides all three. Any value outside 0 to 3 is stored but leaves the
     * views unchanged.
     */
    public void selectProfileTab(int tab) {
        this.tab = tab;

        switch (tab) {

            case 0:
                establishmentTabInfo.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                establishmentTabPhotos.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabTips.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabMap.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));

                establishmentUnderlinePhotos.setVisibility(View.GONE);
                establishmentUnderlineTips.setVisibility(View.GONE);
                establishmentUnderlineMap.setVisibility(View.GONE);
                break;
            case 1:
                establishmentTabInfo.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabPhotos.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                establishmentTabTips.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabMap.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));

                establishmentUnderlinePhotos.setVisibility(View.VISIBLE);
                establishmentUnderlineTips.setVisibility(View.GONE);
                establishmentUnderlineMap.setVisibility(View.GONE);
                break;
            case 2:
                establishmentTabInfo.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabPhotos.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabTips.setTextColor(ContextCompat.getColor(context, R.color.redCell));
                establishmentTabMap.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));

                establishmentUnderlinePhotos.setVisibility(View.GONE);
                establishmentUnderlineTips.setVisibility(View.VISIBLE);
                establishmentUnderlineMap.setVisibility(View.GONE);
                break;

            case 3:
                establishmentTabInfo.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabPhotos.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabTips.setTextColor(ContextCompat.getColor(context, R.color.grayDefault));
                establishmentTabMap.setTextColor(ContextCompat.getColor(context, R.color.redCell));

                establishmentUnderlinePhotos.setVisibility(View.GONE);
                establishmentUnderlineTips.setVisibility(View.GONE);
                establishmentUnderlineMap.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Merges the new "establishment" entry into each fragment's existing arguments with putAll,
     * replacing the old model. The arguments are always non-null here because onCreate set them
     * before any caller can run.
     */
    public void updateTabsInfo(Bundle bundle) {
        Bundle oldBundle = establishmentInfoFragment.getArguments();
        oldBundle.putAll(bundle);

        Bundle oldBundle3 = establishmentTipsFragment.getArguments();
        oldBundle3.putAll(bundle);

        Bundle oldBundle2 = establishmentPhotoFragment.getArguments();
        oldBundle2.putAll(bundle);

        Bundle oldBundle4 = establishmentMapFragment.getArguments();
        oldBundle4.putAll(bundle);
    }

    /**
     * Forwards permission results to the PermissionsDispatcher helper for this class, which
     * decides whether makeCall runs after the CALL_PHONE request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        EstablishmentActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
