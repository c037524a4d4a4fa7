package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PathReplaceService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The host's part for deep links (implicit intents, resolved through the manifest's intent filters
 * as the system does) and for the ARouter paths the app asks for, whether or not a route answers
 * them yet.
 */
public final class DiscoverHost {

    private static final String RECORDER_PATH = "/host/RouteRecorder";
    private static final List<String> PATHS = Collections.synchronizedList(new ArrayList<>());

    private DiscoverHost() {
    }

    /**
     * Creates the activity that the intent the app sent last resolves to, as the system would.
     */
    public static Activity startNextDeepLink() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return AppHost.launch(activityClass, intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /**
     * From now on every path the app builds with ARouter goes into the list returned (ARouter asks
     * its PathReplaceService for each one; this one records it and leaves it as it is).
     */
    public static List<String> recordRoutes() {
        PATHS.clear();
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, Recorder.class, RECORDER_PATH, "host", -1, Integer.MIN_VALUE);
        warehouse("providersIndex").put(PathReplaceService.class.getName(), meta);
        warehouse("routes").put(RECORDER_PATH, meta);
        return PATHS;
    }

    public static void stopRecordingRoutes() {
        warehouse("providersIndex").remove(PathReplaceService.class.getName());
        warehouse("routes").remove(RECORDER_PATH);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> warehouse(String name) {
        try {
            Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
            field.setAccessible(true);
            return (Map<String, Object>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Recorder implements PathReplaceService {

        @Override
        public String forString(String path) {
            PATHS.add(path);
            return path;
        }

        @Override
        public Uri forUri(Uri uri) {
            return uri;
        }

        @Override
        public void init(Context context) {
        }
    }
}
