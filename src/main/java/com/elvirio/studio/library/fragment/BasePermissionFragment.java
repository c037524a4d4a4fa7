/*
 * Asks for storage or location permission through EasyPermissions, picking the set by request
 * code, and routes the outcome. A grant, or a return from settings with the permission held, calls
 * requestLocationData or showResourceSelectDialog. A plain denial asks again, and a permanent
 * denial opens app settings. A refused rationale, or a return from settings without the
 * permission, shows a toast. Both hooks do nothing visible here, so subclasses override them to
 * act.
 */
package com.elvirio.studio.library.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.UIHelper;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 读写与定位权限请求
 */
public abstract class BasePermissionFragment extends NormalBaseFragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    protected static final int PERMISSION_REQUEST_WRITE_CODE = 10021;//读写权限识别码
    protected static final int PERMISSION_REQUEST_LOCATION_CODE = 10031;//定位权限识别码

    /**
     * Arguments last passed to the base requestLocationData; the callbacks call it with no
     * arguments, which replaces this with an empty array.
     */
    private Object[] objects;


    /**
     * Any code other than the location one falls back to the storage set and text. Example:
     * PERMISSION_REQUEST_LOCATION_CODE requests fine and coarse location with the location
     * rationale; PERMISSION_REQUEST_WRITE_CODE, or any other value, requests storage only.
     */
    protected void requestPermission(int requestCode) {
        String permissionAPP = UIHelper.getString(R.string.app_name);
        String[] permissionStorage = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] permissionLocation = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        String[] permission = requestCode == PERMISSION_REQUEST_LOCATION_CODE ? permissionLocation : permissionStorage;
        int permissionTip = requestCode == PERMISSION_REQUEST_LOCATION_CODE ?
                R.string.lab_permission_location : R.string.lab_permission_lib;

        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, requestCode, permission)
                .setRationale(UIHelper.getString(permissionTip, permissionAPP))
                .setPositiveButtonText(R.string.lab_confirm)
                .setNegativeButtonText(R.string.lab_cancel)
                .build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which calls back onPermissionsGranted and
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Fires for any granted subset, so a grant of coarse location alone still reaches
        // requestLocationData; other codes are ignored.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            requestLocationData();
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            showResourceSelectDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Names the whole group by request code rather than each denied permission, then sends the
        // user to app settings; the request code lets onActivityResult check again on return.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String permissionLab = UIHelper.getString(requestCode == PERMISSION_REQUEST_LOCATION_CODE ?
                    R.string.lab_location : R.string.lab_storage);
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, permissionLab))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();
        } else {
            // Not permanent, so the same request is shown again.
            requestPermission(requestCode);
        }

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs; the grant itself is reported later through onRequestPermissionsResult.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                    .ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                UIHelper.log("位置权限获取成功.");
            } else {
                UIHelper.log("再次请求位置权限.");
            }
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                UIHelper.log("读取权限获取成功.");
            } else {
                UIHelper.log("再次请求读取权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // A non-location code gets the storage label, matching the fallback in requestPermission.
        int permissionLab = requestCode == PERMISSION_REQUEST_LOCATION_CODE ?
                R.string.lab_location : R.string.lab_storage;
        UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, UIHelper.getString(permissionLab)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from settings, runs the matching hook if the permission is now held, and
        // otherwise reuses onRationaleDenied to toast what is missing. Location needs both fine
        // and coarse here.
        if (requestCode == PERMISSION_REQUEST_LOCATION_CODE) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (UIHelper.isHasPermission(App.mContext, permissions))
                requestLocationData();
            else onRationaleDenied(requestCode);
        } else if (requestCode == PERMISSION_REQUEST_WRITE_CODE) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions))
                showResourceSelectDialog();
            else onRationaleDenied(requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The default only stores its arguments; override it to start the location work.
     */
    public void requestLocationData(Object... objects) {
        this.objects = objects;
    }

    /**
     * Empty hook for the storage grant; nothing happens unless a subclass overrides it.
     */
    public void showResourceSelectDialog() {
    }

}
