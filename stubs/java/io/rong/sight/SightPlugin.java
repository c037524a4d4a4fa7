// Stand-in for the RongCloud IM SDK (not obtainable here): SightPlugin is the short-video button
// of the input area. A click starts the system video recorder (MediaStore.ACTION_VIDEO_CAPTURE,
// limited to RongIMClient's video limit); the recorded video is sent as a SightMessage to the
// extension's conversation.
package io.rong.sight;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

public class SightPlugin implements IPluginModule {

    private static final int REQUEST_SIGHT = 104;

    private Conversation.ConversationType conversationType;
    private String targetId;
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_menu_camera);
    }

    @Override
    public String obtainTitle(Context context) {
        return "Video";
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onClick(Fragment currentFragment, RongExtension extension) {
        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        context = currentFragment.getContext() == null ? null : currentFragment.getContext().getApplicationContext();
        // Recording is handed to the system video recorder here. The SDK's plugin records in its
        // own activity instead.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, RongIMClient.getInstance().getVideoLimitTime());
        try {
            currentFragment.startActivityForResult(intent, extension.getPluginRequestCode(REQUEST_SIGHT, this));
        } catch (ActivityNotFoundException e) {
            Log.w("SightPlugin", "No video recorder");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || conversationType == null || targetId == null) {
            return;
        }
        Uri video = data.getData();
        // This sends with sendMessage, so the video is never uploaded. The SDK sends a sight
        // message as a media message, which uploads the file first.
        RongIM.getInstance().sendMessage(
                Message.obtain(targetId, conversationType, SightMessage.obtain(video, durationSeconds(video))),
                null, null, null);
    }

    /** The video's length in whole seconds, 0 when it cannot be read. */
    private int durationSeconds(Uri video) {
        if (context == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, video);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }
}
