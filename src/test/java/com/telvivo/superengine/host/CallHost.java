package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.exception.NoRouteFoundException;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elvirio.studio.interact.entity.CallStatusInfo;
import com.elvirio.studio.interact.manager.AgoraEngineManager;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.AesEncryptUtils;
import com.elvirio.studio.library.utils.Tools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part of the call and gift tests: deep links resolved as the system does, the app's
 * IntentServices run as the system would, stand-in targets for routes of screens not in this build,
 * and requests to the server stand-in made as another user.
 */
public final class CallHost {

    private CallHost() {
    }

    /**
     * Robolectric's media player prepares only the sounds it is told about: here every sound (the
     * ring tones) lasts an hour.
     */
    public static void letSoundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** The ringtone that a call screen holds (its mediaPlayer field), or null. */
    public static MediaPlayer ringtoneOf(Activity screen) throws ReflectiveOperationException {
        Field field = screen.getClass().getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(screen);
    }

    /**
     * The app's RTC engine and call state are one for the process, and a test's activities are not
     * destroyed when it ends: a test that ends in a call leaves its channel and clears the state,
     * as the call screens do when they close.
     */
    public static void endCall() {
        AgoraEngineManager.Instance().getmRtcEngine().leaveChannel();
        AgoraEngineManager.Instance().getGlobalUtils().setCalling(false);
        AgoraEngineManager.Instance().getGlobalUtils().reSet();
    }

    /** Logs the app's user in to RTM as the launcher does, and waits until a peer can reach it. */
    public static void logInRtm(String userId, Peer witness) throws InterruptedException {
        ((App) App.mContext).loginRtmClient(userId);
        AppHost.idleUntil(() -> witness.canReach(userId));
    }

    /**
     * Creates the activity that the app asked for last; an implicit intent (a biu:// link) goes to
     * the activity whose intent filter takes it.
     */
    public static Activity startNextActivity() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        }
        return AppHost.launch(Class.forName(name).asSubclass(Activity.class), intent);
    }

    /** Runs the IntentServices that the app started, in order, and returns their intents. */
    public static List<Intent> runStartedServices() throws ClassNotFoundException {
        List<Intent> ran = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            ran.add(intent);
        }
        return ran;
    }

    /**
     * Serves a route whose screen another issue brings with a stand-in target, while this build has
     * no class for it.
     */
    public static void routeIfMissing(String path, RouteType type) {
        try {
            LogisticsCenter.completion(ARouter.getInstance().build(path));
        } catch (NoRouteFoundException e) {
            String group = path.substring(1, path.indexOf('/', 1));
            Class<?> target = type == RouteType.ACTIVITY ? RoutedActivity.class : RoutedDialog.class;
            ARouter.getInstance().addRouteGroup(routes ->
                    routes.put(path, RouteMeta.build(type, target, path, group, -1, Integer.MIN_VALUE)));
        }
    }

    /** The events of the call reports that the app started, after running their service. */
    public static List<Integer> reportedCallEvents() throws ClassNotFoundException {
        List<Integer> events = new ArrayList<>();
        for (Intent intent : runStartedServices()) {
            CallStatusInfo info = intent.getParcelableExtra("callStatusInfo");
            if (info != null) {
                events.add(info.getEvent());
            }
        }
        return events;
    }

    /** The stand-in target of a dialog route. */
    public static class RoutedDialog extends DialogFragment {
    }

    /** The stand-in target of an activity route. */
    public static class RoutedActivity extends Activity {
    }

    /**
     * Puts a gift's animation in the gift cache, as AsyncGiftCache leaves it there after a
     * download: an SVGA movie (a zip with its movie.spec) of the given frames at 10 frames a second.
     */
    public static File cacheGiftAnimation(String svgUrl, int frames) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "svga/" + Tools.md5(svgUrl) + ".svga");
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("movie.spec"));
            zip.write(("{\"movie\":{\"viewBox\":{\"width\":300,\"height\":300},\"fps\":10,\"frames\":" + frames + "}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Clicks the item of a list or grid (the row under root) that shows the text. */
    public static void clickItemShowing(View root, String text) {
        View found = find(root, text);
        while (!(found.getParent() instanceof RecyclerView) && !(found.getParent() instanceof AdapterView)) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts a JSON body to the server as the user with that server token; returns the data. */
    public static String postAs(String serverToken, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Tools.getCompleteUrl(path)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("token", serverToken);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject envelope = JsonParser.parseString(reply).getAsJsonObject();
        if (envelope.get("code").getAsInt() != 200) {
            throw new AssertionError(path + ": " + envelope.get("message").getAsString());
        }
        return AesEncryptUtils.aesDecrypt(envelope.get("data").getAsString(), "YOUR_AES_KEY");
    }
}
