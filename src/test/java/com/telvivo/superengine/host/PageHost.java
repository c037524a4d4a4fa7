package com.telvivo.superengine.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part for pages reached by deep link or by ARouter path: the system resolves a
 * deep link through the manifest's intent filters; and the paths the app asks ARouter for can be
 * recorded (whether or not a page is routed there yet) instead of being opened.
 */
public final class PageHost {

    private static final String RECORDER_PATH = "/host/PathRecorder";
    private static final List<String> PATHS = new CopyOnWriteArrayList<>();

    private PageHost() {
    }

    /**
     * Creates the activity for the implicit intent (such as a biu:// deep link) that the app
     * started last, as the system resolves it; null when it started none or none matches.
     */
    public static Activity startNextDeepLink() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return null;
        }
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return AppHost.launch(activityClass, intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** From now on ARouter navigations are recorded by path and not carried out. */
    public static void recordPaths() throws ReflectiveOperationException {
        PATHS.clear();
        RouteMeta meta = RouteMeta.build(RouteType.PROVIDER, PathRecorder.class, RECORDER_PATH, "host", -1, Integer.MIN_VALUE);
        warehouse("providersIndex").put(PretreatmentService.class.getName(), meta);
        warehouse("routes").put(RECORDER_PATH, meta);
    }

    /** Ends the recording and returns the recorded paths, in order. */
    public static List<String> stopRecordingPaths() throws ReflectiveOperationException {
        warehouse("providersIndex").remove(PretreatmentService.class.getName());
        warehouse("routes").remove(RECORDER_PATH);
        warehouse("providers").remove(PathRecorder.class);
        return new ArrayList<>(PATHS);
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> warehouse(String name) throws ReflectiveOperationException {
        Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse", true,
                LogisticsCenter.class.getClassLoader()).getDeclaredField(name);
        field.setAccessible(true);
        return (Map<K, V>) field.get(null);
    }

    /** ARouter's pretreatment hook, asked before every navigation. */
    public static final class PathRecorder implements PretreatmentService {

        @Override
        public boolean onPretreatment(Context context, Postcard postcard) {
            PATHS.add(postcard.getPath());
            return false;
        }

        @Override
        public void init(Context context) {
        }
    }
}
