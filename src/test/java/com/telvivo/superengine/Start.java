package com.telvivo.superengine;

import android.app.Activity;
import android.content.Intent;

import com.telvivo.superengine.activity.LauncherActivity;
import com.telvivo.superengine.host.AppHost;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.server.ApiServer;

/**
 * The start: runs the app under Robolectric, its host, from a plain main() (JUnitCore drives
 * Robolectric's runner). The API server stand-in comes up, BiuApp is created from the manifest,
 * LauncherActivity is launched, the clock passes its wait, and the screen that follows is
 * printed. Not named *Test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = AppHost.startServer();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            AppHost.launch(LauncherActivity.class, launch);
            AppHost.advanceClock(Duration.ofSeconds(3));
            Activity screen = AppHost.startNextActivity();
            System.out.println("On screen: " + screen.getClass().getName());
            for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        } finally {
            server.stop();
        }
    }
}
