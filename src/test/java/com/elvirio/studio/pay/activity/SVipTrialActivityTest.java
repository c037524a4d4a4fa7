/*
 * Tests the SVIP trial page launched with the trial-window entrance. It covers the price line, the
 * single coloured span in the bottom tip, the close button as the only way out, and a trial
 * purchase through the PlayDouble billing shadow. A VipEvents listener on the app's event bus
 * records each RefreshVipEvent, so the test can tell whether a purchase was reported. Before
 * PlayDouble.answerServerChecks is called, a purchase sets no VIP flag and posts no event.
 */
package com.elvirio.studio.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.pay.R;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PayHost;
import com.telvivo.superengine.host.PlayDouble;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SVipTrialActivityTest {

    private ApiServer server;

    @Before
    public void logIn() {
        server = PayHost.startServer();
        AppHost.logIn(AppHost.register("trial-device", 1));
    }

    @After
    public void stopServer() {
        PayHost.stopServer(server);
    }

    private static SVipTrialActivity openTrial() {
        return AppHost.launch(SVipTrialActivity.class, new Intent().putExtra("entrance", "Biu_trial_window"));
    }

    /**
     * Reads the price description. It shows $0 while billing is unavailable and the shadow's $4.99
     * once product details arrive.
     */
    private static String price(SVipTrialActivity trial) {
        return ((TextView) trial.findViewById(R.id.activity_svip_trial_desc2)).getText().toString();
    }

    /** Hears the VIP events that the app posts. */
    public static class VipEvents {
        final List<RefreshVipEvent> heard = new ArrayList<>();

        public void onEventMainThread(RefreshVipEvent event) {
            heard.add(event);
        }
    }

    @Test
    public void theTrialShowsItsOfferAndOnlyItsCloseButtonLeaves() throws Exception {
        SVipTrialActivity trial = openTrial();

        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Google Play payment is not available", ShadowToast.getTextOfLatestToast());
        assertEquals("Free for 3 days, then $0 a month", price(trial));
        Spanned tip = (Spanned) ((TextView) trial.findViewById(R.id.activity_svip_trial_bottom_tip_tv)).getText();
        ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The tip carries exactly one ForegroundColorSpan; it covers "97%" and is coloured
        // #3F51B5.
        assertEquals("97%", tip.subSequence(tip.getSpanStart(spans[0]), tip.getSpanEnd(spans[0])).toString());
        assertEquals(Color.parseColor("#3F51B5"), spans[0].getForegroundColor());

        trial.onBackPressed();
        // Back does not finish the page; only the close button does.
        assertFalse(trial.isFinishing());
        trial.findViewById(R.id.activity_svip_trial_close_btn).performClick();
        assertTrue(trial.isFinishing());
    }

    @Test
    @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")
    public void aTrialCountsOnlyWhenTheServerConfirmsIt() throws Exception {
        VipEvents events = new VipEvents();
        EventBusManager.Instance().register(events);

        SVipTrialActivity unconfirmed = openTrial();
        AppHost.idleUntil(() -> price(unconfirmed).equals("Free for 3 days, then $4.99 a month"));
        unconfirmed.findViewById(R.id.activity_svip_trial_cl_btn).performClick();
        AppHost.idleUntil(unconfirmed::isFinishing);
        assertFalse(AppUserManager.Instance().vipFlag());
        // The unconfirmed purchase still finishes the page, but it posts no event and sets no VIP
        // flag.
        assertTrue(events.heard.isEmpty());

        PlayDouble.answerServerChecks(server);
        SVipTrialActivity confirmed = openTrial();
        AppHost.idleUntil(() -> price(confirmed).contains("$4.99"));
        confirmed.findViewById(R.id.activity_svip_trial_cl_btn).performClick();
        AppHost.idleUntil(confirmed::isFinishing);
        assertTrue(AppUserManager.Instance().vipFlag());
        // The confirmed trial's first event reports product com_1_mm.
        assertEquals("com_1_mm", events.heard.get(0).getProductId());
        assertTrue(PayHost.post("api/person/center/whole", "{}").getData().contains("\"vipFlag\":true"));
    }
}
