/*
 * Opens the local picture viewer on two files written to app storage, starting at the second, and
 * checks the page counter and the pager size. It then deletes the shown picture through its
 * confirm dialog. The viewer must finish with RESULT_OK and return, under the same resourceUris
 * key, a list that holds only the surviving path.
 */
package com.elvirio.studio.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.elvirio.studio.library.R;
import com.telvivo.superengine.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NativeResourceCheckActivityTest {

    @Test
    public void itShowsLocalPicturesAndHandsBackTheListWithoutTheDeletedOne() throws Exception {
        ArrayList<String> pictures = new ArrayList<>();
        for (String name : Arrays.asList("first.jpg", "second.jpg")) {
            File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            // The bytes need not form a real image, since the test checks only counts and paths.
            Files.write(picture.toPath(), new byte[]{1, 2, 3});
            pictures.add(picture.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeResourceCheckActivity.class)
                .putStringArrayListExtra("resourceUris", pictures).putExtra("position", 1);
        NativeResourceCheckActivity viewer = AppHost.launch(NativeResourceCheckActivity.class, intent);
        assertEquals("2/2", ((Button) viewer.findViewById(R.id.activity_image_check_finish_bt)).getText().toString());
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.activity_image_check_vp)).getAdapter().getCount());

        // Deletes the picture at the current position, the second one, once the positive button
        // confirms.
        viewer.findViewById(R.id.activity_image_check_delete_ib).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the finish and the result are in place before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Only first.jpg remains, because the path at index 1 has been removed from the returned
        // list.
        assertEquals(Collections.singletonList(pictures.get(0)), shadowOf(viewer).getResultIntent().getStringArrayListExtra("resourceUris"));
    }
}
