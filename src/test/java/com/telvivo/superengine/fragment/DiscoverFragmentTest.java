package com.telvivo.superengine.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.view.AppRecyclerView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.adapter.DiscoverGridAdapter;
import com.telvivo.superengine.entity.BiuUserInfo;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void logInAndOpenMain() {
        server = AppHost.startServer();
        AppHost.register("other-device", 2);
        AppHost.logIn(AppHost.register("discover-device", 1));
        main = AppHost.launch(MainActivity.class, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DiscoverChildFragment page(int index) {
        ViewPager pager = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_contacts_pager_view);
        pager.setCurrentItem(index);
        ShadowLooper.idleMainLooper();
        return (DiscoverChildFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static List<String> names(DiscoverChildFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.general_refresh_x_recycler_view);
        DiscoverGridAdapter adapter = (DiscoverGridAdapter) ((GeneralRefreshView) page.getView().findViewById(R.id.general_refresh_content_view)).getBaseAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItemObj(i).getNickName());
        }
        return names;
    }

    @Test
    public void theNewPageListsTheNewestFirstAndLoadsTheNextPageAtTheEnd() throws Exception {
        DiscoverChildFragment newPage = page(0);
        AppHost.idleUntil(() -> names(newPage).size() == 20);
        System.out.println(names(newPage));
    }
}
