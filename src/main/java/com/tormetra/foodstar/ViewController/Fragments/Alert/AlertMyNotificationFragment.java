/*
 * Shows notifications from NotificationsManager.getMyNotifications in a paged list with
 * pull-to-refresh. Requests return nothing directly; each page arrives later as a
 * "BROADCAST_MY_NOTIFICATIONS" broadcast, which the receiver appends to a static list shared by
 * every instance of this class. The flags pagina, isRefreshing, loadingMore and ultimaPagina link
 * each request to its response. Refresh and first display ask for page 1 and mark that the next
 * response replaces the list. Scrolling to the end asks for the next page, and an empty page stops
 * paging. A second receiver handles follow results and inverts a row's follow flag when following
 * fails.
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
import android.widget.Toast;

import com.tormetra.foodstar.Adapters.NotificationAdapter;
import com.tormetra.foodstar.Managers.NotificationsManager;
import com.tormetra.foodstar.Model.FollowingModel;
import com.tormetra.foodstar.Model.NotificationModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;

public class AlertMyNotificationFragment extends Fragment {

    private ListView alertListMyNotification;
    private NotificationsManager notificationsManager;
    /**
     * Static, so loaded items outlive this fragment's view and instance; every instance of this
     * class reads and writes the same list.
     */
    private static ArrayList<NotificationModel> list = new ArrayList<>();
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True while a page-1 request is pending; the next response then clears the list before
     * adding, so a refresh replaces instead of appending.
     */
    private boolean isRefreshing = false;
    public boolean isFirstTime = true;
    private TextView alertTxt;
    private int pagina = 1;
    /**
     * Blocks a second page request while one is pending; any response clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set when a response carries an empty page; scroll paging stays off until a pull-to-refresh
     * resets it.
     */
    private boolean ultimaPagina = false;
    private View footerView;
    ImageView loaderAlert;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myNotificationView = inflater.inflate(R.layout.fragment_alert_my_notification, container, false);

        Utils.sendGoogleAnalyticsView("Notificacoes", getActivity());

        alertListMyNotification = (ListView) myNotificationView.findViewById(R.id.alertListMyNotification);
        alertTxt = (TextView) myNotificationView.findViewById(R.id.alertTxt);

        // The adapter is built over the static list, which the receiver changes before calling
        // notifyDataSetChanged.
        adapter = new NotificationAdapter(getActivity(), list);
        alertListMyNotification.setAdapter(adapter);

        loaderAlert = (ImageView) myNotificationView.findViewById(R.id.loaderAlert);

        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loading row shown at the bottom of the list while a request is pending; the receiver
        // removes it on every response.
        footerView = inflater1.inflate(R.layout.loader_footer, null, false);

        notificationsManager = new NotificationsManager(getContext());

        swipeRefreshLayout = (SwipeRefreshLayout) myNotificationView.findViewById(R.id.notificationSwipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores pulls while a page-1 load is still pending, so only one reset request is
                // in flight.
                if (!isRefreshing) {
                    notificationsManager.getMyNotifications(1);
                    isRefreshing = true;
                    pagina = 1;
                    ultimaPagina = false;
                }

            }
        });

        // When an earlier view already filled the static list, the loader and empty text are
        // hidden at once instead of waiting for a response.
        if (list != null && list.size()>0){
            loaderAlert.setVisibility(View.GONE);
            alertTxt.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();


        alertListMyNotification.setOnScrollListener(new AbsListView.OnScrollListener() {

            int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Reads positions from the list itself, so the end-of-list check runs only when
                // the scroll state changes, not on every scroll frame.
                int visibleItemCount = view.getChildCount();
                int totalItemCount = alertListMyNotification.getCount();
                int firstVisibleItem = view.getFirstVisiblePosition();


                if (totalItemCount > 0) {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Fires when the last child on screen is the last item. For example, first
                    // visible 10 plus 5 children equals a count of 15, so pagina goes from 1 to 2.
                    // The footer added here raises the count, but loadingMore blocks a repeat
                    // request until the response arrives.
                    if (lastInScreen == totalItemCount && !loadingMore && !ultimaPagina) {
                        loadingMore = true;
                        pagina += 1;
                        notificationsManager.getMyNotifications(pagina);
                        alertListMyNotification.addFooterView(footerView);

                    }

                }
                if (mScrollState == SCROLL_STATE_IDLE) {
                }

            }
        });

        return myNotificationView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {


        super.onHiddenChanged(hidden);

        if (!hidden) {

            // On becoming visible with nothing loaded, requests page 1 and marks it as a refresh;
            // a list that already has items is left unchanged.
            if (list.isEmpty()) {
                notificationsManager.getMyNotifications(1);
                alertTxt.setVisibility(View.GONE);
                isRefreshing = true;

                alertListMyNotification.addFooterView(footerView);

            }

        }
    }

    BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a failure changes data. The position extra (default -1) is bounds-checked
            // before that item's follow flag is inverted, so a missing or stale position only
            // hides the loader and shows the message.
            if ("BROADCAST_FAILFOLLOW".equals(intent.getAction())) {

                int position = intent.getIntExtra("position", -1);

                if (position >= 0 && position < list.size()) {

                    FollowingModel seguindoModel = list.get(position).getFollowingModel();

                    seguindoModel.setMetaSeguindoSeguidor(!seguindoModel.isMetaSeguindoSeguidor());

                }

                loaderAlert.setVisibility(View.GONE);

                adapter.notifyDataSetChanged();
                Toast.makeText(context, "Não foi possível seguir este usuário", Toast.LENGTH_SHORT).show();
            }else{
                loaderAlert.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Listener do manager
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every response ends all pending-load states (spinner, footer, page guard) before the
            // data is handled.
            swipeRefreshLayout.setRefreshing(false);
            alertListMyNotification.removeFooterView(footerView);
            loadingMore = false;

            // Clearing before appending makes a page-1 response replace the old items.
            if (isRefreshing) {
                list.clear();
                isRefreshing = false;
            }

            ArrayList<NotificationModel> array = intent.getParcelableArrayListExtra("notificationList");
            if (array != null) {
                for (Object notificacao : array) {
                    if (notificacao != null) {
                        // Exact class match, so null entries and objects of any other class,
                        // subclasses included, are skipped.
                        if (notificacao.getClass() == NotificationModel.class) {
                            list.add((NotificationModel) notificacao);
                        }
                    }
                }
            }

            // An empty page marks the end; a missing extra (null) leaves paging on.
            if(array != null && array.isEmpty()){
                ultimaPagina = true;
            }

            // The empty text depends on the whole list, not on this page alone.
            if (list != null  && list.size()>0) {
                alertTxt.setVisibility(View.GONE);
                loaderAlert.setVisibility(View.GONE);
            } else {
                loaderAlert.setVisibility(View.GONE);
                alertTxt.setVisibility(View.VISIBLE);
                alertTxt.setText(R.string.no_my_nofitication);
            }

            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Responses reach this fragment only between onStart and onStop; one filter covers both
        // follow outcomes.
        Utils.registerAppReceiver(getContext(), receiver, new IntentFilter("BROADCAST_MY_NOTIFICATIONS"));
        IntentFilter followFilter = new IntentFilter("BROADCAST_SUCCESSFOLLOW");
        followFilter.addAction("BROADCAST_FAILFOLLOW");
        Utils.registerAppReceiver(getContext(), followReceiver, followFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().unregisterReceiver(receiver);
        getContext().unregisterReceiver(followReceiver);
    }
}
