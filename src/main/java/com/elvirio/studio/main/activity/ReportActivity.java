/*
 * Lets the user report another user whose BasicInfo arrives in the launching intent, with a
 * required reason and an optional single photo. The reason is chosen in a ReportDialog that writes
 * back into the content text view. A photo comes from the gallery picker, and onActivityResult
 * stores its path in imageUri. On confirm, imageUri decides the route: with a photo, submitReport
 * uploads it and then calls userReport with its URL; without one, userReport is called directly.
 * findDataCallBack shows a toast and closes the screen only on success.
 */
package com.elvirio.studio.main.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.activity.BasePermissionMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.BasicInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.AwsUploadUtils;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.elvirio.studio.main.view.ReportDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/ReportActivity")
public class ReportActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    /**
     * The reported user, read once in initViews; its nickname is shown and its userId goes into
     * every report request.
     */
    private BasicInfo basicInfo;

    private ImageView addPhotoIv;
    private TextView contentTv;
    private View confirmView;
    /**
     * Local path of the picked image, null until onActivityResult stores a pick; a later pick
     * replaces it, and confirm uses it to choose between uploading first or reporting at once.
     */
    private String imageUri;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        return true;
    }

    @Override
    protected void initViews() {
        // No null check follows, so this screen must be launched with a "basicInfo" extra or the
        // next lines fail.
        basicInfo = getIntent().getParcelableExtra("basicInfo");
        confirmView = findViewById(R.id.activity_report_confirm_view);
        addPhotoIv = findViewById(R.id.activity_report_add_photo_iv);
        contentTv = findViewById(R.id.activity_report_content_tv);
        TextView nameTv = findViewById(R.id.activity_report_name_tv);
        nameTv.setText(basicInfo.getNickName());
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        addPhotoIv.setOnClickListener(new ClickListener());
        contentTv.setOnClickListener(new ClickListener());
    }


    @Override
    protected void onDelayClick(View v) {
        // The content text view also serves as the reason picker: its current text seeds the
        // dialog as "content", and operateSuccess writes the chosen reason back, which confirm
        // later reads.
        if (v.getId() == R.id.activity_report_content_tv) {
            ReportDialog reportDialog = new ReportDialog();
            Bundle bundle = new Bundle();
            bundle.putString("content", contentTv.getText().toString());
            reportDialog.setArguments(bundle);
            reportDialog.setOperateListener(new ReportDialog.OperateListener() {
                @Override
                public void operateSuccess(String content) {
                    contentTv.setText(content);
                }
            });

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(reportDialog, "reportDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state was
            // saved, at the cost of the dialog not being restored in that case.
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.activity_report_add_photo_iv) {
            //添加一张图片,
            showResourceSelectDialog(null);
        } else if (v.getId() == R.id.activity_report_confirm_view) {
            String content = contentTv.getText().toString();
            // An empty reason stops the submit with a toast, so no request is sent without one.
            if (StringUtils.isEmpty(content)) {
                UIHelper.showToast(R.string.lab_please_select_reason);
                return;
            }

            //判断是否有图片， 如果有图片，上传到s3，然后提交，如果没有直接提交
            if (imageUri != null) {
                // The report call happens later, inside submitReport's upload callback.
                submitReport(content);
            } else {
                // No image URL is sent; the trailing true is the same flag passed on the upload
                // path.
                mPresenter.userReport(content, basicInfo.getUserId(), null,true);
            }
        }
    }


    /**
     * Without storage permission this call only requests it with PERMISSION_REQUEST_WRITE_CODE;
     * the gallery is not opened here.
     */
    @Override
    public void showResourceSelectDialog(Object obj) {
        super.showResourceSelectDialog(obj);
        //判断是否有相关权限
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean isHasPermission = UIHelper.isHasPermission(mActivity, permissions);
        if (!isHasPermission) {
            requestPermission(PERMISSION_REQUEST_WRITE_CODE);
        } else {
            // Allows one image, no GIFs, in portrait with three columns; the request code 50030
            // must match the check in onActivityResult.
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

        // Stays empty when the pick was cancelled or returned nothing, and then nothing else
        // changes.
        String path = "";

        if (requestCode == 50030 && resultCode == RESULT_OK) {
            List<LocalMedia> obtainMultipleResult = PictureSelector.obtainMultipleResult(data);
            if (obtainMultipleResult != null && obtainMultipleResult.size() > 0) {
                LocalMedia localMedia = obtainMultipleResult.get(0);
                // From API 29 the LocalMedia's Android Q path is used rather than getPath, and
                // that path is what Glide loads and imageUri keeps.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    path = localMedia.getAndroidQToPath();
                } else {
                    path = localMedia.getPath();
                }
                //显示图片
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_add_source).centerCrop();
                // The add-photo icon shows while loading, and the picked image then replaces it
                // centre-cropped in the same view.
                Glide.with(App.mContext).load(path).apply(options).into(addPhotoIv);
                imageUri = path;
            }
        }
        // Runs for every request code, so results not handled here still reach the base activity.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Uploads the single picked file and reports once all uploads have called back. Files and
     * returned URLs are matched by count: with one file, the first callback, at position 0, makes
     * the URL count 1, equal to the file count, which triggers the report using the URL at key 0.
     */
    private void submitReport(String content) {
        List<File> resourceFiles = new ArrayList<>();
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        showDialog(false);
        resourceFiles.add(new File(imageUri));

        new AwsUploadUtils() {
            @Override
            public void uploadCallback(String fileUrl, int position) {
                // The put and the size check must happen together under the lock so that only the
                // callback that completes the set starts the report.
                synchronized (imgNetWorkUrls) {//多线程回调加锁
                    imgNetWorkUrls.put(position, fileUrl);//key=0，我只选了一张图片
                    //当回传的图片和将要上传的图片集合个数相等时，再发布动态
                    if (imgNetWorkUrls.size() == resourceFiles.size()) {
                        // The dialog and presenter are touched from the UI thread, since the
                        // upload callback may arrive on another thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                //上传成功后确认举报
                                String imgUrl = imgNetWorkUrls.get(0);
                                mPresenter.userReport(content, basicInfo.getUserId(), imgUrl,true);
                            }
                        });
                    }
                }
            }
        }.uploadImgFiles(resourceFiles);
    }


    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Success requires both the success flag and code 200; anything else keeps the screen open
        // and shows the result's message or the network fallback.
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
