/*
 * Exercises the VIP purchase page. The page is opened either from the discover tab or directly
 * with an empty "bundle" extra. It shows tier tabs, a benefits banner, price cards and policy
 * links. Its back button either just closes the page or, for a user offered the SVIP trial, opens
 * the trial page. logIn has to run first in every test, because it starts the server that
 * stopServer stops. It also rewrites the registered user detail to set the trial flag. Purchases
 * go through the PlayDouble billing shadow, and the VIP flag is checked both in the app and on the
 * server.
 */
package com.elvirio.studio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.pay.R;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;
import com.telvivo.superengine.host.PlayDouble;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayActivityTest {

    private ApiServer server;

    /**
     * Rewrites the svipFreeDialogEnable value in the JSON that register returns, then logs in with
     * it. The replace only matches the exact "svipFreeDialogEnable":false text; otherwise the
     * detail passes through unchanged.
     */
    private void logIn(boolean trialOffered) {
        server = PayHost.startServer();
        String detail = AppHost.register("vip-device", 1);
        AppHost.logIn(detail.replace("\"svipFreeDialogEnable\":false", "\"svipFreeDialogEnable\":" + trialOffered));
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    /**
     * Launches the page directly, without the main screen, and passes the "bundle" extra that its
     * callers supply.
     */
    private static GooglePayActivity openVipPage() {
        Intent intent = new Intent().putExtra("bundle", new android.os.Bundle());
        return AppHost.launch(GooglePayActivity.class, intent);
    }

    @Test
    public void theDiscoverTabOpensTheVipPageWithItsTiersCardsBenefitsAndPolicies() throws Exception {
        logIn(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.telvivo.superengine.R.id.fragment_discover_vip_ib).performClick();
        GooglePayActivity vip = (GooglePayActivity) AppHost.startNextActivity();

        // Play is not there: the cards keep their placeholder prices
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Google Play payment is not available", ShadowToast.getTextOfLatestToast());
        List<String> cards = AppHost.texts(vip.<LinearLayout>findViewById(R.id.activity_google_play_commodity_layout));
        // Three cards for 1, 3 and 12 months. The first has one price, and each of the others has
        // two prices and a saving. All of them keep "??" placeholders while billing is
        // unavailable.
        assertEquals(List.of("1 month", "??.??", "Save ??%", "3 months", "??.??", "??.??", "Save ??%", "12 months", "??.??", "??.??"), cards);

        // the max tier is checked first, with its six benefits; basic has four
        Banner<?, ?> banner = vip.findViewById(R.id.activity_google_play_banner_view);
        RadioGroup tiers = vip.findViewById(R.id.activity_google_play_tab_rg);
        assertEquals(R.id.activity_google_play_max_rb, tiers.getCheckedRadioButtonId());
        // The banner follows the checked tier: six benefits for max, four after switching to
        // basic.
        assertEquals(6, banner.getRealCount());
        tiers.check(R.id.activity_google_play_basic_rb);
        assertEquals(4, banner.getRealCount());

        TextView policy = vip.findViewById(R.id.activity_google_play_service_policy_tv);
        // The second clickable span of the policy text opens the web page deep link; with its
        // query cleared the link is the bare NetWeb path, and its webInfoJson names the privacy
        // policy.
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        links[1].onClick(policy);
        Uri link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("biu://com.telvivo.superengine/NetWeb/params", link.buildUpon().clearQuery().build().toString());
        assertTrue(link.getQueryParameter("webInfoJson").contains("privacy_policy"));

        // no trial offered to this user: back only closes the page
        vip.onBackPressed();
        // With no trial offered, back finishes the page and starts nothing else.
        assertTrue(vip.isFinishing());
        assertFalse(AppHost.hasNextActivity());
    }

    @Test
    public void backOffersTheSvipTrialToAUserWhoMayTryIt() throws Exception {
        logIn(true);
        GooglePayActivity vip = openVipPage();

        vip.onBackPressed();

        assertTrue(vip.isFinishing());
        SVipTrialActivity trial = (SVipTrialActivity) AppHost.startNextActivity();
        // Back finishes the VIP page and opens the trial page, tagged with the trial-window
        // entrance.
        assertEquals("Biu_trial_window", trial.getIntent().getStringExtra("entrance"));
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void aVipSubscriptionCountsOnlyWhenTheServerConfirmsIt() throws Exception {
        logIn(false);
        GooglePayActivity unconfirmed = openVipPage();
        // Waiting for USD4.99 means the shadow's product details have replaced the placeholders
        // before the submit button is tapped.
        AppHost.idleUntil(() -> AppHost.texts(unconfirmed.getWindow().getDecorView()).contains("USD4.99"));
        unconfirmed.findViewById(R.id.activity_google_play_submit_bt).performClick();
        // The page finishes after billing whether or not the server confirms; only the confirmed
        // run sets the VIP flag in the app and in the server's profile.
        AppHost.idleUntil(unconfirmed::isFinishing);
        assertFalse(AppUserManager.Instance().vipFlag());

        // From here on, the server confirms purchases.
        PlayDouble.answerServerChecks(server);
        GooglePayActivity confirmed = openVipPage();
        AppHost.idleUntil(() -> AppHost.texts(confirmed.getWindow().getDecorView()).contains("USD4.99"));
        confirmed.findViewById(R.id.activity_google_play_submit_bt).performClick();
        AppHost.idleUntil(confirmed::isFinishing);
        assertTrue(AppUserManager.Instance().vipFlag());
        assertTrue(PayHost.post("api/person/center/whole", "{}").getData().contains("\"vipFlag\":true"));
    }
}
