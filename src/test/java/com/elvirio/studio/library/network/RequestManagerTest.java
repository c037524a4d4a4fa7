/*
 * Feeds raw response bodies into RequestManager.requestResult and reads the Result it passes to
 * the callback once the main looper runs. An envelope with code, success, message and encrypted
 * data yields its fields with the data decrypted, while a body without an envelope becomes the
 * data itself. An empty body, or data that does not decrypt, fails. A code starting with 85 clears
 * the stored user and opens the splash screen without calling back. The last test sends a real
 * login request to the server and reads back its error code.
 */
package com.elvirio.studio.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.utils.AesEncryptUtils;
import com.elvirio.studio.library.utils.Tools;
import com.telvivo.superengine.activity.SplashActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /**
     * Every Result the callback receives, in order; answer returns only the first one.
     */
    private final List<Result> results = new ArrayList<>();
    private RequestManager requestManager;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The callback adds each Result here, and the tag is echoed back on each Result.
        requestManager = new RequestManager("tag", activity, results::add);
    }

    /**
     * Delivers a body and runs the main looper so the callback has fired; null means nothing was
     * delivered.
     */
    private Result answer(String body) {
        requestManager.requestResult(body);
        ShadowLooper.idleMainLooper();
        return results.isEmpty() ? null : results.get(0);
    }

    @Test
    public void anEnvelopeGivesItsFieldsWithTheDataDecrypted() throws Exception {
        // Data is encrypted with the key that requestResult decrypts with, so it comes back as the
        // plain JSON.
        String data = AesEncryptUtils.aesEncrypt("{\"coins\":5}", "YOUR_AES_KEY");
        Result result = answer("{\"code\":200,\"success\":true,\"message\":\"ok\",\"data\":\"" + data + "\"}");
        assertTrue(result.requestSuccess());
        assertEquals("ok", result.getMessage());
        assertEquals("{\"coins\":5}", result.getData());
        assertEquals("tag", result.getTag());
    }

    @Test
    public void aBodyWithoutEnvelopeIsTakenAsItsData() {
        Result result = answer("{\"coins\":5}");
        assertTrue(result.requestSuccess());
        assertEquals("{\"coins\":5}", result.getData());
    }

    @Test
    public void anEmptyBodyOrOneThatDoesNotDecryptFails() {
        assertFalse(answer("").isSuccess());
        // Cleared so the next answer reads its own Result instead of the earlier one.
        results.clear();
        // The envelope is valid, but data that is not ciphertext makes the whole result fail.
        assertFalse(answer("{\"code\":200,\"success\":true,\"data\":\"not encrypted\"}").isSuccess());
    }

    @Test
    public void aCodeStartingWith85LogsOutInsteadOfAnswering() throws Exception {
        // A logged-in user is stored first, so the logout shows as the user info turning null.
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(
                "{\"token\":\"t\",\"userInfo\":{\"userId\":\"1\"}}"));
        // 8501 starts with 85, so no Result reaches the callback and answer returns null.
        assertNull(answer("{\"code\":8501,\"success\":false,\"data\":\"\"}"));

        assertNull(AppUserManager.Instance().getUserDetailInfo());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRequestToTheServerComesBackDecrypted() throws Exception {
        ApiServer server = AppHost.startServer();
        try {
            // An unknown identity, so the server answers with an error envelope, which is
            // decrypted like any other.
            requestManager.postAsync(Tools.getCompleteUrl("api/auth/login"), "{\"identity\":\"unknown\",\"identityType\":6}");
            AppHost.idleUntil(() -> !results.isEmpty());
            // The server's error code passes through unchanged, and success is false.
            assertEquals(10201, results.get(0).getCode());
            assertFalse(results.get(0).isSuccess());
        } finally {
            // Stopped in finally, because this test starts its own server.
            server.stop();
        }
    }
}
