/*
 * Shows the account-deletion reasons passed in the launching intent as checkboxes, and on submit
 * asks for confirmation before sending the checked reason ids to the presenter's disableAccount.
 * initViews builds the checkbox list once and onDelayClick reads it back. findDataCallBack
 * receives the presenter's reply and, on success, restarts the app from the splash screen through
 * exitAppStartSplash.
 */
package com.elvirio.studio.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.DeleteReason;
import com.elvirio.studio.main.presenter.MainPresenter;

import java.util.ArrayList;

public class DeleteAccountActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    /**
     * Holds only the generated checkboxes, in reason order; onDelayClick casts every child to
     * CheckBox, so no other view may be added here.
     */
    private ViewGroup contentVg;
    private View submitView;

    @Override
    protected boolean onMyCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_delete_account);
        return true;
    }

    @Override
    protected void initViews() {
        // The reasons arrive under the "deleteReasons" extra; an empty list yields no checkboxes,
        // and submit then sends an empty id list.
        ArrayList<DeleteReason> deleteReasons = getIntent().getParcelableArrayListExtra("deleteReasons");
        contentVg = findViewById(R.id.activity_delete_account_content_view);
        submitView = findViewById(R.id.activity_delete_account_submit_view);
        TextView title = findViewById(R.id.header_layout_content_tv);
        title.setText(R.string.lab_delete_account);
        initContentView(deleteReasons);
    }


    private void initContentView(ArrayList<DeleteReason> deleteReasons) {
        // Each reason becomes one full-width checkbox of the item_45 dimension height, with the
        // stock button hidden and check_select_style drawn at the end instead.
        for (DeleteReason deleteReason : deleteReasons) {
            int height = getResources().getDimensionPixelOffset(R.dimen.item_45);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            CheckBox checkBox = new CheckBox(App.mContext);
            checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.check_select_style, 0);
            checkBox.setTextColor(Color.parseColor("#B3000000"));
            checkBox.setBackgroundResource(0);
            checkBox.setButtonDrawable(0);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setTextSize(18);
            checkBox.setText(deleteReason.getName());
            // The DeleteReason is kept as the tag so the submit handler can map a checked box back
            // to its id without a parallel list.
            checkBox.setTag(deleteReason);
            contentVg.addView(checkBox);
            checkBox.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_delete_account_submit_view) {
            ArrayList<String> contentList = new ArrayList<>();
            // Collects the ids of checked boxes in display order; with nothing checked the dialog
            // still appears and an empty list is sent.
            for (int i = 0; i < contentVg.getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) contentVg.getChildAt(i);
                if (checkBox.isChecked()) {
                    contentList.add(((DeleteReason) checkBox.getTag()).getId());
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lab_are_sure_delete);
            builder.setMessage(R.string.lab_once_you_delete);
            // The positive button only closes the dialog; the greyed negative button is the one
            // that calls disableAccount with the collected ids.
            builder.setPositiveButton(R.string.lab_cancel, null);
            builder.setNegativeButton(Html.fromHtml("<font color='#c5c5c5'>" + getString(R.string.lab_confirm) + "</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.disableAccount(contentList, true);
                }
            });
            builder.show();
        }

    }


    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Both the success flag and code 200 are required; any other reply keeps the user on this
        // screen and shows a toast built from the result and the network-failure string.
        if (result.isSuccess() && result.getCode() == 200) {
            ((App) App.mContext).exitAppStartSplash();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
