/*
 * Shows the settings screen and acts on five entries. Log-out asks for confirmation before handing
 * over to the App. The policy and terms rows open a web page through a custom-scheme view intent
 * that carries a WebInfo as JSON. Delete-account first asks the presenter for deletion reasons and
 * opens DeleteAccountActivity from findDataCallBack. Feedback opens FeedBackActivity directly.
 * Since findDeleteTexts is the only presenter call in this class, findDataCallBack treats every
 * result as that reply.
 */
package com.elvirio.studio.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.DeleteReason;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {


    private View deleteAccountView,feedbackView;
    private TextView policyView,termsView;
    private View signOutView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        return true;
    }

    @Override
    protected void initViews() {
        deleteAccountView = findViewById(R.id.activity_setting_delete_account_view);
        feedbackView = findViewById(R.id.activity_setting_feedback_view);
        policyView = findViewById(R.id.activity_setting_policy_view);
        termsView = findViewById(R.id.activity_setting_service_view);
        signOutView = findViewById(R.id.activity_setting_sign_out_view);
        TextView versionTv = findViewById(R.id.activity_setting_version_tv);
        TextView contentTv = findViewById(R.id.header_layout_content_tv);
        // The version label is a literal, so it changes only when this line is edited, not with
        // the build.
        versionTv.setText("2.1.1");
        contentTv.setText(R.string.lab_setting);
    }


    @Override
    protected void initListener() {
        deleteAccountView.setOnClickListener(new ClickListener());
        feedbackView.setOnClickListener(new ClickListener());
        signOutView.setOnClickListener(new ClickListener());
        policyView.setOnClickListener(new ClickListener());
        termsView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_setting_sign_out_view) {//退出登录
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.want_to_log_out);
            // Not cancelable, so the user must pick a button; the null negative listener only
            // dismisses the dialog.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.lab_cancel, null);
            // Casts App.mContext to App, so mContext must hold the App instance for log-out to
            // work.
            builder.setPositiveButton(R.string.lab_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((App) App.mContext).exitAppStartSplash();
                }
            });
            builder.show();
        } else if (v.getId() == R.id.activity_setting_policy_view) {//跳转政策网页
            // The row's own label becomes the page title passed in WebInfo.
            String policyStr = policyView.getText().toString();
            WebInfo webInfo = new WebInfo(policyStr, "https://host.example/app/#/privacy_policy");
            // Builds a URI whose scheme is "biu", whose host is this app's process name, and whose
            // path is NetWeb/params, with the WebInfo JSON in the webInfoJson query parameter;
            // ACTION_VIEW then goes to whichever activity declares that scheme and host.
            // Lower-casing "params" with Locale.US leaves it unchanged.
            Uri uri = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else if (v.getId() == R.id.activity_setting_service_view) {//跳转使用协议
            String termsStr = termsView.getText().toString();
            // Same deep link as the policy row; only the title and target page differ.
            WebInfo webInfo = new WebInfo(termsStr, "https://host.example/app/#/terms_of_use");
            Uri uri = Uri.parse("biu://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("NetWeb")
                    .appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("webInfoJson", new Gson().toJson(webInfo))
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else if (v.getId() == R.id.activity_setting_delete_account_view) {//跳转删除帐号

            // The reply comes back in findDataCallBack, which then opens the delete-account
            // screen.
            mPresenter.findDeleteTexts(true);

        }else if (v.getId() == R.id.activity_setting_feedback_view) {//跳转反馈
            startActivity(new Intent(this,FeedBackActivity.class));
        }
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            // A TypeToken keeps the generic element type that erasure would drop, so Gson builds
            // DeleteReason objects rather than maps.
            Type deleteReasonType = new TypeToken<ArrayList<DeleteReason>>() {}.getType();
            ArrayList<DeleteReason> deleteReasonList = new Gson().fromJson(result.getData(), deleteReasonType);

            Intent intent = new Intent(this, DeleteAccountActivity.class);
            // putParcelableArrayListExtra requires DeleteReason to be Parcelable; the receiver
            // reads the list back under the "deleteReasons" key.
            intent.putParcelableArrayListExtra("deleteReasons", deleteReasonList);
            startActivity(intent);
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }


}
