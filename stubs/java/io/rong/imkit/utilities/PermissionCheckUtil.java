// Stand-in for the RongCloud IM SDK (not obtainable here): PermissionCheckUtil checks runtime
// permissions and words the message shown when some were refused.
package io.rong.imkit.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.content.ContextCompat;

public class PermissionCheckUtil {

    private PermissionCheckUtil() {
    }

    /** True when every permission is granted; false for a null context. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** "Permission needed: <labels>" for the permissions whose result is not granted. */
    public static String getNotGrantedPermissionMsg(Context context, String[] permissions, int[] grantResults) {
        StringBuilder names = new StringBuilder();
        PackageManager pm = context == null ? null : context.getPackageManager();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            boolean granted = grantResults != null && i < grantResults.length
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                continue;
            }
            String label = permissions[i];
            if (pm != null) {
                try {
                    PermissionInfo info = pm.getPermissionInfo(permissions[i], 0);
                    CharSequence loaded = info.loadLabel(pm);
                    if (loaded != null && loaded.length() > 0) {
                        label = loaded.toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // keep the permission's name
                }
            }
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(label);
        }
        return "Permission needed: " + names;
    }
}
