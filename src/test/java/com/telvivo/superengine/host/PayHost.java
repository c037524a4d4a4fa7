package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.AppRecyclerView;
import com.elvirio.studio.library.view.GeneralRefreshView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;

import standin.server.ApiServer;

/**
 * Host helpers for the pay screens' tests: list rows, deep links, direct API calls and ARouter
 * targets that another issue provides.
 */
public final class PayHost {

    private PayHost() {
    }

    /**
     * AppHost.startServer, and the process name that Android gives an app without
     * android:process (its package name), which Robolectric leaves unset: the app builds its
     * biu:// deep links from it.
     */
    public static ApiServer startServer() {
        ApiServer server = AppHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        allowTheNextToast();
        return server;
    }

    /**
     * Stops the server. The pay screens toast as they open (no Play here), and the app shows no
     * toast within 2 s (wall clock) of the last one: the next test's toasts are let through.
     */
    public static void stopServer(ApiServer server) {
        server.stop();
        allowTheNextToast();
    }

    private static void allowTheNextToast() {
        try {
            Field last = UIHelper.class.getDeclaredField("lastToastTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the row of the list's adapter item at index (the refresh row and header views not counted). */
    public static void clickRow(GeneralRefreshView refreshView, int index) {
        AppRecyclerView list = refreshView.getAppRecyclerView();
        int position = 1 + list.getHeadersCount() + index;
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
    }

    /** Clicks the view with the id (View.NO_ID: the row itself) in the row at index of a list. */
    public static void clickInRow(RecyclerView list, int index, int viewId) {
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(index).itemView;
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
    }

    /**
     * Creates the activity that the app's last started intent resolves to, as the system does for
     * a deep link (an implicit intent matched against the manifest's intent filters).
     */
    public static Activity followDeepLink() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return AppHost.launch(activityClass, intent);
    }

    /** Posts the JSON body to the server as the logged-in user, as the app's requests do. */
    public static Result post(String path, String json) {
        return new OkHttpManager().postSync(Tools.getCompleteUrl(path), json, true);
    }

    /**
     * Points an ARouter path at a fragment class, for a route whose target another issue
     * provides; returns what the path pointed at before, for {@link #restoreRoute}.
     */
    public static Object routeFragment(String path, Class<?> target) throws ReflectiveOperationException {
        String group = path.substring(1, path.indexOf('/', 1));
        return routes().put(path, RouteMeta.build(RouteType.FRAGMENT, target, path, group, null, -1, Integer.MIN_VALUE));
    }

    public static void restoreRoute(String path, Object previous) throws ReflectiveOperationException {
        if (previous == null) {
            routes().remove(path);
        } else {
            routes().put(path, (RouteMeta) previous);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, RouteMeta> routes() throws ReflectiveOperationException {
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        return (Map<String, RouteMeta>) routes.get(null);
    }
}
