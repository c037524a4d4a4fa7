package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirio.studio.library.utils.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.ApiServer;

/**
 * The host's part of running the app under Robolectric: the API server stand-in, the activities
 * that the app starts, the main looper and the screen's texts.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the API server stand-in and points the app's own setting, the domainName
     * preference, at it.
     */
    public static ApiServer startServer() {
        ApiServer server = ApiServer.start();
        Tools.updateDataSp("domainName", server.baseUrl());
        return server;
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Creates the activity that the app asked for last, as the system would; null when it asked
     * for none.
     */
    public static Activity startNextActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(activityClass, intent);
    }

    /**
     * Runs the main looper until the condition holds: requests are answered on OkHttp's threads
     * and handed to the main thread.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there within 10 s");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    public static void advanceClock(Duration duration) {
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * The texts that the views under root show, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
