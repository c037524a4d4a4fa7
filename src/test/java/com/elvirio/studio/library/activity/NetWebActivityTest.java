package com.elvirio.studio.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.main.activity.SettingActivity;
import com.telvivo.superengine.R;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PageHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ApiServer;

/**
 * Follows two ways into NetWebActivity: the policy and terms rows of the settings screen for a
 * logged-in user, and the first link of the splash agreement text with no one logged in. Each
 * click yields a biu deep link that PageHost starts. The header title and the WebView's last
 * loaded URL show which page opened and which query parameters were added.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWebActivityTest {

    /**
     * Started fresh before each test and stopped after it.
     */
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
     * Header text of the opened web screen, which names the page.
     */
    private static String title(Activity web) {
        return ((TextView) web.findViewById(R.id.header_layout_content_tv)).getText().toString();
    }

    /**
     * The URL the WebView was last asked to load, read through the Robolectric shadow.
     */
    private static String loadedUrl(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.activity_web_view)).getLastLoadedUrl();
    }

    @Test
    public void theSettingsPolicyEntriesOpenTheirPagesWithTheUsersParameters() throws Exception {
        AppHost.logIn(AppHost.register("web-device", 1));
        // Read after login, because this token must appear in the token parameter of the loaded
        // URL.
        String token = AppUserManager.Instance().getServerToken();
        Activity settings = AppHost.launch(SettingActivity.class, new Intent());

        settings.findViewById(R.id.activity_setting_policy_view).performClick();
        Activity policy = PageHost.startNextDeepLink();
        assertEquals(NetWebActivity.class, policy.getClass());
        assertEquals("biu", policy.getIntent().getData().getScheme());
        assertEquals("Privacy Policy", title(policy));
        // Only the prefix up to locale= is fixed and the locale value is not asserted; the failure
        // message shows the whole URL.
        assertTrue(loadedUrl(policy), loadedUrl(policy).startsWith("https://host.example/app/?deviceId=Android&token=" + token + "&locale="));
        // The page is chosen by the fragment after the #, so both entries share one base address.
        assertTrue(loadedUrl(policy).endsWith("#/privacy_policy"));

        settings.findViewById(R.id.activity_setting_service_view).performClick();
        Activity terms = PageHost.startNextDeepLink();
        assertEquals("Terms of Service", title(terms));
        // Same base, but the terms_of_use fragment.
        assertTrue(loadedUrl(terms).endsWith("#/terms_of_use"));
    }

    @Test
    public void theSplashAgreementOpensTheTermsWithNoUserLoggedIn() throws Exception {
        Activity splash = AppHost.launch(SplashActivity.class, new Intent());
        TextView agreement = splash.findViewById(R.id.activity_splash_agreement_tv);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.getText().length(), ClickableSpan.class);

        // The first clickable span in the agreement text is the terms link.
        links[0].onClick(agreement);

        Activity terms = PageHost.startNextDeepLink();
        assertEquals("Terms of Use", title(terms));
        // With no login the token parameter is still present but its value is not checked, and the
        // base host differs from the one used from settings.
        assertTrue(loadedUrl(terms).startsWith("https://app.example/?deviceId=Android&token="));
    }
}
