/*
 * Covers the profile screen of another user, opened from a Discover cell or a deep link against a
 * local API server. Before each test a user is registered and the returned JSON kept in me, which
 * each test may change before logging in. Helpers open a profile and wait for its card, read the
 * loaded Popular cells, find a dialog by tag after pending transactions run, and reset the toast
 * throttle. The tests then check blurred and unblurred media, interest labels, likes, block,
 * report and the call permission flow. Route recording is stopped after every test, before the
 * server stops.
 */
package com.telvivo.superengine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.activity.NetWorkResourceCheckActivity;
import com.elvirio.studio.library.activity.VideoPlayActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.activity.ReportActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvivo.superengine.R;
import com.telvivo.superengine.adapter.DiscoverGridAdapter;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.DiscoverHost;
import com.telvivo.superengine.host.TaskHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jzvd.JzvdStd;
import standin.server.ApiServer;
import standin.server.DiscoverState;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    private ApiServer server;
    /**
     * The registered user's JSON; tests edit its userInfo, such as the VIP flag, before passing it
     * to logIn.
     */
    private JsonObject me;

    @Before
    public void register() {
        server = AppHost.startServer();
        // register returns the user as a JSON string, parsed here so tests can edit and resend it.
        me = JsonParser.parseString(AppHost.register("profile-device", 1)).getAsJsonObject();
    }

    @After
    public void stopServer() {
        // Route recording is stopped in teardown so a recording started in one test does not carry
        // into the next.
        DiscoverHost.stopRecordingRoutes();
        server.stop();
    }

    /** The profile as a Discover cell opens it, once its card has loaded. */
    private UserDetailActivity openProfile(String userId) throws Exception {
        // The deep link carries the user id and a call path, the same form a Discover cell uses.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("biu://com.telvivo.superengine/UserDetail/params?userId=" + userId + "&callPath=12"));
        UserDetailActivity profile = AppHost.launch(UserDetailActivity.class, intent);
        // The scroll view only becomes visible after the card data has been applied, so this marks
        // a loaded profile.
        AppHost.idleUntil(() -> profile.findViewById(R.id.activity_user_detail_scroll_view).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** The Popular page's cells once they have loaded (it is the page the Discover tab opens on). */
    private static DiscoverGridAdapter popularCells(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.fragment_contacts_pager_view);
        // instantiateItem at position 1 returns the Popular page's fragment from the pager
        // adapter.
        View popular = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        DiscoverGridAdapter adapter = (DiscoverGridAdapter) ((GeneralRefreshView) popular.findViewById(R.id.general_refresh_content_view)).getBaseAdapter();
        // Waits until the cells have arrived from the server, so callers can index into them at
        // once.
        AppHost.idleUntil(() -> adapter.getItemCount() > 0);
        return adapter;
    }

    /**
     * Returns null when no fragment with that tag has been added.
     */
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
        // Idling first lets a dialog shown just before this call finish its fragment transaction
        // so the lookup can find it.
        ShadowLooper.idleMainLooper();
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog;
    }

    /** UIHelper shows at most one toast in 2 s (wall clock): each refusal here is checked on its own. */
    private static void allowNextToast() {
        // Setting the last toast time to 0 puts the next toast outside the 2 s window, so it is
        // not suppressed.
        ReflectionHelpers.setStaticField(UIHelper.class, "lastToastTime", 0L);
    }

    @Test
    public void aTappedDiscoverCellOpensTheProfileWithLabelsAndBlurredPhotosAndVideos() throws Exception {
        AppHost.logIn(me.toString());
        MainActivity main = AppHost.launch(MainActivity.class, null);
        DiscoverGridAdapter adapter = popularCells(main);
        // Finds Anna's position by nickname, so the test does not depend on where the server ranks
        // her.
        int anna = 0;
        while (!"Anna".equals(adapter.getItemObj(anna).getNickName())) {
            anna++;
        }
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> cells = (RecyclerView.Adapter) adapter;
        RecyclerView.ViewHolder cell = cells.createViewHolder(main.findViewById(R.id.general_refresh_x_recycler_view), 0);
        cells.bindViewHolder(cell, anna);
        // Clicking the bound cell opens the profile through a deep link, which startNextDeepLink
        // then follows.
        cell.itemView.performClick();

        Activity profile = DiscoverHost.startNextDeepLink();
        assertTrue(profile instanceof UserDetailActivity);
        AppHost.idleUntil(() -> profile.findViewById(R.id.activity_user_detail_scroll_view).getVisibility() == View.VISIBLE);
        List<String> texts = AppHost.texts(profile.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("Anna, 23", "Philippines", "60 coins/min", "Hi there",
                "English", "Music", "Movies", "Cooking", "Private photos (3)", "Private videos (1)")));
        // not VIP: every photo and video is blurred behind the VIP hint, and a tap leads to the VIP page
        assertEquals(4, Collections.frequency(texts, "VIP only"));
        // The list returned here keeps filling as routes are opened, which is why it is read after
        // the two taps.
        List<String> routes = DiscoverHost.recordRoutes();
        ((ViewGroup) profile.findViewById(R.id.activity_user_detail_private_photos_layout)).getChildAt(0).performClick();
        ((ViewGroup) profile.findViewById(R.id.activity_user_detail_private_video_layout)).getChildAt(0).performClick();
        // Both the photo tap and the video tap route to the Google Pay page.
        assertEquals(Arrays.asList("/pay/GooglePayActivity", "/pay/GooglePayActivity"), routes);
    }

    @Test
    public void aVipUserOpensAPhotoInThePictureViewerAndAVideoInThePlayer() throws Exception {
        // Setting vipFlag on the stored user before logIn makes the profile show media unblurred.
        me.getAsJsonObject("userInfo").addProperty("vipFlag", true);
        AppHost.logIn(me.toString());
        UserDetailActivity profile = openProfile("100001");
        assertFalse(AppHost.texts(profile.getWindow().getDecorView()).contains("VIP only"));

        ((ViewGroup) profile.findViewById(R.id.activity_user_detail_private_photos_layout)).getChildAt(1).performClick();
        Activity viewer = AppHost.startNextActivity();
        assertTrue(viewer instanceof NetWorkResourceCheckActivity);
        // The viewer gets only the tapped photo: its counter reads 1/1 and its pager holds one
        // page.
        assertEquals("1/1", AppHost.texts(viewer.findViewById(R.id.activity_image_check_finish_bt)).get(0));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.activity_image_check_vp)).getAdapter().getCount());
        assertEquals(Collections.singletonList("http://127.0.0.1/album/1-2.jpg"), viewer.getIntent().getStringArrayListExtra("resourceUris"));

        ((ViewGroup) profile.findViewById(R.id.activity_user_detail_private_video_layout)).getChildAt(0).performClick();
        Activity player = AppHost.startNextActivity();
        assertTrue(player instanceof VideoPlayActivity);
        // The player is given the cache proxy URL for the video rather than the original URL, so
        // this compares against the proxy's own mapping.
        String proxyUrl = App.getProxy(App.mContext).getProxyUrl("http://127.0.0.1/video/1-1.mp4");
        assertEquals(proxyUrl, ((JzvdStd) player.findViewById(R.id.activity_video_play_jzvd_view)).jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void aCardWhoseDetailsHoldNoInterestsHidesTheInterests() throws Exception {
        AppHost.logIn(me.toString());
        UserDetailActivity profile = openProfile("100001");
        // The parent of the labels view is the whole interests section, whose visibility is what
        // gets switched.
        View interests = (View) profile.findViewById(R.id.activity_user_detail_interest_labels_view).getParent();
        assertEquals(View.VISIBLE, interests.getVisibility());

        // the stand-in sends interests alone: the card as it would come with a language detail only
        JsonObject card = JsonParser.parseString(TaskHost.post("api/user/search/single/user_card", "{\"param\":\"100001\"}").getData()).getAsJsonObject();
        card.add("detailInfoList", JsonParser.parseString("[{\"code\":3,\"value\":\"English\"}]"));
        // Feeding the edited card to the data callback applies it as if the findUserDetail request
        // had returned it.
        profile.findDataCallBack(new Result("findUserDetail", true, 200, card.toString()), null);
        assertEquals(View.GONE, interests.getVisibility());
        // Other card content, such as the greeting, still shows, so only the interests section is
        // hidden.
        assertTrue(AppHost.texts(profile.getWindow().getDecorView()).contains("Hi there"));
    }

    @Test
    public void aLikeIsSentAndTheNextCardShowsIt() throws Exception {
        AppHost.logIn(me.toString());
        UserDetailActivity profile = openProfile("100005");
        ImageButton like = profile.findViewById(R.id.activity_user_detail_like_ib);
        assertEquals(R.mipmap.icon_user_detail_like_nor, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        // The icon switches to the selected state only after the like request succeeds.
        AppHost.idleUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.mipmap.icon_user_detail_like_sel);

        // Opening the same user again loads a fresh card, which shows the like was stored on the
        // server and not only on the button.
        ImageButton likeAgain = openProfile("100005").findViewById(R.id.activity_user_detail_like_ib);
        assertEquals(R.mipmap.icon_user_detail_like_sel, shadowOf(likeAgain.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBlockFromTheMoreMenuClosesTheProfileAndTheUserLeavesTheLists() throws Exception {
        AppHost.logIn(me.toString());
        UserDetailActivity profile = openProfile("100002");
        // The header's right view opens the more menu with block and report.
        profile.findViewById(R.id.header_layout_right_view).performClick();
        dialog(profile, "operateSelectDialog").getView().findViewById(R.id.dialog_operate_select_block_view).performClick();
        DialogFragment block = dialog(profile, "blockDialog");
        assertTrue(AppHost.texts(block.getView()).contains("Are you sure you want to block Maria?"));
        block.getView().findViewById(R.id.dialog_block_confirm_view).performClick();
        // Confirming the block sends the request, and the profile closes when it succeeds.
        AppHost.idleUntil(profile::isFinishing);

        // Maria, the most liked, would come first
        assertEquals("Sofia", popularCells(AppHost.launch(MainActivity.class, null)).getItemObj(0).getNickName());
    }

    @Test
    public void aReportNeedsAReasonAndIsThenStored() throws Exception {
        AppHost.logIn(me.toString());
        UserDetailActivity profile = openProfile("100003");
        profile.findViewById(R.id.header_layout_right_view).performClick();
        dialog(profile, "operateSelectDialog").getView().findViewById(R.id.dialog_operate_select_report_view).performClick();
        ReportActivity report = (ReportActivity) AppHost.startNextActivity();
        assertTrue(AppHost.texts(report.getWindow().getDecorView()).contains("Olga"));

        // Each refusal toast is preceded by a throttle reset, so consecutive refusals within 2 s
        // are all shown.
        allowNextToast();
        // Confirming with no reason chosen is refused with a toast.
        report.findViewById(R.id.activity_report_confirm_view).performClick();
        assertEquals("Please choose a reason for the report", ShadowToast.getTextOfLatestToast());

        report.findViewById(R.id.activity_report_content_tv).performClick();
        DialogFragment reasons = dialog(report, "reportDialog");
        allowNextToast();
        // The reasons dialog likewise refuses confirming with nothing checked.
        reasons.getView().findViewById(R.id.dialog_report_confirm_view).performClick();
        assertEquals("Please choose reason for reporting.", ShadowToast.getTextOfLatestToast());
        ViewGroup items = reasons.getView().findViewById(R.id.dialog_report_content_view);
        assertEquals(6, items.getChildCount());
        ((CheckBox) items.getChildAt(1)).setChecked(true);
        ((CheckBox) items.getChildAt(5)).setChecked(true);
        Thread.sleep(600); // a button takes one click in 500 ms (wall clock)
        reasons.getView().findViewById(R.id.dialog_report_confirm_view).performClick();
        assertTrue(AppHost.texts(report.getWindow().getDecorView()).contains("Fraud,Other"));

        // With a reason set, confirming sends the report and closes the screen when the request
        // succeeds.
        report.findViewById(R.id.activity_report_confirm_view).performClick();
        AppHost.idleUntil(report::isFinishing);
        String myId = me.getAsJsonObject("userInfo").get("userId").getAsString();
        // The server's stored report names the reporter, the reported user and the reasons.
        assertEquals(Collections.singletonList(myId + " reported 100003: Fraud,Other [null]"), DiscoverState.reports(server));
    }

    @Test
    public void aCallAsksForThePermissionsThenRequestsTheCallToken() throws Exception {
        AppHost.logIn(me.toString());
        UserDetailActivity profile = openProfile("100001");
        profile.findViewById(R.id.activity_user_detail_call_ib).performClick();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The call button asks for camera, microphone and storage permissions together under
        // request code 10040.
        assertEquals(10040, shadowOf(profile).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(permissions), Arrays.asList(shadowOf(profile).getLastRequestedPermission().requestedPermissions));

        // Robolectric does not answer permission requests itself, so the test grants the
        // permissions and then delivers the result by calling the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        profile.onRequestPermissionsResult(10040, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // the token request shows the loading dialog until the server answers
        profile.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(profile.getSupportFragmentManager().findFragmentByTag("loadingDialog"));
    }
}
