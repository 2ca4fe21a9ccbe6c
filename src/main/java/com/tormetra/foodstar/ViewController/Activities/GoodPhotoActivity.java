/*
 * Shows a paged, login-sorted list of users. It is either the people who reacted to a post in one
 * of four ways or a user's followers or followings; the exact title extra picks which. A page
 * request goes to FeedManager in two places: from onResume when the list is empty, and from the
 * scroll listener near the bottom. Each reply comes back as a broadcast that is appended to
 * listPhoto. The carregandomais flag allows only one request at a time, and isLastPage stops
 * paging after an empty page. A separate request made once in onCreate fills the following list
 * that the adapter is given.
 */
package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.GoodPhotoAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Model.UserModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GoodPhotoActivity extends AppCompatActivity {

    private Activity activity = this;
    private ArrayList<UserModel> listPhoto = new ArrayList<>();
    private ArrayList<UserModel> following = new ArrayList<>();
    private ListView goodPhoto;
    private GoodPhotoAdapter adapter;
    private TextView siglaCidade, actionBarTitletxt;
    private ImageView loaderDishes, actionBarAction1, actionBarAction2, actionBarAction3, actionBarTitleimg;
    private FeedManager feedManager;
    /**
     * True while a page request is outstanding. It is set before every request and cleared only by
     * broadcastReceiver, so if no reply arrives, no further page is requested.
     */
    private boolean carregandomais = false;
    /**
     * Set once a reply page comes back empty; after that the scroll listener makes no more
     * requests.
     */
    private boolean isLastPage = false;
    private boolean isRefreshing = false;
    private Long codigoPost;
    private View footerView;
    /**
     * Starts at 1 for the first load in onResume. onScroll increments it before each request, so
     * the first scroll-triggered request asks for page 2.
     */
    private int pagina = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    String username, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_photo);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        Utils.setColorStatusBar(activity, R.color.redCell);

        // Defaults to 1 when the extra is absent. It is sent as a string to the four post-based
        // lists.
        codigoPost = getIntent().getLongExtra("codigo", 1);
        // Required: the title is shown and also compared with equals below, so a null extra
        // throws. A title that matches none of the six strings requests nothing, yet
        // carregandomais is still set to true.
        title = getIntent().getStringExtra("titulo");
        username = getIntent().getStringExtra("username");

        actionBarAction2 = (ImageView) findViewById(R.id.action_2);
        actionBarAction2.setVisibility(View.GONE);

        actionBarTitleimg = (ImageView) findViewById(R.id.titleImg);
        actionBarTitleimg.setVisibility(View.GONE);

        actionBarTitletxt = (TextView) findViewById(R.id.titleText);
        actionBarTitletxt.setVisibility(View.VISIBLE);
        actionBarTitletxt.setText(title);

        loaderDishes = (ImageView) findViewById(R.id.loaderDishes);
        loaderDishes.setVisibility(View.GONE);

        feedManager = new FeedManager(activity);
        // The reply arrives on followingReceiver, which refills the following list handed to the
        // adapter below.
        feedManager.getFollowing(username);

        goodPhoto = (ListView) findViewById(R.id.goodPhoto);
        goodPhoto.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // getChildCount counts rows on screen, which can include the footer. Example: 20
                // rows, first visible position 12 and 5 children give 17 >= 20 - 3, so the next
                // page is requested.
                int currentVisibleItemCount = goodPhoto.getChildCount();
                int currentTotalItemCount = listPhoto.size();
                int scrollOutVictimItemCount = goodPhoto.getFirstVisiblePosition();
                if (currentTotalItemCount > 0) {
                    // Request the next page once the last visible row is within three rows of the end
                    if ((currentVisibleItemCount + scrollOutVictimItemCount) >= currentTotalItemCount - 3) {
                        if (!carregandomais) {
                            if (!isLastPage) {
                                carregandomais = true;
                                pagina++;
                                // The same six-way title check appears in onResume, so a new list
                                // type must be added in both places.
                                if (title.equals("Boa Foto")) {
                                    feedManager.getGoodPhoto(String.valueOf(codigoPost), pagina);
                                } else if (title.equals("Favorito")) {
                                    feedManager.getFavorito(String.valueOf(codigoPost), pagina);
                                } else if (title.equals("Quero")) {
                                    feedManager.getQuero(String.valueOf(codigoPost), pagina);
                                } else if (title.equals("Já Provei")) {
                                    feedManager.getJaProvei(String.valueOf(codigoPost), pagina);
                                } else if (title.equals("Seguidores")) {
                                    feedManager.getFollowers(username, pagina);
                                } else if (title.equals("Seguindo")) {
                                    feedManager.getFollowingPaginacao(username, pagina);
                                }
                                // Shows the footer as a loading row until the reply hides it.
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // onScroll does nothing while listPhoto is empty, so assigning footerView after the
        // listener is set is never reached through a null footer. On older Android versions a
        // footer must be added before setAdapter, as it is here.
        footerView = inflater.inflate(R.layout.loader_footer, null, false);
        goodPhoto.addFooterView(footerView);
        if (!title.equals("Seguindo")) {
            adapter = new GoodPhotoAdapter(activity, listPhoto, username, following, true);
        } else {
            adapter = new GoodPhotoAdapter(activity, listPhoto, username, following, true);
        }
        // The receivers change listPhoto and following in place and then call notifyDataSetChanged
        // on this adapter.
        goodPhoto.setAdapter(adapter);

        actionBarAction1 = (ImageView) findViewById(R.id.action_1);
        actionBarAction1.setImageResource(R.drawable.ic_back);
        actionBarAction1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A reply that arrives while the activity is stopped is not received. carregandomais then
        // stays true, and the guard in onResume skips reloading.
        Utils.registerAppReceiver(activity, broadcastReceiver, new IntentFilter("BROADCAST_GOODPHOTO"));
        Utils.registerAppReceiver(activity, followingReceiver, new IntentFilter("BROADCAST_FOLLOWING"));
        Utils.registerAppReceiver(activity, followFailReceiver, new IntentFilter("BROADCAST_FAILFOLLOW"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing has been loaded and no request is pending, so coming back to the
        // screen keeps the rows already fetched.
        if (!carregandomais && listPhoto.isEmpty()) {
            carregandomais = true;
            listPhoto.clear();
            if (title.equals("Boa Foto")) {
                feedManager.getGoodPhoto(String.valueOf(codigoPost), pagina);
            } else if (title.equals("Favorito")) {
                feedManager.getFavorito(String.valueOf(codigoPost), pagina);
            } else if (title.equals("Quero")) {
                feedManager.getQuero(String.valueOf(codigoPost), pagina);
            } else if (title.equals("Já Provei")) {
                feedManager.getJaProvei(String.valueOf(codigoPost), pagina);
            } else if (title.equals("Seguidores")) {
                feedManager.getFollowers(username, pagina);
            } else if (title.equals("Seguindo")) {
                feedManager.getFollowingPaginacao(username, pagina);
            }
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(broadcastReceiver);
        activity.unregisterReceiver(followingReceiver);
        activity.unregisterReceiver(followFailReceiver);
    }


    /**
     * Appends the page and re-sorts the whole list, so new rows can land among the earlier ones
     * instead of at the end. An empty page marks the end and removes the footer. setVisibility
     * calls made later on the removed footer have no visible effect.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            carregandomais = false;
            footerView.setVisibility(View.INVISIBLE);
            // The cast is unchecked. A missing "lista" extra yields null, and addAll would then
            // throw NullPointerException.
            ArrayList<UserModel> listaDeseguidores = (ArrayList<UserModel>) intent.getSerializableExtra("lista");

            listPhoto.addAll(listaDeseguidores);
            Collections.sort(listPhoto, new Comparator<UserModel>() {
                @Override
                public int compare(UserModel object1, UserModel object2) {
                    // Ordering ignores case, so "ana" comes before "Bruno". A null login throws
                    // inside the sort.
                    return object1.getLogin().compareToIgnoreCase(object2.getLogin());
                }
            });

            if (listaDeseguidores.isEmpty()) {
                isLastPage = true;
                goodPhoto.removeFooterView(footerView);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver followingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            footerView.setVisibility(View.INVISIBLE);
            // Replaces the whole following list with each reply rather than appending to it, then
            // sorts it the same way as the main list.
            following.clear();
            following.addAll((ArrayList<UserModel>) intent.getSerializableExtra("lista"));
            Collections.sort(following, new Comparator<UserModel>() {
                @Override
                public int compare(UserModel object1, UserModel object2) {
                    return object1.getLogin().compareToIgnoreCase(object2.getLogin());
                }
            });
            if (following != null) {
                loaderDishes.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver followFailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands for a missing position extra, so no adapter row is touched in that case.
            int position = intent.getIntExtra("position", -1);
            if (position != -1)
                adapter.setSeguindoFalse(position);
        }
    };
}
