/*
 * Gates a video call on three runtime permissions through EasyPermissions, asking only for those
 * not yet held. The system result is forwarded to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied. A permanent denial sends the user to the settings
 * screen, and the return from it lands in onActivityResult. The object field is the shared state:
 * requestCallPermission stores it, and every path that finds all three permissions held calls
 * requestCallPermission with it again.
 */
package com.elvirio.studio.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 视频通话权限请求: camera, microphone and storage. Once all three are held,
 * requestCallPermission runs again with the object it was first given.
 */
public abstract class BaseCallPermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T>
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Used both for the permission request and as the settings dialog's request code, so
     * onActivityResult can recognise the return from settings.
     */
    protected static final int PERMISSION_REQUEST_CALL_CODE = 10040;//视频通话权限识别码

    private static final String[] CALL_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Object object;

    /**
     * Asks for the call permissions still missing; with none missing the call goes on at once.
     */
    protected void requestPermission(int requestCode) {
        // Built before the request so that the rationale names only what is missing.
        String missingLab = missingPermissionLab();
        List<String> missing = new ArrayList<>();
        for (String permission : CALL_PERMISSIONS) {
            if (!UIHelper.isHasPermission(this, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // With all three already held, no dialog is shown and the stored object is passed
            // straight back.
            requestCallPermission(object);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, missing.toArray(new String[0]))
                    .setRationale(UIHelper.getString(R.string.lab_permission_call, missingLab))
                    .setPositiveButtonText(R.string.lab_confirm)
                    .setNegativeButtonText(R.string.lab_cancel)
                    .build());
        }
    }

    /**
     * The labels of the missing call permissions, joined with 、.
     */
    private String missingPermissionLab() {
        // Parallel to CALL_PERMISSIONS, so index i labels permission i; reordering one array
        // without the other mislabels the text.
        int[] labs = new int[]{R.string.lab_camera, R.string.lab_audio, R.string.lab_storage};
        StringBuilder permissionLab = new StringBuilder();
        for (int i = 0; i < CALL_PERMISSIONS.length; i++) {
            if (!UIHelper.isHasPermission(this, CALL_PERMISSIONS[i])) {
                // The separator goes only between labels: with camera held and the other two
                // missing, the result is the lab_audio text, then 、, then the lab_storage text.
                permissionLab.append(permissionLab.length() > 0 ? "、" : "").append(UIHelper.getString(labs[i]));
            }
        }
        return permissionLab.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, EasyPermissions never calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The granted list may cover only part of the request, so all three permissions are
        // checked again before the call goes on.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE && UIHelper.isHasPermission(this, CALL_PERMISSIONS)) {
            requestCallPermission(object);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, missingPermissionLab()))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // A denial that is not permanent asks again, for whatever is still missing.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        UIHelper.log("请求视频通话所需权限.");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale only shows a toast naming the missing permissions; nothing is
        // requested.
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, missingPermissionLab()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the settings screen
        if (requestCode == PERMISSION_REQUEST_CALL_CODE && UIHelper.isHasPermission(this, CALL_PERMISSIONS)) {
            requestCallPermission(object);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps its argument for the run after the permissions are granted.
     */
    public void requestCallPermission(Object object) {
        this.object = object;
    }

}
