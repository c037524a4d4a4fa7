// Stand-in for the RongCloud IM SDK (not obtainable here): IPluginModule is one button of the
// input area's plugin row (picture, video, ...), offered by an extension module.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {

    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);

    /** requestCode is the plugin's own code, as given to RongExtension.getPluginRequestCode. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
