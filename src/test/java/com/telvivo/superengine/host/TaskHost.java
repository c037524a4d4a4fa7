package com.telvivo.superengine.host;

import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.network.OkHttpManager;
import com.elvirio.studio.library.utils.Tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import standin.server.ApiServer;

/**
 * The host's part for the task and reward rules: requests sent as the logged-in user, days passing
 * on the server stand-in's clock, and a coin purchase that the store confirmed (which only a test
 * can make happen).
 */
public final class TaskHost {

    private TaskHost() {
    }

    /** Posts the JSON to the endpoint with the stored user's token, as the app's requests go. */
    public static Result post(String path, String json) {
        return new OkHttpManager().postSync(Tools.getCompleteUrl(path), json, true);
    }

    /** The user's coin balance as the server keeps it. */
    public static int coins() {
        return Integer.parseInt(post("api/person/center/find/coins", "{}").getData());
    }

    /** Moves the server's clock on by whole days. */
    public static void passDays(ApiServer server, int days) throws ReflectiveOperationException {
        Object store = field(ApiServer.class, "store").get(server);
        Field clock = field(store.getClass(), "clock");
        clock.set(store, Clock.offset((Clock) clock.get(store), Duration.ofDays(days)));
    }

    /** Stops the server's clock at the given time of today. */
    public static void stopClock(ApiServer server, LocalTime time) throws ReflectiveOperationException {
        Object store = field(ApiServer.class, "store").get(server);
        Field clock = field(store.getClass(), "clock");
        ZoneId zone = ((Clock) clock.get(store)).getZone();
        clock.set(store, Clock.fixed(LocalDate.now(zone).atTime(time).atZone(zone).toInstant(), zone));
    }

    /** A coin purchase of the user that the store confirmed, as the server records it. */
    public static void recharged(ApiServer server, String userId, int coins) throws ReflectiveOperationException {
        Object store = field(ApiServer.class, "store").get(server);
        Method byId = store.getClass().getDeclaredMethod("byId", String.class);
        byId.setAccessible(true);
        Object user = byId.invoke(store, userId);
        Method recharged = Class.forName("standin.server.TaskApi")
                .getDeclaredMethod("recharged", ApiServer.class, user.getClass(), int.class);
        recharged.setAccessible(true);
        recharged.invoke(null, server, user, coins);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
