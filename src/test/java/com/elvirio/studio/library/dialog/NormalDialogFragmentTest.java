/*
 * Checks that the loading dialog NormalDialogFragment shows under the loadingDialog tag is gone
 * after two overlapping show calls and a single dismiss. This matches a screen that starts a
 * second request before the first one is answered.
 */
package com.elvirio.studio.library.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NormalDialogFragmentTest {

    /** A dialog that shows the loading dialog while a request runs, as the app's dialogs do. */
    public static class RequestingDialog extends NormalDialogFragment {
        void requestStarted() {
            showDialog(false);
        }

        void requestAnswered() {
            dismissDialog();
        }
    }

    @Test
    public void twoOverlappingRequestsLeaveNoLoadingDialogOnceAnswered() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager fragments = host.getSupportFragmentManager();
        RequestingDialog dialog = new RequestingDialog();
        // commitNow attaches the fragment at once, so showDialog has a fragment manager to add to.
        fragments.beginTransaction().add(dialog, "dialog").commitNow();

        dialog.requestStarted();
        // Idling runs the pending transaction, so the tag lookup can see the dialog.
        ShadowLooper.idleMainLooper();
        assertNotNull(fragments.findFragmentByTag("loadingDialog"));
        // The second show overlaps the first, yet the single dismiss below must clear everything,
        // leaving no loading dialog behind.
        dialog.requestStarted();
        ShadowLooper.idleMainLooper();
        dialog.requestAnswered();
        ShadowLooper.idleMainLooper();
        assertNull(fragments.findFragmentByTag("loadingDialog"));
    }
}
