// Stand-in for the RongCloud IM SDK (not obtainable here): a plugin that asks for permissions
// through RongExtension.requestPermissionForPluginResult gets the answer here.
package io.rong.imkit.plugin;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginRequestPermissionResultCallback {

    boolean onRequestPermissionResult(Fragment fragment, RongExtension extension, int requestCode,
                                      String[] permissions, int[] grantResults);
}
