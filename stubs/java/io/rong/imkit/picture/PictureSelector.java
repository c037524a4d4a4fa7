// Stand-in for the RongCloud IM SDK (not obtainable here): PictureSelector starts a picture
// selection for an activity or fragment (see PictureSelectionModel) and reads the picked items
// back from the result intent. A picked content:// item is copied into the cache (the context that
// the kit was initialized with) and handed back as that copy's file path, as the app opens files;
// an item that can't be read is left out.
package io.rong.imkit.picture;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import io.rong.imkit.picture.entity.LocalMedia;
import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /** The items of a picker result: its clip data items, else its data URI; empty for none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    addMedia(result, uri, data.getType());
                }
            }
        } else if (data.getData() != null) {
            addMedia(result, data.getData(), data.getType());
        }
        return result;
    }

    private static void addMedia(List<LocalMedia> result, Uri uri, String mimeType) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            result.add(new LocalMedia(uri.getPath(), mimeType));
            return;
        }
        Context context = RongIMClient.getInstance().getContext();
        String type = mimeType != null ? mimeType : context.getContentResolver().getType(uri);
        String name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (!name.contains(".") && extension != null) {
            name += "." + extension;
        }
        File copy = new File(context.getCacheDir(), "picked/" + System.nanoTime() + "_" + name);
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            result.add(new LocalMedia(copy.getPath(), type));
        } catch (IOException e) {
            copy.delete();
        }
    }
}
