/*
 * Checks the feedback screen against the API server, with logIn registering and logging in before
 * each test and resetting UIHelper's toast throttle. In the first test a picture is picked through
 * the content picker and uploaded to storage. The text is then sent together with the address of
 * the uploaded picture. The storage key is checked for its shape, and the stored bytes are read
 * back from the storage plugin's escape hatch, a local directory, to prove that the exact file
 * arrived. In the second test an empty form is refused with a toast, and nothing reaches the
 * server.
 */
package com.elvirio.studio.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amplifyframework.core.Amplify;
import com.elvirio.studio.library.utils.Constants;
import com.elvirio.studio.library.utils.UIHelper;
import com.google.gson.JsonObject;
import com.telvivo.superengine.R;
import com.telvivo.superengine.host.AppHost;
import com.telvivo.superengine.host.PickerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import standin.server.ApiServer;
import standin.server.SettingApi;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private ApiServer server;

    @Before
    public void logIn() throws Exception {
        server = AppHost.startServer();
        AppHost.logIn(AppHost.register("feedback-device", 1));
        // UIHelper shows at most one toast per 2 s of wall clock, across tests as well
        Field lastToastTime = UIHelper.class.getDeclaredField("lastToastTime");
        lastToastTime.setAccessible(true);
        // Zero makes the last toast seem long past, so the next toast passes the throttle.
        lastToastTime.setLong(null, 0L);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePickedPictureIsUploadedAndItsAddressSentWithTheText() throws Exception {
        // Opens the screen through its route rather than by launching the class directly.
        ARouter.getInstance().build("/main/FeedBackActivity").navigation();
        Activity feedback = AppHost.startNextActivity();
        assertEquals(FeedBackActivity.class, feedback.getClass());
        // Granted first, so the photo click goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        feedback.findViewById(R.id.activity_feedback_photo_iv).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
        // receiveResult below matches the answer to this request through picker.intent.
        assertEquals(50030, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        byte[] png;
        try (InputStream in = getClass().getResourceAsStream("/feedback_picture.png")) {
            png = in.readAllBytes();
        }
        // a system picker answers with a content:// address
        Uri picture = PickerProvider.pick("picture.png", png);
        shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
        ImageButton photo = feedback.findViewById(R.id.activity_feedback_photo_iv);
        // The button stops showing the add placeholder once the picked image has been loaded into
        // it.
        AppHost.idleUntil(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.mipmap.icon_add_source);

        ((EditText) feedback.findViewById(R.id.activity_feedback_content_et)).setText("Calls drop");
        feedback.findViewById(R.id.activity_feedback_confirm_view).performClick();
        // The screen finishes once the feedback has been sent, so the server record is checked
        // only after that.
        AppHost.idleUntil(feedback::isFinishing);

        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        List<JsonObject> sent = SettingApi.feedbacks(server);
        assertEquals(1, sent.size());
        assertEquals("Calls drop", sent.get(0).get("content").getAsString());
        String url = sent.get(0).get("url").getAsString();
        assertTrue(url, url.startsWith(Constants.AWS_S3_BASE_URL));
        String key = url.substring(Constants.AWS_S3_BASE_URL.length());
        // The key is android/, an eight-digit segment, then a hex name of 31 or 32 digits with the
        // .png extension.
        assertTrue(key, key.matches("android/\\d{8}/[0-9a-f]{31,32}\\.png"));
        // The escape hatch is a directory here, and the object key resolves under it to the stored
        // file.
        File stored = new File((File) Amplify.Storage.getPlugin("awsS3StoragePlugin").getEscapeHatch(), key);
        assertArrayEquals(png, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void neitherTextNorPictureIsRefusedAndNothingIsSent() {
        Activity feedback = AppHost.launch(FeedBackActivity.class, new Intent());

        // Neither text nor picture, so the click must stop before any loading dialog or request.
        feedback.findViewById(R.id.activity_feedback_confirm_view).performClick();

        assertEquals("Please write something or add a picture", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that no loading started.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());
        assertTrue(SettingApi.feedbacks(server).isEmpty());
    }
}
