/*
 * Downloads a file from a URL on a background thread into an svga folder under the app cache
 * directory, naming it by the MD5 of the URL plus the URL's extension, and reuses that file
 * without downloading when it already exists. onPreExecute creates the folder, doInBackground
 * returns the cached or freshly written file (or null), and onPostExecute either passes the result
 * to the listener or, with no listener, opens a gift play screen through ARouter using the file
 * name without its extension.
 */
package com.elvirio.studio.library.utils;

import android.os.AsyncTask;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.GiftInfo;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncGiftCache extends AsyncTask<String, Integer, File> {
    private GiftInfo giftInfo;
    private OnGiftCacheListener onGiftCacheListener;

    public AsyncGiftCache(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    /**
     * With this constructor the listener branch of onPostExecute is taken; the other constructor
     * leaves the listener null, which leads to navigation instead.
     */
    public AsyncGiftCache(OnGiftCacheListener onGiftCacheListener) {
        this.onGiftCacheListener = onGiftCacheListener;
    }

    @Override
    protected void onPreExecute() {
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File file = new File(cachePath, "/svga/");
        if (!file.exists()) file.mkdirs();
        super.onPreExecute();
    }

    private File getGiftFile(String url) {
        String md5 = Tools.md5(url);
        // The extension keeps its dot: a URL ending in "/a.svga" gives ".svga". A URL with no '.'
        // makes lastIndexOf return -1, and substring then throws before any download starts.
        String fileType = url.substring(url.lastIndexOf("."));
        String cachePath = App.mContext.getCacheDir().getAbsolutePath();
        File file = new File(cachePath, "/svga/");
        return new File(file, md5 + fileType);
    }


    @Override
    protected File doInBackground(String... params) {
        File file = getGiftFile(params[0]);
        // A cache hit returns at once, without opening a connection.
        if (file.exists()) return file;

        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Only a 200 response creates and fills the file; any other code falls through to the
            // final return null and leaves nothing on disk.
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The finally block still runs, and a failed close of the file there turns this
                // result into null.
                return file;
            }
        } catch (Exception ignored) {
            // a download cut off partway must not stay in the cache, where a later call would
            // take it for the whole file
            file.delete();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ignored) {
                // a failed close means the cached file can't be trusted
                file.delete();
                return null;
            }
        }
        // Reached for a non-200 response, or after an exception has deleted the partial file.
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (onGiftCacheListener == null) {
            if (file != null) {
                String name = file.getName();
                // Cached names are an MD5 digest plus an extension, so this stem is the digest
                // that the play screen receives.
                String svgaName = name.substring(0, name.lastIndexOf("."));
                ARouter.getInstance().build("/interact/GiftPlayActivity")
                        .withString("svgaName", svgaName)
                        .navigation();
            }
        } else {
            onGiftCacheListener.onPostExecute(file);
        }
    }


    public interface OnGiftCacheListener {
        void onPostExecute(File file);
    }

}
