/*
 * Checks how BaseActivity reacts to an ActivityFinishEvent posted on the event bus. An event that
 * names a class finishes live activities with that simple name. The flagged form finishes the
 * others and spares the named class.
 */
package com.elvirio.studio.library.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.manager.EventBusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class FirstActivity extends BaseActivity {
        @Override
        protected boolean onMyCreate(Bundle savedInstanceState) {
            return true;
        }
    }

    /**
     * Because SecondActivity subclasses FirstActivity, the first event shows that the match is by
     * class name, not by type: first stays open.
     */
    public static class SecondActivity extends FirstActivity {
    }

    @Test
    public void aFinishEventClosesTheNamedActivityOrAllButTheFilteredOne() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class).setup().get();

        EventBusManager.Instance().post(new ActivityFinishEvent("SecondActivity"));
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        // A fresh SecondActivity is needed, since the earlier one is already finishing.
        SecondActivity kept = Robolectric.buildActivity(SecondActivity.class).setup().get();
        // With true, the name marks the activity to keep, so first, which does not match, is the
        // one that finishes.
        EventBusManager.Instance().post(new ActivityFinishEvent(true, "SecondActivity"));
        assertTrue(first.isFinishing());
        assertFalse(kept.isFinishing());
    }
}
