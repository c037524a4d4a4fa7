/*
 * Lets the user send feedback text with at most one gallery image. The photo button opens a
 * single-image picker, onActivityResult previews the chosen file and stores its path in imageUri,
 * and the send button submits through the presenter. With an image, the file is uploaded first and
 * the presenter call waits for the upload callback; without one, the text is submitted directly.
 * findDataCallBack closes the screen after a successful reply.
 */
package com.elvirio.studio.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elvirio.studio.library.activity.BasePermissionMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.AwsUploadUtils;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/FeedBackActivity")
public class FeedBackActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private ImageButton addPhotoIb;
    private EditText contentEt;
    private Button sendBt;
    /**
     * Local path of the picked image, null until a picture is chosen; it decides both whether
     * empty text may be sent and whether send goes through the upload path.
     */
    private String imageUri;

    @Override
    protected boolean onMyCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_feedback);
        return true;
    }

    @Override
    protected void initViews() {
        addPhotoIb = findViewById(R.id.activity_feedback_photo_iv);
        contentEt = findViewById(R.id.activity_feedback_content_et);
        sendBt = findViewById(R.id.activity_feedback_confirm_view);

        UIHelper.showKeyBoard(contentEt);
    }

    @Override
    protected void initListener() {
        addPhotoIb.setOnClickListener(new ClickListener());
        sendBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_feedback_photo_iv) {
            showResourceSelectDialog(null);
        } else if (v.getId() == R.id.activity_feedback_confirm_view) {
            String content = contentEt.getText().toString();
            // Submission is refused only when there is neither text nor an image; an image alone
            // is sent with empty text.
            if (StringUtils.isEmpty(content) && imageUri == null) {
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            if (imageUri != null) {
                submitFeedback(content);
            } else {
                mPresenter.submitFeedback(content, null, true);
            }
        }
    }


    /**
     * Shows the progress dialog, uploads the picked file, and submits the feedback once every file
     * has reported back with its remote url.
     */
    private void submitFeedback(String content) {
        List<File> resourceFiles = new ArrayList<>();
        // Remote urls are keyed by the sort value that each upload callback reports, so the order
        // in which uploads complete does not matter.
        SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        showDialog(false);
        resourceFiles.add(new File(imageUri));
        new AwsUploadUtils() {
            @Override
            public void uploadCallback(String url, int sort) {
                // Callbacks may arrive off the UI thread, so the shared array is updated and
                // counted under its own lock; the size check passes once the count reaches the
                // file count, which here is 1.
                synchronized (imgNetWorkUrls) {
                    imgNetWorkUrls.put(sort, url);
                    if (imgNetWorkUrls.size() == resourceFiles.size()) {
                        // Dismissing the dialog and calling the presenter must happen on the UI
                        // thread, hence the hop.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // Reads the url stored under key 0 and sends it as the feedback
                                // image url.
                                String headImgUrl = imgNetWorkUrls.get(0);
                                mPresenter.submitFeedback(content, headImgUrl, true);
                            }
                        });
                    }
                }
            }
        }.uploadImgFiles(resourceFiles);
    }


    @Override
    public void showResourceSelectDialog(Object obj) {
        super.showResourceSelectDialog(obj);
        // Storage permission must be granted before the gallery opens.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without the permission only the request is made; the gallery is not opened during this
        // call.
        if (!UIHelper.isHasPermission(mActivity, permissions)) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            // The picker allows one still image only (GIFs excluded), in portrait with three
            // columns; 50030 is the request code that onActivityResult matches.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .forResult(50030);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50030 && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
            if (localMediaList != null && localMediaList.size() > 0) {
                LocalMedia localMedia = localMediaList.get(0);
                String imgUrl;
                // The path source depends on the SDK level; either value is later wrapped in a
                // File and uploaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imgUrl = localMedia.getAndroidQToPath();
                } else {
                    imgUrl = localMedia.getPath();
                }
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.icon_add_source)
                        .centerCrop();
                // Previews the choice inside the add button itself, center-cropped, with the add
                // icon as the placeholder while the image loads.
                Glide.with(App.mContext).load(imgUrl).apply(requestOptions).into(addPhotoIb);
                // A later pick replaces the earlier one, since only one image is kept.
                imageUri = imgUrl;
            }
        }
        // Called for every result, including 50030, so the base class still sees it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // On success a toast is shown and the screen closes; otherwise it stays open with the text
        // and image kept, so the user can send again.
        if (result.isSuccess() && result.getCode() == 200) {
            UIHelper.showToast(R.string.lab_success);
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
