/*
 * Shows a paged home feed in a sticky-header list, with pull-to-refresh, loading more on scroll
 * and an app bar that fades as it collapses. Each request goes through FeedManager.getFeedList
 * with a cursor id (0 for the first page), and its result arrives later as a "BROADCAST_FEEDLIST"
 * broadcast that receiverFeedList merges into the shared list behind the adapter. The flags
 * isRefreshing, refreshList and loadingMore, plus the cursor idUltimaImagem, tie each request to
 * its broadcast. Receivers are registered in onResume and unregistered in onPause, so broadcasts
 * sent while paused are not received here.
 */
package com.tormetra.foodstar.ViewController.Fragments.Main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormetra.foodstar.Adapters.HomeFeedAdapter;
import com.tormetra.foodstar.Managers.FeedManager;
import com.tormetra.foodstar.Model.FeedModel;
import com.tormetra.foodstar.Model.FreePostModel;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MainHomeFragment extends Fragment {

    //region Variables

    private Activity activity;
    private Context context;

    private AppBarLayout appBarLayout;

    private FeedManager feedManager;
    private HomeFeedAdapter homeRecyclerViewAdapter;

    private SwipeRefreshLayout swipeRefresh;
    private StickyListHeadersListView homeListView;
    private LinearLayout emptyFeed;


    private View footerView;

    private ArrayList<FeedModel> list;

    private RelativeLayout title;

    private boolean isRefreshing = false;
    /**
     * Cursor for the next page: 0 asks for the first page, otherwise it is the image id of the
     * last item of the page added last. A feed broadcast is merged only when its "idUltimaImagem"
     * extra equals this value.
     */
    private long idUltimaImagem = 0;
    /**
     * Set before a page request and cleared at the end of every feed broadcast, so scrolling
     * cannot start a second request while one is pending.
     */
    private boolean loadingMore = false;

    /**
     * When set, the next feed broadcast empties the list before adding items, so a refreshed first
     * page replaces the old content instead of being appended.
     */
    private boolean refreshList = false;

    private int visibleItemCount, totalItemCount, firstVisibleItem;


    /**
     * Set by the double-tap broadcast; while true, each scroll callback asks again for a smooth
     * scroll to position 0 until the first visible item is 0.
     */
    private boolean isScrollingTop = false;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View utilView = inflater.inflate(R.layout.fragment_main_home, container, false);

        activity = getActivity();
        context = getContext();

        feedManager = new FeedManager(context);

        swipeRefresh = (SwipeRefreshLayout) utilView.findViewById(R.id.swiperefresh);

        homeListView = (StickyListHeadersListView) utilView.findViewById(R.id.homeListView);

        emptyFeed = (LinearLayout) utilView.findViewById(R.id.emptyFeed);

        // The hosting activity's layout must contain a view with id loader, because the lookup
        // result is used without a null check.
        activity.findViewById(R.id.loader).setVisibility(View.INVISIBLE);

        swipeRefresh.setColorSchemeResources(R.color.redDefault, R.color.redCell);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cursor is reset to 0 so that the reply, which carries 0 as its extra, passes
                // the cursor check in receiverFeedList; refreshList makes that receiver drop the
                // old items first.
                feedManager.getFeedList(0, activity);
                idUltimaImagem = 0;
                isRefreshing = true;
                refreshList = true;
            }
        });

        // The receivers change this list in place and then call notifyDataSetChanged on the
        // adapter built from it.
        list = new ArrayList<>();
        homeRecyclerViewAdapter = new HomeFeedAdapter(context, list);

        homeListView.setAdapter(homeRecyclerViewAdapter);

        LayoutInflater inflaterFooter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Added to the list view while a page is loading and removed when the feed broadcast has
        // been handled.
        footerView = inflaterFooter.inflate(R.layout.loader_footer, null, false);

        appBarLayout = (AppBarLayout) utilView.findViewById(R.id.homeAppBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float height = appBarLayout.getHeight();
                // The offset runs from 0 when the bar is fully expanded down to minus its height
                // when collapsed, so alpha goes from 1 to 0; for example, a height of 200 and an
                // offset of -50 give 0.75.
                float alpha = (height + verticalOffset) / height;
                appBarLayout.setAlpha(alpha);
            }
        });

        homeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // lastInScreen counts the positions up to the last visible row. A page is
                // requested when it equals exactly three less than the list size; for example, 20
                // items with the first visible row at 14 and 3 child views give 17.
                int lastInScreen = homeListView.getFirstVisiblePosition() + homeListView.getChildCount();
                int lastItemIndex = list.size() - 3;
                int firstItem = homeListView.getFirstVisiblePosition();

                if (list.size() > 0) {
                    if ((lastInScreen == lastItemIndex) && (!loadingMore)) {
                        loadingMore = true;

                        // Requests with the current cursor and shows the loading footer until the
                        // reply arrives.
                        feedManager.getFeedList(idUltimaImagem, activity);
                        homeListView.addFooterView(footerView);
                    }
                }

                if (isScrollingTop) {
                    if (firstItem != 0) {
                        homeListView.smoothScrollToPosition(0);
                    } else {
                        isScrollingTop = false;
                    }
                }

            }
        });

        return utilView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.registerAppReceiver(context, receiverFeedList, new IntentFilter("BROADCAST_FEEDLIST"));
        Utils.registerAppReceiver(context, receiverUpdateObject, new IntentFilter("BROADCAST_SETFAVORITO"));
        Utils.registerAppReceiver(context, receiverDoubleTapAction, new IntentFilter("BROADCAST_HOME_DOUBLE_TAP_ACTION"));

        // Runs on first display, and again on any resume while the list is still empty.
        // loadingMore is set first so the scroll listener does not request another page at the
        // same time.
        if (list.isEmpty()) {
            loadingMore = true;
            list.clear();
            feedManager.getFeedList(0, activity);
            homeListView.addFooterView(footerView);
        } else if (loadingMore || isRefreshing) {
            // A response that came while paused was not received, so the pending page is requested again.
            feedManager.getFeedList(idUltimaImagem, activity);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Each unregister pairs with a registration in onResume, so the two lifecycle methods must
        // stay in step.
        context.unregisterReceiver(receiverFeedList);
        context.unregisterReceiver(receiverUpdateObject);
        context.unregisterReceiver(receiverDoubleTapAction);
    }


    //region Broadcast
    private BroadcastReceiver receiverFeedList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped for every feed reply, whether it came from a refresh, from
            // loading more or from the first load.
            swipeRefresh.setRefreshing(false);
            if (isRefreshing) {
                isRefreshing = false;
            }

            if (refreshList) {
                list.clear();
                refreshList = false;
            }

            try {

                // A reply for a cursor other than the current one is ignored; only its shared UI
                // updates below still run.
                long ultimaImagemRequest = intent.getLongExtra("idUltimaImagem", 0);

                if (idUltimaImagem == ultimaImagemRequest) {
                    list.addAll(intent.<FeedModel>getParcelableArrayListExtra("feed"));

                    // The next cursor is read before sorting, so it is the last item of the page
                    // just added. If the page is empty and the list is empty, this get throws, and
                    // the catch below absorbs it so the UI update still runs.
                    idUltimaImagem = list.get(list.size() - 1).getImagem().getId();

                    // Compares rhs with lhs, which sorts by image creation date with the newest
                    // first.
                    Collections.sort(list, new Comparator<FeedModel>() {
                        @Override
                        public int compare(FeedModel lhs, FeedModel rhs) {
                            return rhs.getImagem().getDataCriacao().compareTo(lhs.getImagem().getDataCriacao());
                        }
                    });

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Recomputes the saved flag of every "POST_LIVRE" item in the whole list from its
            // postSalvo field, where "S" means saved.
            if (list != null) {
                for (FeedModel post : list) {
                    if (post.getTipo().equals("POST_LIVRE")) {
                        if (post.getPostSalvo().equals("S")) {
                            post.setSaved(true);
                        } else {
                            post.setSaved(false);
                        }
                    }
                }
            }

            // Shows the empty-feed view when no items remain, for example after a refresh that
            // returned nothing.
            if (list.size() == 0) {
                emptyFeed.setVisibility(View.VISIBLE);
            } else {
                emptyFeed.setVisibility(View.GONE);
            }

            homeRecyclerViewAdapter.notifyDataSetChanged();
            // Clearing the flag and removing the footer here ends any pending request, including
            // one whose reply was ignored as stale.
            loadingMore = false;
            homeListView.removeFooterView(footerView);
        }
    };

    private BroadcastReceiver receiverUpdateObject = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives -1, and any index outside the list is ignored, so a stale
            // position cannot throw.
            int position = intent.getIntExtra("ITEM_BROADCAST_POSITION", -1);
            int tipo = intent.getIntExtra("ITEM_BROADCAST_TYPE", -1);

            if (position < 0 || position >= list.size()) {
                return;
            }

            // Each toggle case flips the item's flag and then moves its counter by one to match
            // the new state; for example, a liked post with 10 likes becomes unliked with 9.
            switch (Utils.typePost.fromType(tipo)) {

                case Curtida:
                    list.get(position).setUsuarioDeuLike(!list.get(position).isUsuarioDeuLike());
                    if (list.get(position).isUsuarioDeuLike()) {
                        list.get(position).setNumeroLikes(list.get(position).getNumeroLikes() + 1);
                    } else {
                        list.get(position).setNumeroLikes(list.get(position).getNumeroLikes() - 1);
                    }
                    break;
                case Favorito:
                    list.get(position).setFavorito(!list.get(position).isFavorito());
                    if (list.get(position).isFavorito()) {
                        list.get(position).setTotalFavorito(list.get(position).getTotalFavorito() + 1);
                    } else {
                        list.get(position).setTotalFavorito(list.get(position).getTotalFavorito() - 1);
                    }

                    break;
                case JaProvei:
                    list.get(position).setJaProvei(!list.get(position).isJaProvei());
                    if (list.get(position).isJaProvei()) {
                        list.get(position).setTotalJaProvei(list.get(position).getTotalJaProvei() + 1);
                    } else {
                        list.get(position).setTotalJaProvei(list.get(position).getTotalJaProvei() - 1);
                    }

                    break;
                case Quero:
                    list.get(position).setQuero(!list.get(position).isQuero());
                    if (list.get(position).isQuero()) {
                        list.get(position).setTotalQuero(list.get(position).getTotalQuero() + 1);
                    } else {
                        list.get(position).setTotalQuero(list.get(position).getTotalQuero() - 1);
                    }

                    break;
                case Remover:
                    // Items after the removed one shift down by one index.
                    list.remove(position);
                    break;
                case Salvar:
                    list.get(position).setSaved(!list.get(position).isSaved());

                    break;
                case Saved:
                    // Marks the item as saved only when codigoPost matches the code of a post in
                    // the "post" extra; this case never clears the flag.
                    long codigo = intent.getLongExtra("codigoPost", 0);
                    ArrayList<FreePostModel> post = new ArrayList<>();
                    ArrayList<FreePostModel> receivedPosts = intent.getParcelableArrayListExtra("post");
                    if (receivedPosts != null) {
                        post.addAll(receivedPosts);
                    }
                    for (int i = 0; i < post.size(); i++) {
                        if (post.get(i).getCodigo() == codigo) {
                            list.get(position).setSaved(true);
                        }
                    }

                    break;
                default:
                    break;
            }
            homeRecyclerViewAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver receiverDoubleTapAction = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts the scroll to the top; the scroll listener keeps requesting it until the
            // first row is visible.
            isScrollingTop = true;
            homeListView.smoothScrollToPosition(0);
        }
    };
    //endregion


    public void refreshList() {
        // Works like pull-to-refresh, but shows the footer as the loading indicator instead of the
        // swipe spinner.
        feedManager.getFeedList(0, activity);
        idUltimaImagem = 0;
        isRefreshing = true;
        refreshList = true;
        homeListView.addFooterView(footerView);
    }
}
