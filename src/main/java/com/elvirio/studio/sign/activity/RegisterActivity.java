/*
 * Registration screen: the user picks a gender and confirms, which sends a register request with
 * the deviceId received in the intent. On success it stores the returned user details and starts
 * both logins. It then posts an ActivityFinishEvent naming this class, opens the main screen
 * through ARouter, records a "Register_Success" event and finishes. Any other outcome leaves the
 * screen open and shows a toast.
 */
package com.elvirio.studio.sign.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvirio.studio.library.activity.BaseActivity;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.sign.R;
import com.elvirio.studio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.launcher.ARouter;

public class RegisterActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {
    private RadioGroup radioGroup;
    private View confirmView;
    /**
     * Read from the "deviceId" intent extra; it is null if the extra is absent.
     */
    private String deviceId;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_register);
        return true;
    }

    @Override
    protected void initViews() {
        confirmView = super.findViewById(R.id.activity_register_confirm_bt);
        radioGroup = super.findViewById(R.id.activity_register_gender_rg);
        TextView headerContentView = super.findViewById(R.id.header_layout_content_tv);
        deviceId = super.getIntent().getStringExtra("deviceId");
        headerContentView.setText(R.string.lab_create_a_profile);
    }

    @Override
    protected void initListener() {
        // The base activity's ClickListener is used here, and onDelayClick below handles the
        // confirm button's id.
        confirmView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_register_confirm_bt) {
            // A button must be checked, and its tag must be an integer string, because the tag is
            // parsed into the sex value. For example, a tag of "1" sends 1.
            int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = radioGroup.findViewById(checkedRadioButtonId);
            int sex = Integer.parseInt(radioButton.getTag().toString());
            mPresenter.register(deviceId, sex, true);
        }
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        boolean flag = false;
        // Unlike the launcher, there is no check for empty data here; getUserDetailInfo decides
        // whether the data yields user details.
        if (result.isSuccess() && result.getCode() == 200) {
            UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(result.getData());
            if (userDetailInfo != null) {
                // This one-argument form is used here, where the launcher calls the two-argument
                // one.
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                String userId = AppUserManager.Instance().getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    String ryToken = AppUserManager.Instance().getRyToken();
                    ((App) App.mContext).loginRtmClient(userId);
                    ((App) App.mContext).connectRong(ryToken, userId);
                    String name = RegisterActivity.class.getSimpleName();
                    // The event carries this class's simple name, "RegisterActivity", together
                    // with true.
                    EventBusManager.Instance().post(new ActivityFinishEvent(true, name));
                    ARouter.getInstance().build("/app/MainActivity").navigation();
                    Tools.statisticsEvent("Register_Success", null);
                    super.finish();
                    flag = true;
                }
            }
        }
        if (!flag) {
            // The toast is built from the result and the network_request_failed string.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

}
