/*
 * Asks for camera, microphone and storage permission through EasyPermissions before a video call,
 * and runs requestCallPermission once all three are held. requestPermission asks only for the ones
 * still missing, and the EasyPermissions callbacks route what comes back. A full grant, or a
 * return from the settings screen with all three held, re-runs requestCallPermission. A plain
 * denial asks again, a permanent denial opens the app settings dialog, and a refused rationale
 * shows a toast naming what is missing. The object field is what those re-runs pass to
 * requestCallPermission.
 */
package com.elvirio.studio.library.fragment;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 视频通话权限请求
 */
public abstract class BaseCallPermissionFragment extends NormalBaseFragment implements EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    protected static final int PERMISSION_REQUEST_CALL_CODE = 10041;//视频通话权限识别码

    /**
     * Last argument given to the base requestCallPermission, null until then; it is replayed when
     * the permissions arrive later.
     */
    private Object object;


    /**
     * Builds two parallel lists, display labels and permission names, for each call permission not
     * yet held; for any other request code both stay empty and control goes straight to
     * requestCallPermission. Example: with only the camera granted, the lists are [audio label,
     * storage label] and [RECORD_AUDIO, WRITE_EXTERNAL_STORAGE], so the rationale reads
     * audio、storage and only those two are requested.
     */
    protected void requestPermission(int requestCode) {
        List<String> permissionLab = new ArrayList<>();
        List<String> permissionLists = new ArrayList<>();
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                permissionLab.add(UIHelper.getString(R.string.lab_camera));
                permissionLists.add(Manifest.permission.CAMERA);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.RECORD_AUDIO)) {
                permissionLab.add(UIHelper.getString(R.string.lab_audio));
                permissionLists.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionLab.add(UIHelper.getString(R.string.lab_storage));
                permissionLists.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        //只有存在未获取的权限才需要请求
        if (permissionLab.size() > 0 && permissionLists.size() > 0) {
            String permissionLab_ = permissionLab.get(0);
            // Starts at index 1 because the first label seeds the string, so separators fall only
            // between labels.
            for (int i = 1; i < permissionLab.size(); i++) {
                permissionLab_ += "、" + permissionLab.get(i);
            }
            // The outcome comes back through onRequestPermissionsResult and the EasyPermissions
            // callbacks below.
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, requestCode, permissionLists.toArray(new String[]{}))
                            .setRationale(UIHelper.getString(R.string.lab_permission_call, permissionLab_))
                            .setPositiveButtonText(R.string.lab_confirm)
                            .setNegativeButtonText(R.string.lab_cancel)
                            .build());

        } else {
            // Nothing is missing, so the call proceeds at once with the stored object.
            requestCallPermission(object);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw system result so EasyPermissions can split it into onPermissionsGranted
        // and onPermissionsDenied for this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // This fires for the granted subset, which may be partial, so all three are checked again
        // before the call proceeds; a partial grant also reaches onPermissionsDenied for the rest.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {

            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                requestCallPermission(object);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial means the system prompt will not appear again, so the user is sent to
        // app settings instead of being asked again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            StringBuffer permissionLab = new StringBuffer();
            //perms是请求权限中被拒绝的权限
            for (String permission : perms) {
                // Checks each denied permission on its own so that only those marked
                // don't-ask-again are named; for example, camera permanently denied and audio
                // merely denied gives just the camera label.
                List<String> mList = new ArrayList<>();
                mList.add(permission);
                //判断某些权限是否被赋予”不再询问“的权限
                if (EasyPermissions.somePermissionPermanentlyDenied(this, mList)) {
                    if ((Manifest.permission.CAMERA).equals(permission)) {
                        String permissionCamera = UIHelper.getString(R.string.lab_camera);
                        // The separator is added only when the buffer already holds a label,
                        // giving camera、audio with no leading mark.
                        if (!StringUtils.isEmpty(permissionLab.toString())) {
                            permissionCamera = "、" + permissionCamera;
                        }
                        permissionLab.append(permissionCamera);
                    } else if ((Manifest.permission.RECORD_AUDIO).equals(permission)) {
                        String permissionAudio = UIHelper.getString(R.string.lab_audio);
                        if (!StringUtils.isEmpty(permissionLab.toString())) {
                            permissionAudio = "、" + permissionAudio;
                        }
                        permissionLab.append(permissionAudio);
                    } else if ((Manifest.permission.WRITE_EXTERNAL_STORAGE).equals(permission)) {
                        String permissionStorage = UIHelper.getString(R.string.lab_storage);
                        if (!StringUtils.isEmpty(permissionLab.toString())) {
                            permissionStorage = "、" + permissionStorage;
                        }
                        permissionLab.append(permissionStorage);
                    }
                }
            }


            // Passing requestCode lets onActivityResult recognise the return from settings and
            // check the permissions again.
            new AppSettingsDialog.Builder(this)
                    .setRationale(UIHelper.getString(R.string.lab_permission_setting, permissionLab.toString()))
                    .setPositiveButton(R.string.lab_allow)
                    .setNegativeButton(R.string.lab_deny)
                    .setRequestCode(requestCode)
                    .build().show();

        } else {
            // No permanent denial: ask again, which rebuilds the missing list from the current
            // state.
            requestPermission(requestCode);
        }

    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        // Only logs; the real grant result arrives later through onRequestPermissionsResult.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                UIHelper.log("视频通话所需权限获取成功.");
            } else {
                UIHelper.log("再次请求视频通话所需权限.");
            }
        }
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            // Lists every call permission still missing, in camera, audio, storage order, and
            // shows them in one toast; nothing is requested again.
            StringBuffer permissionLab = new StringBuffer();
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.CAMERA)) {
                String permissionCamera = UIHelper.getString(R.string.lab_camera);
                if (!StringUtils.isEmpty(permissionLab.toString()))
                    permissionCamera = "、" + permissionCamera;
                permissionLab.append(permissionCamera);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.RECORD_AUDIO)) {
                String permissionAudio = UIHelper.getString(R.string.lab_audio);
                if (!StringUtils.isEmpty(permissionLab.toString()))
                    permissionAudio = "、" + permissionAudio;
                permissionLab.append(permissionAudio);
            }
            if (!UIHelper.isHasPermission(App.mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String permissionStorage = UIHelper.getString(R.string.lab_storage);
                if (!StringUtils.isEmpty(permissionLab.toString()))
                    permissionStorage = "、" + permissionStorage;
                permissionLab.append(permissionStorage);
            }
            UIHelper.showToast(UIHelper.getString(R.string.lab_permission_not_title, permissionLab.toString()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached on return from the settings screen opened above; the call proceeds only if all
        // three are now held, and otherwise nothing happens.
        if (requestCode == PERMISSION_REQUEST_CALL_CODE) {
            String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (UIHelper.isHasPermission(App.mContext, permissions)) {
                requestCallPermission(object);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the argument so later re-runs from the permission callbacks pass the same value. An
     * override that skips this call leaves object unchanged, and those re-runs then pass the
     * earlier value, which is null at first.
     */
    public void requestCallPermission(Object object) {
        this.object = object;
    }

}
