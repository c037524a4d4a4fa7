/*
 * Main tabbed screen that fills the shared main activity with three tabs, a Firebase push token
 * check and a double-press back exit. The fragment list and the icon and label arrays must keep
 * the same order and count, since they are matched by position: discover, message, me. onNewIntent
 * can bring the discover tab to the front when asked.
 */
package com.telvivo.superengine.activity;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.event.FcmTokenEvent;
import com.elvirio.studio.message.fragment.MessageFragment;
import com.telvivo.superengine.R;
import com.telvivo.superengine.fragment.DiscoverFragment;
import com.telvivo.superengine.fragment.MeFragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/MainActivity")
public class MainActivity extends com.elvirio.studio.main.activity.MainActivity {

    private long exitTime = 0;

    /**
     * A new token is forwarded only when the task succeeds, the token is not empty and it differs
     * from the stored push token; a failed task is ignored.
     */
    @Override
    protected void checkFireBaseToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult();
                        String oldToken = AppUserManager.Instance().getPushToken();
                        boolean isUpdate = !StringUtils.isEmpty(token) && !token.equals(oldToken);
                        if (isUpdate) {
                            // Calls the base class event handler directly with the new token
                            // instead of posting it through the event bus.
                            MainActivity.this.onEventMainThread(new FcmTokenEvent(token));
                        }
                    }
                });
    }

    @Override
    protected List<Fragment> getTabFragments(int position) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new DiscoverFragment());
        fragments.add(new MessageFragment());
        fragments.add(new MeFragment());
        return fragments;
    }

    @Override
    protected int[] getTabIconResIds() {
        return new int[]{R.drawable.tab1_style, R.drawable.tab2_style, R.drawable.tab3_style};
    }

    @Override
    protected int[] getTabLabResIds() {
        return new int[]{R.string.lab_discover, R.string.lab_message, R.string.lab_me};
    }

    /**
     * The first back press shows a toast and records the time; a second within 2000 ms posts an
     * event asking activities to finish. Back is always consumed here, so the base class never
     * receives it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
                UIHelper.showToast(R.string.lab_press_again_to_exit);
            } else {
                EventBusManager.Instance().post(new ActivityFinishEvent(true));
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Only "discover" is recognised and maps to tab 0; any other value or a missing extra
        // leaves -1 and no tab switch.
        String strTitle = newIntent.getStringExtra("showTab");
        int index = -1;
        if (strTitle != null) {
            switch (strTitle) {
                case "discover":
                    index = 0;
                    break;
            }
        }

        if (index == 0) {
            this.switchTab(index);
        }

        super.onNewIntent(newIntent);
    }

}
