/*
 * Tests three reward features reached from the main screen. These are the task-bonus offer list
 * with its tracking links, the SVIP daily free coins on the discover tab, and the recharge-reward
 * dialog with its day progress and one-time claims. A server and a logged-in main activity are set
 * up before each test. Reward amounts are checked through the user's coin balance and through the
 * server's answer to repeated claims.
 */
package com.elvirio.studio.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.activity.TaskBonusActivity;
import com.telvivo.superengine.activity.MainActivity;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.TaskHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalTime;

import standin.server.ApiServer;
import standin.server.DiscoverState;

@RunWith(RobolectricTestRunner.class)
public class TaskRewardsTest {

    private ApiServer server;
    private MainActivity main;

    @Before
    public void logInAndOpenMain() {
        server = AppHost.startServer();
        AppHost.logIn(AppHost.register("reward-device", 1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(View root, int id) {
        // The clock is advanced 20 ms before the text is read, so pending layout and posted
        // updates have run.
        AppHost.advanceClock(Duration.ofMillis(20));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theTaskBonusFromDiscoverListsTheOffersAndOpensTheirTrackingUrl() throws Exception {
        // The task button on the contacts fragment opens the task-bonus activity.
        main.findViewById(R.id.fragment_contacts_task_ib).performClick();
        TaskBonusActivity bonus = (TaskBonusActivity) AppHost.startNextActivity();
        GeneralRefreshView offers = bonus.findViewById(R.id.general_refresh_content_view);
        // Two offers are served; the checks below read the first one laid out.
        AppHost.idleUntil(() -> offers.getBaseAdapter().getItemCount() == 2);

        assertEquals("Word Puzzle", text(bonus.getWindow().getDecorView(), R.id.task_child_item_title_tv));
        assertEquals("+120", text(bonus.getWindow().getDecorView(), R.id.task_child_item_confirm_bt));
        bonus.findViewById(R.id.task_child_item_confirm_bt).performClick();

        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        // The offer's link opens in an ACTION_VIEW intent with the current user's id appended as
        // the uid query value.
        assertEquals("https://offers.example/click/1001?uid=" + AppUserManager.Instance().getUserId(), offer.getDataString());
    }

    @Test
    public void theFreeCoinsFromDiscoverAreClaimedOnceADay() throws Exception {
        // A subscription entry with the value 50 is set up for this user. The main activity is
        // rebuilt after it so the discover tab reads the new state.
        DiscoverState.subscribeSvipMax(server, AppUserManager.Instance().getUserId(), 50);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View offer = main.findViewById(R.id.fragment_discover_get_coins_tv);
        // the check offers what the claim grants
        AppHost.idleUntil(() -> "100".equals(offer.getTag()));
        offer.performClick();
        // The discover fragment is the first fragment in main's manager, and its child manager
        // hosts the coin dialog.
        Fragment discover = main.getSupportFragmentManager().getFragments().get(0);
        AppHost.idleUntil(() -> discover.getChildFragmentManager().findFragmentByTag("coinsSaleDialog") != null);
        DialogFragment dialog = (DialogFragment) discover.getChildFragmentManager().findFragmentByTag("coinsSaleDialog");
        AppHost.advanceClock(Duration.ofMillis(20));

        dialog.getView().findViewById(R.id.dialog_max_free_coins_confirm_bt).performClick();
        AppHost.idleUntil(() -> !dialog.isAdded());

        // The claimed 100 coins take the balance from 20 to 120.
        assertEquals(120, TaskHost.coins());
        // A second claim on the same day is answered with 10605 and leaves the balance at 120.
        assertEquals(10605, TaskHost.post("api/activity/svip_max/rewards/receive", "{}").getCode());
        assertEquals(120, TaskHost.coins());

        // after a restart, today's claimed coins are offered no more; the next day, again
        View again = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fragment_discover_get_coins_tv);
        // Once today's coins are claimed, the tag becomes "0" and the button is hidden.
        AppHost.idleUntil(() -> "0".equals(again.getTag()));
        assertEquals(View.GONE, again.getVisibility());
        // After one server day passes, a new main screen offers 100 again.
        TaskHost.passDays(server, 1);
        View nextDay = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fragment_discover_get_coins_tv);
        AppHost.idleUntil(() -> "100".equals(nextDay.getTag()));
    }

    @Test
    public void rechargeRewardsShowTheDaysProgressAndClaimAReachedTaskOnce() throws Exception {
        // The server clock is stopped at 21:28:15, so the dialog's countdown to midnight is
        // 24:00:00 − 21:28:15 = 02:31:45.
        TaskHost.stopClock(server, LocalTime.of(21, 28, 15));
        // A recharge of 150 sets the day's progress to 150 out of 1000.
        TaskHost.recharged(server, AppUserManager.Instance().getUserId(), 150);
        // The dialog is built through the router path and shown on main's fragment manager under
        // this tag.
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/main/RechargeRewardDialog").navigation();
        dialog.show(main.getSupportFragmentManager(), "rechargeRewardDialog");
        AppHost.advanceClock(Duration.ofMillis(20));
        View root = dialog.getView();
        AppHost.idleUntil(() -> "150/1000".equals(text(root, R.id.dialog_recharge_progress_tv)));

        // The progress bar uses the recharged amount itself, 150, as its progress.
        assertEquals(150, ((ProgressBar) root.findViewById(R.id.pbarRecharge)).getProgress());
        assertEquals("Ends in 02:31:45", text(root, R.id.dialog_recharge_remain_time_tv));
        assertEquals("Recharge 100 coins today", text(root, R.id.dialog_recharge_item_title_tv));
        // Reached and unreached tasks show different buttons: "To claim" for the 100-coin task
        // reached by the 150 recharge, and "Go" for one not yet reached.
        assertTrue(AppHost.texts(root).containsAll(java.util.List.of("To claim", "Go")));

        root.findViewById(R.id.dialog_recharge_btn).performClick();
        AppHost.idleUntil(() -> "Received".equals(text(root, R.id.dialog_recharge_btn)));
        assertFalse(root.findViewById(R.id.dialog_recharge_btn).isEnabled());
        // Claiming adds 10, taking the balance from 20 to 30, and disables the button.
        assertEquals(30, TaskHost.coins());
        // The complete endpoint then answers 10602 for task 1 and 10603 for task 2.
        assertEquals(10602, TaskHost.post("api/activity/recharge/coins/task/complete", "{\"taskCode\":1}").getCode());
        assertEquals(10603, TaskHost.post("api/activity/recharge/coins/task/complete", "{\"taskCode\":2}").getCode());

        root.findViewById(R.id.dialog_recharge_rule_tv).performClick();
        Intent rule = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The rule link opens the in-app web route with a webInfoJson parameter that mentions
        // recharging_rule.
        assertTrue(rule.getDataString().startsWith("biu://com.telvivo.superengine/NetWeb/params?webInfoJson="));
        assertTrue(rule.getData().getQueryParameter("webInfoJson").contains("recharging_rule"));
    }
}
