package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import io.rong.imlib.InProcessIMStore;
import standin.server.ApiServer;

/**
 * The host's part of running the app under Robolectric: the API server stand-in, the activities
 * that the app starts, the main looper and the screen's texts.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the API server stand-in and points the app's own setting, the domainName
     * preference, at it.
     */
    public static ApiServer startServer() {
        resetProcessState();
        startContentProviders();
        ApiServer server = ApiServer.start();
        Tools.updateDataSp("domainName", server.baseUrl());
        return server;
    }

    /**
     * Robolectric gives each test a new application, but static state outlives it: each test
     * starts with no EventBus subscribers, toast pause, IM messages or RTM login left by an earlier
     * one.
     */
    private static void resetProcessState() {
        try {
            Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
            defaultBus.setAccessible(true);
            defaultBus.set(null, null);
            // UIHelper shows at most one toast in 2 s of the wall clock
            Field lastToastTime = UIHelper.class.getDeclaredField("lastToastTime");
            lastToastTime.setAccessible(true);
            lastToastTime.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        InProcessIMStore.getInstance().reset();
        AgoraEngineManager.Instance().release();
    }

    /**
     * Android creates the content providers of the manifest when the app starts (Firebase starts
     * itself from one); Robolectric creates them only when asked.
     */
    @SuppressWarnings("unchecked")
    private static void startContentProviders() {
        try {
            Context app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
                ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
                if (client == null) {
                    Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
                } else {
                    client.close();
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers a user for the device id through the server's API and returns its detail (the
     * login's data).
     */
    public static String register(String deviceId, int gender) {
        OkHttpManager http = new OkHttpManager();
        http.postSync(Tools.getCompleteUrl("api/auth/register"),
                "{\"openId\":\"" + deviceId + "\",\"identityType\":6,\"gender\":" + gender + "}", true);
        return http.postSync(Tools.getCompleteUrl("api/auth/login"),
                "{\"identity\":\"" + deviceId + "\",\"identityType\":6}", true).getData();
    }

    /**
     * Stores the user as the app does after a login.
     */
    public static void logIn(String userDetail) {
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(userDetail));
    }

    public static boolean hasNextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Creates the activity that the app asked for last, as the system would; null when it asked
     * for none.
     */
    public static Activity startNextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(activityClass, intent);
    }

    /**
     * Runs the services that the app started, as the system would, until each has stopped itself
     * (an IntentService does when its work is done); returns their intents.
     */
    public static List<Intent> runStartedServices() throws Exception {
        List<Intent> intents = new ArrayList<>();
        List<Service> services = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            intents.add(intent);
            services.add(Robolectric.buildService(serviceClass, intent).create().startCommand(0, intents.size()).get());
        }
        idleUntil(() -> services.stream().allMatch(service -> shadowOf(service).isStoppedBySelf()));
        return intents;
    }

    /**
     * Opens the main screen and runs the services that it starts once the gift list is in (each
     * gift's animation is cached).
     */
    public static List<Intent> openMainAndRunItsServices() throws Exception {
        Robolectric.buildActivity(com.telvivo.superengine.activity.MainActivity.class).setup();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return runStartedServices();
    }

    /**
     * Runs the main looper until the condition holds: requests are answered on OkHttp's threads
     * and handed to the main thread.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there within 10 s");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    public static void advanceClock(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The texts that the views under root show, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The address of a one-time download of the named file on this machine that sends the first 10
     * of 1000 bytes in a chunk, then drops the connection, as a network that fails partway does.
     */
    public static String downloadCutShort(String name) throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket server = socket; Socket client = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                while (!request.readLine().isEmpty()) {
                }
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/files/" + name;
    }
}
