/*
 * Checks the discover tab of MainActivity against the test API server: the pages of its ViewPager,
 * the grid cells, and the header's coin, VIP and task entries with the routes they open. register
 * adds a second device before the tested one, so the server holds another guest besides the user
 * who logs in. openMain logs that user in and launches MainActivity, and page() selects a pager
 * page and returns its fragment. Lists are read through the DiscoverGridAdapter behind each page's
 * GeneralRefreshView. stopServer stops route recording before stopping the server, so one test's
 * recording does not leak into the next.
 */
package com.telvivo.superengine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.view.AppRecyclerView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.adapter.DiscoverGridAdapter;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.DiscoverHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.ApiServer;
import standin.server.DiscoverState;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private ApiServer server;
    /**
     * The logged-in user's login data; tests edit it before openMain, because logIn reads it
     * through me.toString().
     */
    private JsonObject me;
    private MainActivity main;

    @Before
    public void register() {
        server = AppHost.startServer();
        // Registered first, this user appears as the newest entry in the logged-in user's new
        // page.
        AppHost.register("other-device", 1);
        me = JsonParser.parseString(AppHost.register("discover-device", 1)).getAsJsonObject();
    }

    @After
    public void stopServer() {
        DiscoverHost.stopRecordingRoutes();
        server.stop();
    }

    private View openMain() {
        AppHost.logIn(me.toString());
        main = AppHost.launch(MainActivity.class, null);
        // Fragment 0 of the support fragment manager is taken as the discover screen; the header
        // tests search its view.
        return main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private DiscoverChildFragment page(int index) {
        ViewPager pager = main.findViewById(R.id.fragment_contacts_pager_view);
        // The pager settles on the page and the looper is idled before the adapter is asked for
        // the item at index, so its view exists for adapter().
        pager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        return (DiscoverChildFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static DiscoverGridAdapter adapter(Fragment page) {
        // Reads the adapter through the page's GeneralRefreshView, so it needs the page's view to
        // have been created.
        return (DiscoverGridAdapter) ((GeneralRefreshView) page.getView().findViewById(R.id.general_refresh_content_view)).getBaseAdapter();
    }

    private static List<String> names(Fragment page) {
        List<String> names = new ArrayList<>();
        // Reads the adapter anew on each pass, so the names reflect whatever it holds at that
        // moment, in adapter order.
        for (int i = 0; i < adapter(page).getItemCount(); i++) {
            names.add(adapter(page).getItemObj(i).getNickName());
        }
        return names;
    }

    @Test
    public void theNewPageListsTheNewestFirstLoadsTheNextPageAtTheEndAndReloadsPageOneOnRefresh() throws Exception {
        openMain();
        DiscoverChildFragment newPage = page(0);
        // Page one holds 20 users.
        AppHost.idleUntil(() -> names(newPage).size() == 20);
        // the other guest registered today; then the seeded users, the newest account first
        assertEquals(Arrays.asList("Guest0001", "Zeynep", "Ana"), names(newPage).subList(0, 3));

        AppRecyclerView list = newPage.getView().findViewById(R.id.general_refresh_x_recycler_view);
        // Scrolling to the last item triggers loading of the next page; the clock advance lets
        // delayed work run.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.advanceClock(Duration.ofSeconds(2));
        // 28 other users: page 2 holds the last 8, and there is no page 3 to load
        AppHost.idleUntil(() -> names(newPage).size() == 28);
        // The 28th name, index 27, is the last user of page 2.
        assertEquals("Anna", names(newPage).get(27));
        // Pages count from 1, so after one load more the list is on page 2.
        assertEquals(2, list.getCurrentPage());

        // Refresh replaces the 28 items with page one's 20 and resets the page count to 1.
        list.refresh();
        AppHost.idleUntil(() -> names(newPage).size() == 20);
        assertEquals(1, list.getCurrentPage());
    }

    @Test
    public void popularListsTheMostLikedFirstAndAnEmptyContactsPageShowsTheEmptyState() throws Exception {
        openMain();
        DiscoverChildFragment popular = page(1);
        AppHost.idleUntil(() -> !names(popular).isEmpty());
        // The first four names in the order the server ranks by likes.
        assertEquals(Arrays.asList("Maria", "Sofia", "Nadia", "Anna"), names(popular).subList(0, 4));

        DiscoverChildFragment contacts = page(2);
        View empty = contacts.getView().findViewById(R.id.general_refresh_empty_content_view);
        // Waits for the empty view to show before checking that the adapter holds nothing.
        AppHost.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, names(contacts).size());
        // AppHost.texts skips views that are not visible, so this text counts only while it is
        // shown.
        assertTrue(AppHost.texts(contacts.getView()).contains("Nobody here yet"));
    }

    @Test
    public void aCellsStatusTextAgreesWithItsIconAndAWomanGetsTheWomansPlaceholder() throws Exception {
        openMain();
        DiscoverChildFragment newPage = page(0);
        AppHost.idleUntil(() -> names(newPage).size() == 20);
        RecyclerView list = newPage.getView().findViewById(R.id.general_refresh_x_recycler_view);
        // Each row pairs a nickname with its expected status text; icons holds the status icon for
        // the same index i.
        String[][] cells = {{"Hana", "In call"}, {"Mai", "Offline"}, {"Ana", "Available"}};
        int[] icons = {R.mipmap.anchor_list_state_incall, R.mipmap.anchor_list_state_recently, R.mipmap.anchor_list_state_available};
        for (int i = 0; i < cells.length; i++) {
            @SuppressWarnings("unchecked")
            RecyclerView.Adapter<RecyclerView.ViewHolder> cellAdapter = (RecyclerView.Adapter) adapter(newPage);
            RecyclerView.ViewHolder holder = cellAdapter.createViewHolder(list, 0);
            // Binds a fresh holder at the position where that nickname sits in the current list; a
            // missing name gives position -1.
            cellAdapter.bindViewHolder(holder, names(newPage).indexOf(cells[i][0]));
            TextView status = holder.itemView.findViewById(R.id.discover_grid_child_item_animation_iv);
            assertEquals(cells[i][1], status.getText().toString());
            // Index 0 of the relative compound drawables is the start drawable, which must match
            // the row's icon.
            assertEquals(icons[i], shadowOf(status.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
            ImageView avatar = holder.itemView.findViewById(R.id.discover_grid_child_item_avatar_iv);
            // Each of the three users is expected to show the woman's placeholder avatar.
            assertEquals(R.mipmap.defalut_big_woman, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void theHeaderOffersCoinsVipAndFreeCoinsToAUserWhoIsNotVip() throws Exception {
        // Set before openMain, so the header's first load sees it; with this non-zero answer, 50,
        // the free-coins entry appears, unlike the 0 in the VIP test.
        DiscoverState.subscribeSvipMax(server, me.getAsJsonObject("userInfo").get("userId").getAsString(), 50);
        View discover = openMain();
        View freeCoins = discover.findViewById(R.id.fragment_discover_get_coins_tv);
        AppHost.idleUntil(() -> freeCoins.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, discover.findViewById(R.id.fragment_discover_vip_ib).getVisibility());
        assertEquals(View.GONE, discover.findViewById(R.id.fragment_contacts_task_ib).getVisibility());

        // The returned list fills as routes are opened, so it holds the two clicks below in click
        // order.
        List<String> routes = DiscoverHost.recordRoutes();
        discover.findViewById(R.id.fragment_discover_coins_tv).performClick();
        discover.findViewById(R.id.fragment_discover_vip_ib).performClick();
        assertEquals(Arrays.asList("/pay/CoinsPlayActivity", "/pay/GooglePayActivity"), routes);
    }

    @Test
    public void aVipUserSeesNoVipEntryAndTheTaskEntryWhenAdsAreOn() throws Exception {
        // Edited before openMain because logIn serialises me.
        me.getAsJsonObject("userInfo").addProperty("vipFlag", true);
        me.getAsJsonObject("attachInfo").addProperty("adsDialogEnable", true);
        View discover = openMain();
        View freeCoins = discover.findViewById(R.id.fragment_discover_get_coins_tv);
        // the SVIP-max check answers 0 coins: no free-coins entry
        AppHost.idleUntil(() -> "0".equals(freeCoins.getTag()));
        assertEquals(View.GONE, freeCoins.getVisibility());
        assertEquals(View.GONE, discover.findViewById(R.id.fragment_discover_vip_ib).getVisibility());

        List<String> routes = DiscoverHost.recordRoutes();
        discover.findViewById(R.id.fragment_contacts_task_ib).performClick();
        assertEquals(Arrays.asList("/main/TaskBonusActivity"), routes);
    }
}
