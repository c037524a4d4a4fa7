package com.elvirio.studio.library.manager;

import de.greenrobot.event.EventBus;

/**
 * 事件总线: EventBus 2.x, whose subscribers are the public onEventMainThread(X) methods.
 */
public class EventBusManager {

    private static final EventBusManager ourInstance = new EventBusManager();

    public static EventBusManager Instance() {
        return ourInstance;
    }

    private EventBusManager() {
    }

    /**
     * A subscriber that is registered already stays as it is, since EventBus throws on a second
     * register of the same object.
     */
    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
