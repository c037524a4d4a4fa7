/*
 * Checks EventBusManager delivery to a plain object with an onEventMainThread method. Registering
 * the same object twice still delivers each event once, unregistering stops delivery, and an event
 * posted from a worker thread is handled on the main looper.
 */
package com.elvirio.studio.library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusManagerTest {

    /**
     * Records each event it receives, together with whether that delivery ran on the main looper,
     * at the same index.
     */
    public static class Subscriber {
        final List<String> events = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();

        public void onEventMainThread(String event) {
            events.add(event);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @Test
    public void deliversToOnEventMainThreadOnceEvenWhenRegisteredTwice() {
        Subscriber subscriber = new Subscriber();
        EventBusManager.Instance().register(subscriber);
        // The duplicate register must not add a second delivery, since the expected list holds
        // first only once.
        EventBusManager.Instance().register(subscriber);
        EventBusManager.Instance().post("first");
        EventBusManager.Instance().unregister(subscriber);
        // Posted after unregister, so it must not reach the list.
        EventBusManager.Instance().post("after unregister");

        assertEquals(List.of("first"), subscriber.events);
    }

    @Test
    public void anEventPostedOnAnotherThreadArrivesOnTheMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventBusManager.Instance().register(subscriber);
        Thread poster = new Thread(() -> EventBusManager.Instance().post("from worker"));
        poster.start();
        // join makes sure the post has happened before the main looper is idled, so the queued
        // delivery runs during idleMainLooper.
        poster.join();
        ShadowLooper.idleMainLooper();
        EventBusManager.Instance().unregister(subscriber);

        assertEquals(List.of("from worker"), subscriber.events);
        // True shows that the handler ran on the main looper even though the post came from the
        // worker.
        assertTrue(subscriber.onMainThread.get(0));
    }
}
