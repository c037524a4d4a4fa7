// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer), which can't be had here: the
// parser. decodeFromSVGAFileCacheKey reads the cached file <cache dir>/svga/<key>.svga, a zip that
// holds the movie description "movie.spec" (JSON: movie.viewBox.width/height, movie.fps,
// movie.frames), on a background thread, and calls onComplete with the movie, or onError when the
// file is missing or not such a zip, on the main thread. No image or sprite is read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "svga-parser-standin");
        t.setDaemon(true);
        return t;
    });

    private final File cacheDir;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.cacheDir = new File(context.getCacheDir(), "svga");
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    /** playCallback and alias are accepted as the SDK does and not used. */
    public void decodeFromSVGAFileCacheKey(String cacheKey, ParseCompletion callback, Object playCallback, String alias) {
        File file = new File(cacheDir, cacheKey + ".svga");
        DECODER.execute(() -> {
            SVGAVideoEntity entity = decode(file);
            if (callback != null) {
                mainHandler.post(() -> {
                    if (entity != null) {
                        callback.onComplete(entity);
                    } else {
                        callback.onError();
                    }
                });
            }
        });
    }

    private static SVGAVideoEntity decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if ("movie.spec".equals(entry.getName())) {
                    JSONObject movie = new JSONObject(read(zip)).getJSONObject("movie");
                    JSONObject viewBox = movie.getJSONObject("viewBox");
                    int fps = movie.getInt("fps");
                    int frames = movie.getInt("frames");
                    if (fps <= 0 || frames <= 0) {
                        return null;
                    }
                    return new SVGAVideoEntity(viewBox.getDouble("width"), viewBox.getDouble("height"), fps, frames);
                }
            }
            return null;
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
