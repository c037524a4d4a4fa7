/*
 * Drives the app's FirebaseMessagingService under Robolectric with hand-built RemoteMessage
 * bundles, and checks what each push leads to: a started activity, a posted notification, or
 * nothing. setUp starts the API server through AppHost before the service is built. AppHost also
 * clears process-wide static state and creates the manifest's content providers. stopServer stops
 * the server after each test. Background is simulated by emptying the shadow ActivityManager's
 * process list. The last test follows a launcher intent that carries push extras through
 * LauncherActivity into MainActivity.
 */
package com.telvivo.superengine.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvirio.studio.library.manager.AppUserManager;
import com.google.firebase.messaging.RemoteMessage;
import com.telvivo.superengine.activity.LauncherActivity;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

import io.rong.imlib.RongIMClient;
import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Deep link that must come back unchanged as the data string of the started activity and of
     * the notification's content intent.
     */
    private static final String WEB_URL = "biu://com.telvivo.superengine/NetWeb/params?webInfoJson=%7B%7D";

    private ApiServer server;
    private Application app;
    private FirebaseMessagingService service;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // Built after AppHost.startServer, which creates the manifest's content providers; by
        // AppHost's own note, Firebase starts itself from one of them.
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * push_key and push_url are the app's routing data; the gcm.n.* entries carry the notification
     * part, whose title is read back in the first test.
     */
    private static RemoteMessage push(String key, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("push_key", key);
        bundle.putString("push_url", url);
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Lena is online");
        bundle.putString("gcm.n.body", "Say hello");
        return new RemoteMessage(bundle);
    }

    /**
     * The process list reported by the shadow ActivityManager is emptied; the tests that call this
     * take that to mean the app is in the background.
     */
    private void toBackground() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.emptyList());
    }

    /**
     * Exactly one posted notification is required, so a stray notification from an earlier push in
     * the same test fails here.
     */
    private Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aWebPushOpensItsPageInTheForegroundAndPostsANotificationInTheBackground() throws Exception {
        service.onMessageReceived(push("web", WEB_URL));
        // getNextStartedActivity consumes the intent, so the null check after the second push sees
        // only what that push started; the foreground push must also have posted nothing, or
        // onlyNotification fails.
        assertEquals(WEB_URL, shadowOf(app).getNextStartedActivity().getDataString());

        toBackground();
        service.onMessageReceived(push("web", WEB_URL));
        assertNull(shadowOf(app).getNextStartedActivity());
        Notification notification = onlyNotification();
        assertEquals("Lena is online", shadowOf(notification).getContentTitle().toString());
        assertEquals(WEB_URL, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void aRecommendationAlwaysPostsANotificationAndAnUnknownKeyDoesNothing() {
        // An unknown key starts nothing; it posts nothing either, which the exact count in
        // onlyNotification after the second push proves.
        service.onMessageReceived(push("unknownKey", WEB_URL));
        assertNull(shadowOf(app).getNextStartedActivity());

        // No toBackground call in this test, so this key posts its notification while the app
        // counts as in the foreground.
        service.onMessageReceived(push("myLikeUser", WEB_URL));
        assertNull(shadowOf(app).getNextStartedActivity());
        onlyNotification();
    }

    @Test
    public void anImMessageGoesToTheKitAndItsNotificationClickOpensTheLauncherWhileNoMainScreenRuns() throws Exception {
        Bundle bundle = new Bundle();
        // No push_key here: only a message entry with JSON content and a target id, which the IM
        // kit handles.
        bundle.putString("message", "{\"content\":\"hi\",\"targetId\":\"100001\"}");
        service.onMessageReceived(new RemoteMessage(bundle));
        // Lets the work that the IM kit posted to the main thread run before the notification is
        // looked for.
        ShadowLooper.idleMainLooper();

        Notification notification = onlyNotification();
        // Fires the notification's PendingIntent as a tap would; no MainActivity exists in this
        // test, so LauncherActivity is expected.
        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(LauncherActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsUploaded() throws Exception {
        AppHost.logIn(AppHost.register("push-device", 1));
        // The main screen is set up before the new token arrives, and the test then waits up to 10
        // s for the stored push token to equal the new one.
        Robolectric.buildActivity(MainActivity.class).setup();

        service.onNewToken("fcm-new");
        AppHost.idleUntil(() -> "fcm-new".equals(AppUserManager.Instance().getPushToken()));
    }

    @Test
    public void aTappedNotificationStartsTheAppWhoseMainScreenOpensThePushedPage() throws Exception {
        AppHost.logIn(AppHost.register("push-device", 1));
        // Launcher intent carrying push_key and push_url extras, as a tapped notification would.
        Intent tapped = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("push_key", "web").putExtra("push_url", WEB_URL);
        AppHost.launch(LauncherActivity.class, tapped);
        // Waits for the IM client to connect before advancing the clock.
        AppHost.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // Runs main-looper work delayed by up to 3 s; after it, the launcher is expected to have
        // started MainActivity.
        AppHost.advanceClock(Duration.ofSeconds(3));

        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        // The launcher's intent is reused as is, so the push extras it forwards reach
        // MainActivity, which opens the page during setup.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        assertEquals(WEB_URL, shadowOf(app).getNextStartedActivity().getDataString());
        // recreated, as on a configuration change, it does not open the page again
        main.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
