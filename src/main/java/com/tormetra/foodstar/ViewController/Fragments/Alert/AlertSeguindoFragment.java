/*
 * Shows notifications from NotificationsManager.getFollowingNotifications with the same paging and
 * refresh scheme as the own-notifications screen. Pages arrive as "BROADCAST_NOTIFICATIONS_OTHERS"
 * broadcasts. They fill a static list that belongs to this class alone and is shared by all of its
 * instances. The receiver is registered in onStart and unregistered in onStop.
 */
package com.tormetra.foodstar.ViewController.Fragments.Alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.NotificationAdapter;
import com.tormetra.foodstar.Managers.NotificationsManager;
import com.tormetra.foodstar.Model.NotificationModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class AlertSeguindoFragment extends Fragment {

    private ListView alertListSeguindo;
    /**
     * Static, so items survive view recreation; each instance of this class sees the same list.
     */
    private static ArrayList<NotificationModel> list = new ArrayList<>();
    private NotificationAdapter adapter;
    private NotificationsManager notificationsManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Marks that the pending response answers a page-1 request and must replace the list.
     */
    private boolean isRefreshing = false;
    public boolean isFirstTime = true;
    private TextView alertTxt;
    private int pagina = 1;
    /**
     * Turned on by an empty page; pull-to-refresh turns it off again.
     */
    private boolean ultimaPagina = false;
    /**
     * Prevents stacking page requests; reset by the receiver on any response.
     */
    private boolean loadingMore = false;
    private View footerView;
    ImageView loaderSeguindo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View seguindoView = inflater.inflate(R.layout.fragment_alert_seguindo, container, false);

        alertListSeguindo = (ListView) seguindoView.findViewById(R.id.alertListSeguindo);
        alertTxt = (TextView) seguindoView.findViewById(R.id.alertTxt);
        loaderSeguindo = (ImageView) seguindoView.findViewById(R.id.loaderSeguindo);

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Bottom loading row, added when a request starts and removed by the receiver.
        footerView = inflater1.inflate(R.layout.loader_footer, null, false);

        adapter = new NotificationAdapter(getActivity(), list);
        alertListSeguindo.setAdapter(adapter);
        notificationsManager = new NotificationsManager(getContext());

        swipeRefreshLayout = (SwipeRefreshLayout) seguindoView.findViewById(R.id.alertSwipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a pending page-1 load does nothing, so pagina and ultimaPagina
                // stay as that request left them.
                if (!isRefreshing) {
                    notificationsManager.getFollowingNotifications(1);
                    isRefreshing = true;
                    pagina = 1;
                    ultimaPagina = false;
                }

            }
        });

        // Items kept in the static list from an earlier view are shown at once, without the loader
        // or empty text.
        if (list != null && list.size()>0){
            alertTxt.setVisibility(View.GONE);
            loaderSeguindo.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();



        alertListSeguindo.setOnScrollListener(new AbsListView.OnScrollListener() {

            int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Positions come from the list rather than onScroll, so this check runs only when
                // the scroll state changes.
                int visibleItemCount = view.getChildCount();
                int totalItemCount = alertListSeguindo.getCount();
                int firstVisibleItem = view.getFirstVisiblePosition();


                if (totalItemCount > 0) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // For example, with 20 items and children 12 to 19 on screen, 12 + 8 = 20, so
                    // page pagina + 1 is requested. The footer then adds one to the count, and
                    // loadingMore keeps later scroll events from requesting again.
                    if (lastInScreen == totalItemCount && !loadingMore && !ultimaPagina) {
                        loadingMore = true;
                        pagina += 1;
                        notificationsManager.getFollowingNotifications(pagina);
                        alertListSeguindo.addFooterView(footerView);

                    }

                }
                if (mScrollState == SCROLL_STATE_IDLE) {
                }

            }
        });

        return seguindoView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {


        super.onHiddenChanged(hidden);

        if (!hidden) {

            // Loads page 1 only if nothing is held yet; the request is treated as a refresh so its
            // response replaces the list.
            if (list.isEmpty()) {
                notificationsManager.getFollowingNotifications(1);
                alertTxt.setVisibility(View.GONE);
                isRefreshing = true;

                alertListSeguindo.addFooterView(footerView);

            }
        }
    }


    /**
     * Listener do manager
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any response clears the spinner, the paging guard and the footer before the items
            // are processed.
            swipeRefreshLayout.setRefreshing(false);
            loadingMore = false;
            alertListSeguindo.removeFooterView(footerView);
            // The flag is cleared together with the list, so only the first response after a
            // refresh replaces items.
            if (isRefreshing) {
                isRefreshing = false;
                list.clear();
            }

            ArrayList<NotificationModel> array = intent.getParcelableArrayListExtra("notificationList");
            if (array != null) {


                for (Object notificacao : array) {
                    if (notificacao != null) {
                        // Keeps only non-null objects whose class is exactly NotificationModel.
                        if (notificacao.getClass() == NotificationModel.class) {
                            list.add((NotificationModel) notificacao);
                        }
                    }
                }

                // Checked only for a present extra: an empty page ends paging, while a missing
                // extra leaves it on.
                if(array.isEmpty()){
                    ultimaPagina = true;
                }
            }

            // The empty message appears only when no items are held at all, after any refresh
            // clearing.
            if (list != null && list.size()>0) {

                alertTxt.setVisibility(View.GONE);
                loaderSeguindo.setVisibility(View.GONE);
            } else {
                alertTxt.setVisibility(View.VISIBLE);
                alertTxt.setText(R.string.no_notification);
                loaderSeguindo.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // The list fills only while this receiver is registered, between onStart and onStop.
        Utils.registerAppReceiver(getContext(), receiver, new IntentFilter("BROADCAST_NOTIFICATIONS_OTHERS"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().unregisterReceiver(receiver);
    }
}
