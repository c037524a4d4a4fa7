/*
 * Shows the splash screen with a guest-login button and an agreement text whose two terms become
 * tappable links to web pages. Tapping login sends the statistics device id to
 * SignPresenter.login, and the answer comes back through findDataCallBack. A 10201 code opens
 * RegisterActivity with that id. A successful code-200 result with parsed details and a non-empty
 * user id stores the details, starts the RTM and Rong connections, routes to the main screen and
 * finishes this activity. Every other outcome ends in a toast.
 */
package com.elvirio.studio.sign.activity.splash;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvirio.studio.library.activity.BaseActivity;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.sign.R;
import com.elvirio.studio.sign.activity.RegisterActivity;
import com.elvirio.studio.sign.presenter.SignPresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import java.util.Locale;

public class SplashActivity extends BaseMvpActivity<IBaseView, SignPresenter> implements IBaseView {

    private TextView agreementTv;
    private View loginView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_splash);
        return true;
    }

    @Override
    protected void initViews() {
        agreementTv = super.findViewById(R.id.activity_splash_agreement_tv);
        loginView = super.findViewById(R.id.activity_splash_login_bt);
        // The agreement text is read from the layout, so this runs after the views are found;
        // white is passed as a colour resource id and resolved inside.
        initAgreement(agreementTv, android.R.color.white);
        // Stored user details are reset to null here, before any login result can set them again
        // in findDataCallBack.
        AppUserManager.Instance().setUserDetailInfo(null);
    }

    @Override
    protected void initListener() {
        loginView.setOnClickListener(new BaseActivity.ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        final int id = v.getId();
        if (id == R.id.activity_splash_login_bt) {
            // The statistics device id serves as the guest identity; SignModel posts it as
            // "identity" with identityType 6.
            String deviceId = ThinkingStatisticsManager.Instance().getDeviceId();
            //游客登陆button点击
            Tools.statisticsEvent("Click_Login_Button", null);
            // true makes SignModel show its request dialog before the post starts.
            mPresenter.login(deviceId,true);
        }
    }

    /**
     * For login, deviceId is the device id that SignModel passes back; it is forwarded to
     * registration, so a 10201 result must never arrive with a null deviceId.
     */
    @Override
    public void findDataCallBack(Result t, Object deviceId) {
        // 10201: device id not registered yet
        if (t.getCode() == 10201) {
            Intent intent = new Intent(this, RegisterActivity.class);
            // RegisterActivity reads the id from the "deviceId" extra; toString() needs a non-null
            // second argument here.
            intent.putExtra("deviceId", deviceId.toString());
            super.startActivity(intent);
        } else {
            // Both the success flag and code 200 are required; a success flag with any other code
            // falls through to the toast.
            if (t.isSuccess() && t.getCode() == 200) {
                // If the result data can't be turned into user details, the null return also leads
                // to the toast.
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo(t.getData());
                if (userDetailInfo != null) {
                    Tools.statisticsEvent("Login_Success", null);
                    AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                    String myUserId = AppUserManager.Instance().getUserId();
                    // With an empty user id the details stay saved but no connection or navigation
                    // happens, and the toast is shown.
                    if (!StringUtils.isEmpty(myUserId)) {
                        String ryToken = AppUserManager.Instance().getRyToken();
                        //rtm登陆
                        ((App) App.mContext).loginRtmClient(myUserId);
                        //融云链接
                        ((App) App.mContext).connectRong(ryToken, myUserId);
                        // ARouter resolves the main screen from its path string at run time.
                        ARouter.getInstance().build("/app/MainActivity").navigation();
                        super.finish();
                        // Returning here skips the failure toast below.
                        return;
                    }
                }
            }
            // Reached for non-10201 results that fail, carry a code other than 200, have no
            // parsable details or have an empty user id.
            UIHelper.showToast(t, R.string.network_request_failed);
        }
    }

    @Override
    public SignPresenter createPresenter() {
        return new SignPresenter();
    }

    /**
     * Splits the text after "our" plus one character by the user_and_separate string; e.g. "Read
     * our Terms and Privacy" with " and " gives "Terms" and "Privacy". Fewer than two parts makes
     * the [1] lookup throw.
     */
    public void initAgreement(TextView textView, int colorId) {
        int color = ContextCompat.getColor(App.mContext, colorId);
        String content = textView.getText().toString();
        //检索出我们需要变化颜色的文字
        //字符串匹配上增强形式的 setSpan
        SpannableString spannableString = new SpannableString(content);
        String[] userAndSeparate = content.substring(content.indexOf("our") + 4).split(UIHelper.getString(R.string.user_and_separate));
        String userTerm = userAndSeparate[0];
        String privatePolicy = userAndSeparate[1];
        TxtClickListener userTermClickListener = new TxtClickListener(userTerm, "https://app.example/#/terms_of_use");
        // Span bounds use the first occurrence of each term in the whole text, so an earlier copy
        // of the same words would get the link instead.
        spannableString.setSpan(new Clickable(userTermClickListener, color), content.indexOf(userTerm), content.indexOf(userTerm) + userTerm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TxtClickListener privatePolicyClickListener = new TxtClickListener(privatePolicy, "https://app.example/#/privacy_policy");
        spannableString.setSpan(new Clickable(privatePolicyClickListener, color), content.indexOf(privatePolicy), content.indexOf(privatePolicy) + privatePolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Without LinkMovementMethod, taps on a ClickableSpan never reach its onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        //去掉被点击时的背景色
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Click handler for one agreement link; it keeps the page title and address and opens them
     * through an in-app deep link.
     */
    public class TxtClickListener extends NoDoubleClickListener {

        public String webUrl;
        public String title;

        public TxtClickListener(String title, String webUrl) {
            super();
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View view) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri uri = Uri.parse("biu://".concat(getApplicationInfo().processName)).buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                    .build();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Implicit ACTION_VIEW intent: an activity must declare a filter for this scheme and
            // host, or startActivity throws ActivityNotFoundException.
            startActivity(intent);

        }

    }

    /**
     * Span that forwards taps to the given listener and draws its text underlined in the given
     * colour.
     */
    private class Clickable extends ClickableSpan {

        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener listener, int color) {
            mListener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Calling super first lets the underline and colour set after it replace the default
            // link style.
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(color);
        }

    }

}
