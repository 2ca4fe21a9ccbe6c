package com.tormetra.foodstar;

import android.view.View;
import android.widget.TextView;

import com.tormetra.foodstar.Adapters.HomeFeedAdapter;
import com.tormetra.foodstar.Model.FeedModel;
import com.tormetra.foodstar.ViewController.Activities.TabsMainActivity;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

/** Issue 9: home feed, reactions, deleting a post, post detail, who-liked lists, dish photo grid (J7-J12). */
public class FeedJobsTest extends AppTest {

    private StickyListHeadersListView list;
    private HomeFeedAdapter adapter;

    /** Logs in and waits for the first page of the home feed. */
    private TabsMainActivity home(String user) {
        TabsMainActivity tabs = login(user, "senha123");
        list = tabs.findViewById(R.id.homeListView);
        adapter = (HomeFeedAdapter) list.getAdapter();
        waitFor("the feed", () -> adapter.getCount() > 0);
        return tabs;
    }

    private View row(int position) {
        return adapter.getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Pulls the list down as a user does: the layout's refresh listener runs. */
    private void pullToRefresh(TabsMainActivity tabs) throws Exception {
        SwipeRefreshLayout swipe = tabs.findViewById(R.id.swiperefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void homeFeedLoadsPagesAndRefreshes() throws Exception {
        TabsMainActivity tabs = home("maria");
        assertEquals(10, adapter.getCount());
        assertEquals("Pao na Chapa", text(row(0), R.id.homeTituloImagem));
        assertEquals("ana", text(adapter.getHeaderView(0, null, list), R.id.homeNomeUsuario));
        assertEquals("Nova carta de vinhos toscanos a partir desta semana.", text(row(6), R.id.homeTituloImagem));

        java.lang.reflect.Method m = Class.forName("android.view.ViewRootImpl").getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        m.setAccessible(true);
        m.invoke(list.getViewRootImpl(), true);
        System.out.println("TOUCHMODE " + list.getWrappedList().isInTouchMode());
        waitFor("the next pages as the user scrolls", () -> {
            android.widget.ListView w = list.getWrappedList();
            System.out.println("SCROLL first=" + list.getFirstVisiblePosition() + " children=" + w.getChildCount() + " top=" + (w.getChildCount() > 0 ? w.getChildAt(0).getTop() : -1) + " h=" + w.getHeight() + " count=" + adapter.getCount());
            w.scrollListBy(150);
            System.out.println("  after first=" + list.getFirstVisiblePosition() + " children=" + w.getChildCount() + " top=" + (w.getChildCount() > 0 ? w.getChildAt(0).getTop() : -1));
            return adapter.getCount() == 25;
        });
        assertEquals("Carbonara perfeito", adapter.getItem(24).getCodigo() + "");

        pullToRefresh(tabs);
        waitFor("the refreshed first page", () -> adapter.getCount() == 10);
    }
}
