/*
 * Image-picker plugin for the chat input bar that lets the user pick one picture, or a video when
 * the resource flag allows, and sends it as an image message. onClick records the conversation and
 * a request code, then opens the picker directly or asks for storage permissions first.
 * onRequestPermissionResult opens the picker once those permissions are granted. The picker
 * answers through onActivityResult, which sends each chosen file to the conversation stored by the
 * last onClick.
 */
package com.elvirio.studio.library.rong;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.utils.UIHelper;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.picture.PictureSelectionModel;
import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 图片选择插件, 采用 RC 框架内部「图片选择插件」，仅仅修复可选择的图片和视频数量
 */
public class AppImagePlugin extends ImagePlugin {

    // 图片选择插件默认 RequestCode.
    private int mRequestCode = -1;
    WeakReference<RongExtension> mExtension;
    /**
     * targetId and conversationType are set only in onClick and read in onActivityResult, so a
     * picked file goes to the conversation of the most recent click.
     */
    String targetId;
    Conversation.ConversationType conversationType;

    public void onClick(Fragment currentFragment, RongExtension extension) {

        conversationType = extension.getConversationType();
        targetId = extension.getTargetId();
        // forResult later reuses this code, so the picker must not be opened before this
        // assignment; until then the field holds -1.
        mRequestCode = extension.getPluginRequestCode(188, this);
        mExtension = new WeakReference<>(extension);

        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // With both permissions already granted the picker opens at once; otherwise the extension
        // asks for them and the answer arrives in onRequestPermissionResult.
        if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
            openPictureSelector(currentFragment);
        } else {
            extension.requestPermissionForPluginResult(permissions, 255, this);
        }
    }

    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.rc_ext_plugin_image_selector);
    }

    public String obtainTitle(Context context) {
        return UIHelper.getString(R.string.rc_plugin_image);
    }

    /**
     * The picked picture goes out as an image message in the conversation captured by onClick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Each returned item becomes its own message built from its local file path, with the same
        // file URI used for both image URIs; sendMessage gets null for its remaining arguments.
        for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
            Uri uri = Uri.fromFile(new File(media.getPath()));
            Message message = Message.obtain(targetId, conversationType, ImageMessage.obtain(uri, uri));
            RongIM.getInstance().sendMessage(message, null, null, null);
        }
    }

    public boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode, String[] permissions, int[] grantResults) {

        // Permissions are checked again rather than read from grantResults; the failure alert is
        // skipped when the fragment is no longer attached to an activity.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), permissions)) {
            openPictureSelector(fragment);
        } else if (fragment.getActivity() != null) {
            extension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), permissions, grantResults));
        }

        return true;
    }

    private void openPictureSelector(Fragment fragment) {

        // A detached fragment has no context, so in that case the picker is quietly not opened.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        // rc_media_selector_contain_video -> true , 图片、视频全选， false , 仅图片支持选择
        boolean supportVideo = fragment.getContext().getResources().getBoolean(R.bool.rc_media_selector_contain_video);
        // Selection is capped at one item, videos are limited to the client's configured duration,
        // the screen is locked to portrait, and GIFs can be picked from a three-column grid.
        PictureSelectionModel selectionModel = PictureSelector.create(fragment)
                .openGallery(supportVideo ? PictureMimeType.ofAll() : PictureMimeType.ofImage())
                .loadImageEngine(GlideKitImageEngine.getInstance())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .videoDurationLimit(RongIMClient.getInstance().getVideoLimitTime())
                .maxSelectNum(1);

        selectionModel.imageSpanCount(3)
                .isGif(true)
                .forResult(mRequestCode);
    }
}
