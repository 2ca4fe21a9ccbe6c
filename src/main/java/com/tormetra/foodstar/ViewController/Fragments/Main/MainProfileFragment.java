/*
 * Shows the signed-in user's profile screen: it hosts four child list fragments in one container
 * and switches among them, and it runs a profile-photo upload. onCreateView builds the managers
 * from the stored username and adds all four children with only the posts child shown.
 * selectProfileTab and onHiddenChanged share the tab index to pick which child is shown or
 * refreshed. onResume requests the profile; the reply comes back as a broadcast that stores the
 * static user, merges it into each child's arguments and sets the action-bar title. The photo flow
 * runs from the CaptureImage result through the S3 upload and avatar registration broadcasts, then
 * evicts the cached image and reloads the profile.
 */
package com.tormetra.foodstar.ViewController.Fragments.Main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormetra.foodstar.Managers.ProfileManager;
import com.tormetra.foodstar.Managers.S3UploadManager;
import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.DialogUtils;
import com.tormetra.foodstar.Utils.ImageLoaderAS;
import com.tormetra.foodstar.Utils.ImageLoaderSmallAS;
import com.tormetra.foodstar.Utils.ProgressDialogNoText;
import com.tormetra.foodstar.Utils.Utils;
import com.tormetra.foodstar.ViewController.Activities.BadgesActivity;
import com.tormetra.foodstar.ViewController.Activities.CaptureImage;
import com.tormetra.foodstar.ViewController.Activities.EditProfileActivity;
import com.tormetra.foodstar.ViewController.Activities.GoodPhotoActivity;
import com.tormetra.foodstar.ViewController.Activities.KingdomActivity;
import com.tormetra.foodstar.ViewController.Activities.RecommendationsActivity;
import com.tormetra.foodstar.ViewController.Activities.ScoresActivity;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfileFavoritosFragment;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfileJaProveiFragment;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfilePhotoGridFragment;
import com.tormetra.foodstar.ViewController.Fragments.Profile.ProfileQueroFragment;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class MainProfileFragment extends Fragment {

    private static final String TAG = MainProfileFragment.class.getSimpleName();

    private Context context;
    ProfileManager profileManager;

    /**
     * Static, so every instance of this fragment sees the same value. It stays null until the
     * first BROADCAST_MYPROFILE arrives, which is why profileBadgesClicked returns early without
     * it.
     */
    public static UserModel user;

    // TABS
    TextView tabPosted, tabTasted, tabWanted, tabFavorite;
    View underline, underlineTasted, underlineWanted, underlineFavorite;
    private ProfilePhotoGridFragment profilePosteiFragment;
    private ProfileJaProveiFragment profileJaProveiFragment;
    private ProfileQueroFragment profileQueroFragment;
    private ProfileFavoritosFragment profileFavoritosFragment;
    private FrameLayout fragmentsContainer;
    /**
     * Read by onHiddenChanged to decide which child gets the visibility callback, so it must match
     * the child last shown by selectProfileTab.
     */
    int tab; // 0 = posts, 1 = ja provei, 2 = quero, 3 = favoritos

    // BARRA DE AÇÃO:
    TextView actionBarTitletxt;

    // USUÁRIO
    private String username;
    UserManager userManager;

    private boolean isUploading = false;
    /**
     * Ties the startActivityForResult call in photoClicked to the branch in onActivityResult that
     * starts the upload.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 6721;
    private Uri photoUri;

    private S3UploadManager s3UploadManager;
    private ProgressDialogNoText dialog;

    /**
     * Kept in a field because the upload URL arrives in one receiver (uploadPhotoToS3Listener) but
     * is needed later in another (cadastrarAvatarReceiver) to evict that image from the caches.
     */
    private String urlS3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_profile, container, false);

        context = getContext();

        tab = 0;

        s3UploadManager = new S3UploadManager(context);

        userManager = new UserManager(context);

        // Initial username from shared preferences. broadcastReceiver later overwrites it with the
        // login from the fetched profile.
        username = userManager.getUsernameOnSharedPreferences();

        profileManager = new ProfileManager(context, username);

        fragmentsContainer = (FrameLayout)view.findViewById(R.id.profilePlaceholder);

        // BARRA DE AÇÃO
        actionBarTitletxt = (TextView)getActivity().findViewById(R.id.titleText); // tem no root

        // FRAGMENTS
        profilePosteiFragment = new ProfilePhotoGridFragment();
        profileJaProveiFragment = new ProfileJaProveiFragment();
        profileQueroFragment = new ProfileQueroFragment();
        profileFavoritosFragment = new ProfileFavoritosFragment();

        // Each child receives the username under the key "username" before it is added.
        // updateTabsInfo later merges the full user into these same argument bundles.
        Bundle bundle = new Bundle();
        bundle.putString("username",username);
        profilePosteiFragment.setArguments(bundle);
        profileJaProveiFragment.setArguments(bundle);
        profileQueroFragment.setArguments(bundle);
        profileFavoritosFragment.setArguments(bundle);

        // Child fragment manager, so the four tabs are tied to this fragment's lifecycle rather
        // than the activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // All four children go into the same container and all but one are hidden. Switching tabs
        // is then only show/hide, and no child's view is rebuilt.
        fragmentTransaction.add(R.id.profilePlaceholder, profilePosteiFragment);
        fragmentTransaction.add(R.id.profilePlaceholder, profileJaProveiFragment);
        fragmentTransaction.add(R.id.profilePlaceholder, profileQueroFragment);
        fragmentTransaction.add(R.id.profilePlaceholder, profileFavoritosFragment);

        fragmentTransaction.show(profilePosteiFragment);
        fragmentTransaction.hide(profileJaProveiFragment);
        fragmentTransaction.hide(profileQueroFragment);
        fragmentTransaction.hide(profileFavoritosFragment);

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        return view;
    }

    /**
     * The picked image comes back through onActivityResult with PICK_IMAGE_REQUEST_CODE.
     */
    public void photoClicked(){
        Intent intent = new Intent(context, CaptureImage.class);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Passes the static user as it is at click time, which is null if no profile broadcast has
     * arrived yet.
     */
    public void editProfileClicked(){
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    public void profileKingdomsClicked(){
        Intent intent = new Intent(context, KingdomActivity.class);
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void profileBadgesClicked(){
        if (user == null) {
            return;
        }
        Intent intent = new Intent(context, BadgesActivity.class);
        intent.putExtra("id", user.getId());
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Opens the same screen with the same extras as textScoreClicked, so both entry points behave
     * identically.
     */
    public void profileRankingClicked(){
        Intent intent = new Intent(context, ScoresActivity.class);
        intent.putExtra("titulo", "Top 20");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Shares GoodPhotoActivity with textFollowingClicked; only the "titulo" extra ("Seguidores" vs
     * "Seguindo") tells the two lists apart.
     */
    public void textFollowersClicked(){
        Intent intent = new Intent(context, GoodPhotoActivity.class);
        intent.putExtra("titulo", "Seguidores");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void textFollowingClicked(){
        Intent intent = new Intent(context, GoodPhotoActivity.class);
        intent.putExtra("titulo", "Seguindo");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void profileRecommendationsTxtClicked(){
        Intent intent = new Intent(context, RecommendationsActivity.class);
        intent.putExtra("titulo", "Recomendações");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    public void textScoreClicked(){
        Intent intent = new Intent(context, ScoresActivity.class);
        intent.putExtra("titulo", "Top 20");
        intent.putExtra("username", username);
        context.startActivity(intent);
    }

    /**
     * Stores the index first and then commits a transaction that shows exactly one child and hides
     * the other three. An index outside 0–3 is still stored, but no transaction is committed and
     * no child changes visibility.
     */
    public void selectProfileTab(int tab){

        this.tab = tab;

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        switch (tab){
            // Fotos que já postou
            case 0:{
                fragmentTransaction.show(profilePosteiFragment);
                fragmentTransaction.hide(profileJaProveiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            break;
            // Já proveu
            case 1:{
                fragmentTransaction.hide(profilePosteiFragment);
                fragmentTransaction.show(profileJaProveiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            break;
            // Quero
            case 2:{
                fragmentTransaction.hide(profilePosteiFragment);
                fragmentTransaction.hide(profileJaProveiFragment);
                fragmentTransaction.show(profileQueroFragment);
                fragmentTransaction.hide(profileFavoritosFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            break;
            // Favoritos
            case 3:{
                fragmentTransaction.hide(profilePosteiFragment);
                fragmentTransaction.hide(profileJaProveiFragment);
                fragmentTransaction.hide(profileQueroFragment);
                fragmentTransaction.show(profileFavoritosFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){


        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for this fragment's request code with RESULT_OK; a cancelled pick leaves the
        // state untouched and shows no dialog.
        if(requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            Log.d(TAG, "uri: " + data.getData().toString());

            photoUri = data.getData();
            if (photoUri != null) {

                // PEGANDO O USERNAME
                SharedPreferences prefs = context.getSharedPreferences("kFSSharedPreferences_MY_PREFS_NAME", Context.MODE_PRIVATE);
                String username = prefs.getString("kFSSharedPreferences_Username", "");

                if (photoUri != null) {
                    // Starts the upload asynchronously. Completion is reported by the
                    // BROADCAST_UPLOAD_S3_DONE or BROADCAST_UPLOAD_S3_ERROR broadcasts registered
                    // in onStart.
                    s3UploadManager.beginUploadOfPost(photoUri, username);
                    isUploading = true;
                }
            }

            // The dialog is dismissed only by cadastrarAvatarReceiver or
            // cadastrarAvatarReceiverFail, so one of those broadcasts must follow.
            dialog = ProgressDialogNoText.show(context, "", "");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Runs when the host shows this fragment again. It resets the action-bar title and then
        // calls the current tab child's onHiddenChanged(false) directly so that child can refresh
        // itself.
        if (!hidden) {

            if (user != null) {

                // Title rule, also used in setupTabbar: role "restaurante" shows the display name,
                // "administrador" shows the fixed text "Foodstar", and any other role shows the
                // username.
                if (user.getPapel().equals("restaurante")) {
                    actionBarTitletxt.setText(user.getNome());
                } else if (user.getPapel().equals("administrador")) {
                    actionBarTitletxt.setText("Foodstar");
                } else {
                    actionBarTitletxt.setText(username);
                }
            }

            switch (tab) {
                case 0: {
                    profilePosteiFragment.onHiddenChanged(false);
                }
                break;
                case 1: {
                    profileJaProveiFragment.onHiddenChanged(false);
                }
                break;
                case 2: {
                    profileQueroFragment.onHiddenChanged(false);
                }
                break;
                case 3: {
                    profileFavoritosFragment.onHiddenChanged(false);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches the profile on every resume using the stored session id. The result is
        // delivered to broadcastReceiver, not returned here.
        profileManager.getMyProfile(userManager.getJSessionIdOnSharedPreferences());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and released in onStop, so the profile and upload replies are
        // handled only while the fragment is started.
        Utils.registerAppReceiver(context, broadcastReceiver, new IntentFilter("BROADCAST_MYPROFILE"));

        Utils.registerAppReceiver(context, uploadPhotoToS3Listener, new IntentFilter("BROADCAST_UPLOAD_S3_DONE"));

        Utils.registerAppReceiver(context, cadastrarAvatarReceiver, new IntentFilter("BROADCAST_CADASTRAR_AVATAR_DONE"));
        Utils.registerAppReceiver(context, cadastrarAvatarReceiverFail, new IntentFilter("BROADCAST_CADASTRAR_AVATAR_FAIL"));
        // The same failure receiver also listens for the S3 upload error. An upload error and an
        // avatar-registration failure therefore both show the same alert and dismiss the dialog.
        Utils.registerAppReceiver(context, cadastrarAvatarReceiverFail, new IntentFilter("BROADCAST_UPLOAD_S3_ERROR"));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Each receiver is passed once here; unregisterReceiver removes a receiver from every
        // filter it was registered with, including both actions of cadastrarAvatarReceiverFail.
        context.unregisterReceiver(broadcastReceiver);

        context.unregisterReceiver(uploadPhotoToS3Listener);

        context.unregisterReceiver(cadastrarAvatarReceiver);
        context.unregisterReceiver(cadastrarAvatarReceiverFail);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing, user becomes null and nothing else in this receiver runs,
            // so the tabs and title keep their previous state.
            user = intent.getParcelableExtra("user");

            if (user != null) {

                username = user.getLogin();

                Bundle bundle = new Bundle();
                bundle.putString("username", username);
                bundle.putParcelable("user", user);

                // Puts both the login and the parcelable user into each child's arguments, so a
                // child that reads its arguments afterwards sees the fetched profile.
                updateTabsInfo(bundle);

                // Re-broadcasts the user under another action, limited by setPackage to this app's
                // own package.
                Intent i = new Intent("BROADCAST_PROFILEFRAGMENT");
                i.setPackage(context.getPackageName());
                i.putExtra("user", user);
                context.sendBroadcast(i);

                // setupTabbar changes the title only while this fragment is visible, so a hidden
                // profile tab never overwrites the title of another screen.
                setupTabbar();

                fragmentsContainer.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Relies on every child already having non-null arguments, which onCreateView and
     * refreshProfile ensure by calling setArguments before adding them.
     */
    public void updateTabsInfo(Bundle bundle) {

        Bundle oldBundle = profilePosteiFragment.getArguments();
        oldBundle.putAll(bundle);
        profileJaProveiFragment.getArguments().putAll(bundle);
        profileQueroFragment.getArguments().putAll(bundle);
        profileFavoritosFragment.getArguments().putAll(bundle);
    }

    public void setupTabbar() {

        if (user != null && this.isVisible()) {

            if (user.getPapel().equals("restaurante")) {
                actionBarTitletxt.setText(user.getNome());
            } else if (user.getPapel().equals("administrador")) {
                actionBarTitletxt.setText("Foodstar");
            } else {
                actionBarTitletxt.setText(username);
            }
        }
    }

    /**
     * Discards all four children and adds fresh ones with only the username in their arguments,
     * showing the posts child. commitAllowingStateLoss lets this run even after the host's state
     * has been saved.
     */
    public void refreshProfile() {

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.remove(profilePosteiFragment);
        fragmentTransaction.remove(profileJaProveiFragment);
        fragmentTransaction.remove(profileQueroFragment);
        fragmentTransaction.remove(profileFavoritosFragment);

        // FRAGMENTS NEW
        profilePosteiFragment = new ProfilePhotoGridFragment();
        profileJaProveiFragment = new ProfileJaProveiFragment();
        profileQueroFragment = new ProfileQueroFragment();
        profileFavoritosFragment = new ProfileFavoritosFragment();

        Bundle bundle = new Bundle();
        bundle.putString("username", username);

        profilePosteiFragment.setArguments(bundle);
        profileJaProveiFragment.setArguments(bundle);
        profileQueroFragment.setArguments(bundle);
        profileFavoritosFragment.setArguments(bundle);

        fragmentTransaction.add(R.id.profilePlaceholder, profilePosteiFragment);
        fragmentTransaction.add(R.id.profilePlaceholder, profileJaProveiFragment);
        fragmentTransaction.add(R.id.profilePlaceholder, profileQueroFragment);
        fragmentTransaction.add(R.id.profilePlaceholder, profileFavoritosFragment);

        fragmentTransaction.show(profilePosteiFragment);
        fragmentTransaction.hide(profileJaProveiFragment);
        fragmentTransaction.hide(profileQueroFragment);
        fragmentTransaction.hide(profileFavoritosFragment);

        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    private BroadcastReceiver uploadPhotoToS3Listener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the uploaded file's URL from the broadcast and asks ProfileManager to register
            // it as the avatar. The outcome arrives as BROADCAST_CADASTRAR_AVATAR_DONE or _FAIL.
            urlS3 = intent.getStringExtra("urlS3");
            Log.d(TAG, "subiu no s3: " + urlS3);
            profileManager.cadastrarAvatar(urlS3);
        }
    };

    private BroadcastReceiver cadastrarAvatarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Evicts the image for urlS3 from both the memory and disk caches of ImageLoaderAS, so
            // the reloaded profile fetches the new avatar instead of a cached copy.
            MemoryCacheUtils.removeFromCache(urlS3,
                    ImageLoaderAS.getInstance(context).getMemoryCache());
            DiskCacheUtils.removeFromCache(urlS3, ImageLoaderAS.getInstance(context).getDiskCache());

            // Refetching the profile sends a fresh BROADCAST_MYPROFILE through broadcastReceiver,
            // which updates the user and the tabs.
            profileManager.getMyProfile(userManager.getJSessionIdOnSharedPreferences());

            dialog.dismiss();
        }
    };

    private BroadcastReceiver cadastrarAvatarReceiverFail = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows a fixed error message from resources; the upload and registration are not
            // retried here.
            DialogUtils.showAlertDialog(
                    getActivity(),
                    getString(R.string.erro_upload_foto_perfil));

            dialog.dismiss();
        }
    };

    ImageView photo;
    TextView name;
    TextView editProfile;
    TextView score;
    TextView followers;
    TextView following;
    TextView kingdoms;
    TextView badges;
    TextView ranking;
    TextView recommendations;
    TextView textScore;
    TextView textFollowers;
    TextView textFollowing;
    LinearLayout profileKingdomsClickable;
    LinearLayout profileBadgesClickable;
    LinearLayout profileRankingClickable;
    TextView profileRecommendationsTxt;
    LinearLayout profileTexts;
    ImageView profileLoader;
    LinearLayout action1Container;
    ScrollView profileScrollView;
    LinearLayout profileTextsBottom;
}
