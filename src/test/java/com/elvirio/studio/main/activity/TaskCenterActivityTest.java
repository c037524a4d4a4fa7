/*
 * Tests the task center and the daily check-in flows against a server whose days can be advanced.
 * A seven-day check-in grid adds each day's reward once. Some days open a gift dialog, either a
 * free VIP day or a paid product. A list of free tasks can each be claimed once or send the user
 * to the discover tab. The main screen offers the check-in while today's is still open. Helpers
 * open the center from the Me tab, read laid-out rows, and wait for dialog fragments by tag. They
 * advance the clock briefly so that pending layout and posted work run.
 */
package com.elvirio.studio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.view.DrawableTextView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.TaskCheckInAdapter;
import com.elvirio.studio.main.view.TaskGiftDialog;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest {

    private ApiServer server;

    @Before
    public void logIn() {
        server = AppHost.startServer();
        AppHost.logIn(AppHost.register("task-device", 1));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The center is opened the way a user reaches it: a fully set-up main activity, then the Me
     * tab's task button. The helper returns only after the grid has all 7 days and the free-task
     * list is in the layout.
     */
    private static TaskCenterActivity openFromTheMeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fragment_me_task_center_bt).performClick();
        TaskCenterActivity center = (TaskCenterActivity) AppHost.startNextActivity();
        RecyclerView grid = center.findViewById(R.id.rvTaskSign);
        AppHost.idleUntil(() -> grid.getAdapter().getItemCount() == 7 && center.findViewById(R.id.rvTaskFree) != null);
        return center;
    }

    /** The row's view once the list is laid out. */
    private static View row(RecyclerView list, int position) {
        // Advancing the clock by 20 ms lets pending layout run, so the view holder for the
        // position exists before it is read.
        AppHost.advanceClock(Duration.ofMillis(20));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TaskCheckInAdapter grid(Activity activity) {
        return (TaskCheckInAdapter) ((RecyclerView) activity.findViewById(R.id.rvTaskSign)).getAdapter();
    }

    /**
     * Waits for the fragment manager to hold a fragment under the tag, then advances 20 ms so the
     * dialog's view is created. The result is an unchecked cast to whatever dialog type the caller
     * assigns it to.
     */
    private static <T extends DialogFragment> T dialog(TaskCenterActivity center, String tag) throws Exception {
        AppHost.idleUntil(() -> center.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AppHost.advanceClock(Duration.ofMillis(20));
        return (T) center.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void todaysCheckInAddsTheDaysCoinsOnceADay() throws Exception {
        TaskCenterActivity center = openFromTheMeTab();
        Button checkIn = center.findViewById(R.id.seven_sign_item_confirm_bt);
        // A new user holds 20 coins, shown in the header's right text.
        assertEquals("20", ((TextView) center.findViewById(R.id.header_layout_right_tv)).getText().toString());
        // Before checking in, day 1 has sign flag 2; after the check-in it has flag 1.
        assertEquals(2, grid(center).getItem(0).getSignFlag());

        checkIn.performClick();
        DialogFragment success = dialog(center, "taskSuccessDialog");

        assertEquals("10 coins", ((TextView) success.getView().findViewById(R.id.dialog_task_success_tip_tv)).getText().toString());
        assertEquals(1, grid(center).getItem(0).getSignFlag());
        assertFalse(checkIn.isEnabled());
        // The day-1 reward of 10 coins raises the balance from 20 to 30.
        assertEquals(30, TaskHost.coins());
        // A second sign call on the same day is answered with 10601 and leaves the balance at 30.
        assertEquals(10601, TaskHost.post("api/activity/v2/sign", "{}").getCode());
        assertEquals(30, TaskHost.coins());
    }

    @Test
    public void freeTasksShowTheirDescriptionAreClaimedOnceOrSendTheUserToDiscover() throws Exception {
        String me = AppUserManager.Instance().getUserId();
        // The server records a recharge of 100 for this user before the center opens, so the
        // recharge task is already done when the list loads.
        TaskHost.recharged(server, me, 100);
        // as the app reports them: the bag's Rose given in chat, and a call of 60 seconds
        TaskHost.post("api/gift/v2/give", "{\"receiverUserId\":\"100001\",\"giftCode\":1,\"type\":1,\"fromGiftBag\":\"true\"}");
        // Opening a video token between the user and anchor 100001 yields the channel id. The id
        // is then reported with event 5 and 60 seconds, as the app reports a finished call.
        String channelId = JsonParser.parseString(TaskHost.post("api/communication/real_time_video/token/get",
                "{\"caller\":\"" + me + "\",\"answer\":\"100001\"}").getData()).getAsJsonObject().get("channelId").getAsString();
        TaskHost.post("api/user/search/video_chat", "{\"channelId\":\"" + channelId + "\",\"event\":5,\"seconds\":60}");
        TaskCenterActivity center = openFromTheMeTab();
        RecyclerView tasks = center.findViewById(R.id.rvTaskFree);

        // Row 0's description icon opens a popup window with the task's description text.
        row(tasks, 0).findViewById(R.id.task_child_item_desc_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Allow notifications and get 10 coins",
                ((TextView) popup.getContentView().findViewById(R.id.task_desc_item_tv)).getText().toString());

        // Claiming is asynchronous; the confirm text changes to "√" once the server grants the
        // reward.
        row(tasks, 0).findViewById(R.id.task_child_item_confirm_tv).performClick();
        AppHost.idleUntil(() -> "√".equals(((TextView) row(tasks, 0).findViewById(R.id.task_child_item_confirm_tv)).getText().toString()));
        // Row 0's reward of 10 takes the balance from 20 to 30.
        assertEquals(30, TaskHost.coins());
        // Once a task is claimed, the task-wall complete endpoint answers 10602 for event 50 and
        // 10603 for event 51.
        assertEquals(10602, TaskHost.post("api/activity/task_wall/complete", "{\"eventType\":\"50\"}").getCode());
        assertEquals(10603, TaskHost.post("api/activity/task_wall/complete", "{\"eventType\":\"51\"}").getCode());

        // the recharge task, done by the purchase above
        assertEquals("Receive", ((TextView) row(tasks, 3).findViewById(R.id.task_child_item_confirm_tv)).getText().toString());
        row(tasks, 3).findViewById(R.id.task_child_item_confirm_tv).performClick();
        AppHost.idleUntil(() -> "√".equals(((TextView) row(tasks, 3).findViewById(R.id.task_child_item_confirm_tv)).getText().toString()));
        // The recharge task adds 30, taking the balance from 30 to 60.
        assertEquals(60, TaskHost.coins());

        assertEquals("Receive", ((TextView) row(tasks, 2).findViewById(R.id.task_child_item_confirm_tv)).getText().toString());
        // The gift task's title counts progress as (1/2) after the one gift sent from the bag.
        assertEquals("Send gifts to hosts (1/2)", ((TextView) row(tasks, 1).findViewById(R.id.task_child_item_title_tv)).getText().toString());
        row(tasks, 1).findViewById(R.id.task_child_item_confirm_tv).performClick();
        // An unfinished gift task does not claim anything. It starts main with showTab set to
        // discover and finishes the task center.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("discover", main.getStringExtra("showTab"));
        assertTrue(center.isFinishing());
    }

    @Test
    public void giftDaysOpenTheGiftDialogAndOnlyAConfirmedPurchaseWouldGrantAPaidOne() throws Exception {
        // Two check-ins on consecutive server days put the grid on day 3 when the center opens.
        TaskHost.post("api/activity/v2/sign", "{}");
        TaskHost.passDays(server, 1);
        TaskHost.post("api/activity/v2/sign", "{}");
        TaskHost.passDays(server, 1);
        TaskCenterActivity center = openFromTheMeTab();

        // day 3: one VIP day, no product to buy
        center.findViewById(R.id.seven_sign_item_confirm_bt).performClick();
        TaskGiftDialog gift = dialog(center, "giftTaskDialog");
        Button getIt = gift.getView().findViewById(R.id.dialog_gift_task_confirm_bt);
        assertEquals("Get it now", getIt.getText().toString());
        getIt.performClick();
        AppHost.idleUntil(() -> !gift.isAdded());
        // Claiming the free VIP day sets day 3, at grid index 2, to flag 1 and turns on the user's
        // VIP flag on the server.
        assertEquals(1, grid(center).getItem(2).getSignFlag());
        assertTrue(TaskHost.post("api/person/center/whole", "{}").getData().contains("\"vipFlag\":true"));

        // day 5: 500 coins to buy on Google Play
        TaskHost.passDays(server, 1);
        TaskHost.post("api/activity/v2/sign", "{}");
        TaskHost.passDays(server, 1);
        // The center is launched directly this time; it only needs the grid to have loaded all 7
        // days.
        TaskCenterActivity again = AppHost.launch(TaskCenterActivity.class, new Intent());
        AppHost.idleUntil(() -> grid(again).getItemCount() == 7);
        again.findViewById(R.id.seven_sign_item_confirm_bt).performClick();
        TaskGiftDialog paid = dialog(again, "giftTaskDialog");
        Button order = paid.getView().findViewById(R.id.dialog_gift_task_confirm_bt);
        assertEquals("Order now", order.getText().toString());
        // The balance is saved here so the test can show later that nothing was granted.
        int coins = TaskHost.coins();

        // Play is not connected here: nothing is bought or sent.
        order.performClick();
        AppHost.advanceClock(Duration.ofMillis(20));
        // Without a billing connection, the order click neither closes the dialog nor shows an
        // alert.
        assertTrue(paid.isAdded());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A purchase that only test code makes: the server cannot confirm it and grants nothing.
        Method bought = TaskGiftDialog.class.getDeclaredMethod("productOrderCheck", Purchase.class);
        bought.setAccessible(true);
        bought.invoke(paid, new Purchase("{\"orderId\":\"GPA.test\",\"productId\":\"checkin_coins_500\","
                + "\"purchaseState\":0,\"purchaseToken\":\"test-token\"}", "test-signature"));
        // "not confirmed" is an answer, not a network failure: no retry dialog
        long waited = System.currentTimeMillis() + 1500;
        // No event marks the end of the check, so the test idles for 1.5 s of wall-clock time.
        AppHost.idleUntil(() -> System.currentTimeMillis() > waited);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(coins, TaskHost.coins());
        // Day 5, at index 4, keeps flag 4 because the unconfirmed purchase granted nothing.
        assertEquals(4, grid(again).getItem(4).getSignFlag());
    }

    @Test
    public void theMainScreenOffersTheDailyCheckInWhileTodaysIsOpen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh main activity shows the daily check-in dialog under this tag while today's
        // check-in is still open.
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dailyCheckInDialog") != null);
        View popup = main.getSupportFragmentManager().findFragmentByTag("dailyCheckInDialog").getView();
        DrawableTextView remind = popup.findViewById(R.id.tvTaskRemind);
        // The remind toggle stays disabled until the dialog's data loads.
        AppHost.idleUntil(remind::isEnabled);
        assertEquals(7, ((RecyclerView) popup.findViewById(R.id.rvTaskSign)).getAdapter().getItemCount());
        assertFalse(remind.isSelected());

        remind.performClick();
        AppHost.idleUntil(remind::isSelected);
        // Turning the reminder on is saved on the server as signRemindFlg true in the task wall.
        assertTrue(TaskHost.post("api/activity/task_wall/find", "{}").getData().contains("\"signRemindFlg\":true"));

        // The dialog's confirm button opens the task center rather than checking in.
        popup.findViewById(R.id.seven_sign_item_confirm_bt).performClick();
        assertEquals(TaskCenterActivity.class, AppHost.startNextActivity().getClass());

        TaskHost.post("api/activity/v2/sign", "{}");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After today's check-in, a new main activity is given 1.5 s of wall-clock time, and the
        // dialog must not appear in that time.
        long waited = System.currentTimeMillis() + 1500;
        AppHost.idleUntil(() -> System.currentTimeMillis() > waited);
        assertNull(later.getSupportFragmentManager().findFragmentByTag("dailyCheckInDialog"));
    }
}
