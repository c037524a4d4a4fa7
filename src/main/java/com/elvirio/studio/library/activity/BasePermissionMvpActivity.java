/*
 * Gates storage access on WRITE_EXTERNAL_STORAGE through EasyPermissions, with a rationale that
 * names the app. The system result is forwarded to EasyPermissions for the granted or denied
 * callback. A permanent denial opens the settings dialog, and its return is checked in
 * onActivityResult. showResourceSelectDialog stores the object, and a grant on either path calls
 * it again with that object.
 */
package com.elvirio.studio.library.activity;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.mvp.presenter.BasePresenter;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 读写权限请求: once storage access is granted, showResourceSelectDialog runs again with the
 * object it was first given.
 */
public abstract class BasePermissionMvpActivity<V extends IBaseView, T extends BasePresenter<V>> extends BaseMvpActivity<V, T>
        implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Shared by the request and the settings dialog, so onActivityResult can tell a return from
     * settings apart from other results.
     */
    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10020;//读写权限识别码

    private Object object;

    protected void requestPermission(int requestCode) {
        String permissionAPP = UIHelper.getString(R.string.app_name);
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setRationale(UIHelper.getString(R.string.lab_permission_lib, permissionAPP))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needed for the granted and denied callbacks below to run at all.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Only one permission is asked for, so a grant under this code means storage is held and
        // no recheck is needed.
        if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog(object);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, UIHelper.getString(R.string.lab_storage)))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // A denial that is not permanent shows the request again.
            requestPermission(requestCode);
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        UIHelper.log("请求读取权限.");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Only informs the user; the pending object stays stored until a later grant.
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(R.string.lab_storage)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the settings screen
        if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            // The settings screen returns no grant result, so the permission is read afresh. If it
            // is still missing, the user gets the same toast as for a declined rationale.
            if (UIHelper.isHasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showResourceSelectDialog(object);
            } else {
                onRationaleDenied(requestCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps its argument for the run after the permission is granted.
     */
    public void showResourceSelectDialog(Object object) {
        this.object = object;
    }

}
