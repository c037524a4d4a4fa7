/*
 * Tests the coin log screen, which lists every change of the user's balance, newest first, twenty
 * entries per page. The setup starts the pay server and logs in a new user. The test then confirms
 * 21 purchases through the pay API, which with the welcome coins makes 22 log entries. It checks
 * the first page, scrolls to the load-more footer to fetch the second page, and reads the oldest
 * entry there. Finally it queries the log endpoint directly for its response code.
 */
package com.elvirio.studio.main.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.view.AppRecyclerView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.MyCoinsAdapter;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.ApiServer;
import standin.server.PlayConfirmations;

@RunWith(RobolectricTestRunner.class)
public class MyCoinsActivityTest {

    private ApiServer server;

    @Before
    public void logIn() {
        server = PayHost.startServer();
        AppHost.logIn(AppHost.register("coins-log-device", 1));
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    /** The text of a view in the row of the item at index, below the list's refresh row. */
    private static String text(RecyclerView list, int index, int id) {
        // Position 0 of the adapter is the refresh row, so item index i sits at adapter position 1
        // + i; index 21 is position 22.
        return ((TextView) list.findViewHolderForAdapterPosition(1 + index).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theLogListsEveryChangeOfBalanceNewestFirstAPageAtATime() throws Exception {
        // 21 confirmed purchases (the server asked to confirm them): with the welcome coins, 22 changes
        PlayConfirmations.answerWith(server, (productId, token) -> true);
        // Each purchase uses its own token, log-0 to log-20, so the server records each one as a
        // separate purchase.
        for (int i = 0; i < 21; i++) {
            PayHost.post("api/pay/coins/android", "{\"productId\":\"biu_coins_100\",\"purchaseToken\":\"log-" + i + "\"}");
        }

        MyCoinsActivity log = AppHost.launch(MyCoinsActivity.class, new Intent());
        GeneralRefreshView refreshView = log.findViewById(R.id.general_refresh_content_view);
        MyCoinsAdapter adapter = (MyCoinsAdapter) refreshView.getBaseAdapter();
        // Only the first page of 20 is loaded at first, although 22 entries exist.
        AppHost.idleUntil(() -> adapter.getItemCount() == 20);
        AppRecyclerView list = refreshView.getAppRecyclerView();
        // The newest entry is the last purchase, shown as a recharge of the product id with +100.
        assertEquals("Recharge biu_coins_100", text(list, 0, R.id.my_coins_item_content_tv));
        assertEquals("+100", text(list, 0, R.id.my_coins_item_number_tv));

        // scrolled to the end (the load-more footer), the list asks for page 2
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        // Scrolling alone does not request the next page; the idle scroll-state callback is what
        // makes the list load more.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Page 2 holds the remaining 2 entries, so the count goes from 20 to 22.
        AppHost.idleUntil(() -> adapter.getItemCount() == 22);
        // The row for index 21 must be laid out before it can be read; after idling the looper,
        // its view holder exists.
        list.scrollToPosition(22);
        ShadowLooper.idleMainLooper();
        // The oldest entry, the 20 welcome coins, comes last because the list is newest first.
        assertEquals("Welcome coins", text(list, 21, R.id.my_coins_item_content_tv));
        assertEquals("+20", text(list, 21, R.id.my_coins_item_number_tv));

        // The test expects response code 10400 for a direct log query with pageNo 0 and pageSize
        // 20.
        assertEquals(10400, PayHost.post("api/person/center/find/coin_log", "{\"pageNo\":0,\"pageSize\":20}").getCode());
    }
}
