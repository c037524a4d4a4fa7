/*
 * Starts the app from the launcher intent against a local API server and checks which screen
 * follows the launcher's three-second wait. With no stored token, the splash screen with the guest
 * login and agreement links follows. With a stored token, the user is refreshed, the IM client
 * connects and the main screen follows. Each test gets its own server, started before it and
 * stopped after it.
 */
package com.telvivo.superengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.elvirio.studio.library.manager.AppUserManager;
import com.telvivo.superengine.activity.LauncherActivity;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.application.BiuApp;
import com.telvivo.superengine.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.rong.imlib.RongIMClient;
import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @Before
    public void startServer() {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the same MAIN/LAUNCHER intent that the home screen sends, so the launcher runs as it
     * does when the user opens the app.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void withoutStoredTokenTheGuestLoginFollowsAfterThreeSeconds() throws Exception {
        // Confirms that Robolectric created the app's own application class from the manifest, so
        // its startup code has run before the launcher starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BiuApp);
        // the wait runs on the wall clock (System.currentTimeMillis) and the main looper's clock
        Activity launcher = AppHost.launch(LauncherActivity.class, launcherIntent());
        // Nothing may start before the wait has passed.
        assertNull(AppHost.startNextActivity());

        // Advancing three seconds moves both clocks past the launcher's wait, after which the
        // splash screen is pending.
        AppHost.advanceClock(Duration.ofSeconds(3));
        Activity splash = AppHost.startNextActivity();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(launcher.isFinishing());

        TextView login = splash.findViewById(R.id.activity_splash_login_bt);
        assertEquals("Guest Login", login.getText().toString());
        TextView agreement = splash.findViewById(R.id.activity_splash_agreement_tv);
        Spanned text = (Spanned) agreement.getText();
        // Exactly two clickable spans are expected, ordered by position in the text: the first
        // covers the terms, the second the privacy policy.
        ClickableSpan[] terms = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, terms.length);
        assertEquals("Terms of Use", text.subSequence(text.getSpanStart(terms[0]), text.getSpanEnd(terms[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(terms[1]), text.getSpanEnd(terms[1])).toString());
    }

    @Test
    public void withStoredTokenTheUserIsRefreshedAndTheMainScreenFollows() throws Exception {
        // Register returns the user JSON, and logIn stores it, so a server token is on the device
        // before the launcher runs.
        AppHost.logIn(AppHost.register("device-1", 1));
        String token = AppUserManager.Instance().getServerToken();

        Activity launcher = AppHost.launch(LauncherActivity.class, launcherIntent());
        // Waiting for the IM connection before advancing the clock lets the refresh and connect
        // requests finish before the wait ends.
        AppHost.idleUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        AppHost.advanceClock(Duration.ofSeconds(3));

        // the refreshed user keeps its token, and the IM token that the server issued connects it
        assertEquals(token, AppUserManager.Instance().getServerToken());
        // The IM client's user id matching the app's user id shows the connection was made with
        // the refreshed user's IM token.
        assertEquals(AppUserManager.Instance().getUserId(), RongIMClient.getInstance().getCurrentUserId());
        assertEquals(MainActivity.class, AppHost.startNextActivity().getClass());
        // The launcher finishes once it hands over to the main screen.
        assertTrue(launcher.isFinishing());
    }
}
