/*
 * Shows a spin-wheel prompt dialog whose content comes from its arguments bundle: a flag, a
 * TurntableOwnerInfo and an entrance string. onActivityCreated reads the arguments, finds the
 * views, sets the title and attaches click listeners. It then passes control to one of two branch
 * methods, which store a target address as the confirm view's tag and set the text, the gift image
 * or a spin animation. A confirm click opens the tagged address in a turntable web view. Every
 * handled click dismisses the dialog and then notifies the registered callback.
 */
package com.telvivo.superengine.view;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.listener.IDialogEventListener;
import com.elvirio.studio.library.listener.IDialogHandler;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.telvivo.superengine.R;

/**
 * Registers this dialog under a path, so it can be built through ARouter by path.
 */
@Route(path = "/biu/LotteryDialog")
public class AlertLotteryDialog extends DialogFragment implements IDialogHandler {
    /**
     * Both views are found in onActivityCreated before initListener and the branch methods use
     * them.
     */
    private View confirmView, cancelView;
    /**
     * Called after the dialog is dismissed by a click; if it is null, nothing is notified.
     */
    private IDialogEventListener iDialogCallback;
    /**
     * Chooses the title and which branch method runs; it stays false when there are no arguments.
     */
    private boolean hasAwardsFlag = false;
    private TurntableOwnerInfo ownerInfo;
    /**
     * Read from the arguments and handed unchanged to Tools.startTurntableWebView.
     */
    private String entrance;

    /**
     * The framework recreates fragments through a no-argument constructor, so all input arrives
     * through the arguments bundle.
     */
    public AlertLotteryDialog() {
    }

    @Override
    public void setEventCallback(IDialogEventListener iDialogCallback) {
        this.iDialogCallback = iDialogCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created.
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, and the window background is made transparent
        // so only the layout's own drawing shows.
        View layout = inflater.inflate(R.layout.dialog_alert_lottery, container, false);
        // set Dialog
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no bundle, the flag stays false and ownerInfo stays null, so the dialog dismisses
        // itself below.
        Bundle bundle = super.getArguments();
        View view = super.getView();
        if (null != bundle) {
            hasAwardsFlag = bundle.getBoolean("hasAwardsFlag", false);
            ownerInfo = (TurntableOwnerInfo) bundle.getSerializable("ownerInfo");
            entrance = bundle.getString("entrance");
        }
        // content view
        TextView mTitleTv = view.findViewById(R.id.dialog_alert_lottery_title_tv);
        TextView mContentTv = view.findViewById(R.id.dialog_alert_lottery_content_tv);
        confirmView = view.findViewById(R.id.dialog_alert_lottery_confirm_ib);
        cancelView = view.findViewById(R.id.dialog_alert_lottery_close_ib);

        // For example, when hasAwardsFlag is true the title reads lab_surprise_sale, otherwise
        // lab_lucky_spin.
        mTitleTv.setText(hasAwardsFlag ? UIHelper.getString(R.string.lab_surprise_sale) : UIHelper.getString(R.string.lab_lucky_spin));
        initListener();

        /**
         1. have a new event: turntable page with pageType=2
         2. have lottery num and no have awards ：turntable page
         3. have no lottery num and have awards ： turntable page with pageType=2
         */
        if (null == ownerInfo) {
            UIHelper.log("============ownerInfo=null");
            // Listeners are already attached at this point, but with no owner data the dialog
            // closes without setting any tag.
            dismissAllowingStateLoss();
        } else if (hasAwardsFlag) {
            hasAwardsLotteryNum(ownerInfo, view, mContentTv);
        } else {
            lotteryNumHasAwards(ownerInfo, view, mContentTv);
        }
    }

    /**
     * 有大奖的状况
     * @param ownerInfo               轮盘数据
     * @param view                    parent view
     * @param mContentTv              内容文本框,有免费抽奖次数的话,提示用户可以免费抽奖
     */
    private void hasAwardsLotteryNum(TurntableOwnerInfo ownerInfo, View view, TextView mContentTv) {
        // This branch is checked first, so the gift wins. Example: hasAwards=true and lotteryNum=3
        // shows the gift and the pageType=2 address here.
        if (ownerInfo.isHasAwards()) {
            ViewGroup contentLayout = view.findViewById(R.id.layout_turntable_content_rl);
            ImageView giftIv = view.findViewById(R.id.layout_turntable_gift_iv);
            contentLayout.setVisibility(View.GONE);
            giftIv.setVisibility(View.VISIBLE);
            giftIv.setImageResource(R.mipmap.icon_turntable_gift);
            confirmView.setTag("http://www.lottery-portal.example/activity/bloomer_mobile/trun_table?pageType=2");
            mContentTv.setText(R.string.lab_lottery_title4);

        } else if (ownerInfo.getLotteryNum() > 0 ||
                !ownerInfo.isHasAwards()) {
            confirmView.setTag("http://www.lottery-portal.example/activity/bloomer_mobile/trun_table");
            mContentTv.setText(R.string.lab_lottery_title3);
            // Starts the rotation animation on the wheel image, loaded with the application
            // context.
            view.findViewById(R.id.layout_turntable_rotate_iv).startAnimation(AnimationUtils.loadAnimation(App.mContext, R.anim.anim_turntable));
        }
    }

    /**
     * 没有大奖标记的状况
     * @param ownerInfo               轮盘数据
     * @param view                    parent view
     * @param mContentTv              内容文本框,有免费抽奖次数的话,提示用户可以免费抽奖
     */
    private void lotteryNumHasAwards(TurntableOwnerInfo ownerInfo, View view, TextView mContentTv) {
        // The lottery count is checked first here. Example: hasAwards=true and lotteryNum=3 shows
        // the spin animation and the plain address, the reverse of hasAwardsLotteryNum.
        if (ownerInfo.getLotteryNum() > 0 ||
                !ownerInfo.isHasAwards()) {
            confirmView.setTag("http://www.lottery-portal.example/activity/bloomer_mobile/trun_table");
            mContentTv.setText(R.string.lab_lottery_title3);
            view.findViewById(R.id.layout_turntable_rotate_iv).startAnimation(AnimationUtils.loadAnimation(App.mContext, R.anim.anim_turntable));
        } else if (ownerInfo.isHasAwards()) {
            ViewGroup contentLayout = view.findViewById(R.id.layout_turntable_content_rl);
            ImageView giftIv = view.findViewById(R.id.layout_turntable_gift_iv);
            contentLayout.setVisibility(View.GONE);
            giftIv.setVisibility(View.VISIBLE);
            giftIv.setImageResource(R.mipmap.icon_turntable_gift);
            confirmView.setTag("http://www.lottery-portal.example/activity/bloomer_mobile/trun_table?pageType=2");
            mContentTv.setText(R.string.lab_lottery_title4);
        }
    }

    private void initListener() {
        // Each view gets its own listener instance, and both are routed through onNoDoubleClick.
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_alert_lottery_confirm_ib:
                    // Reads the tag set by a branch method. If it is empty, no web view opens, but
                    // the dialog still dismisses.
                    String tag = (String) v.getTag();
                    if (!StringUtils.isEmpty(tag)) {
                        WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_lucky_spin), tag);
                        Tools.startTurntableWebView(webInfo, entrance);
                    }
                    break;
                case R.id.dialog_alert_lottery_close_ib:
                default:
                    break;
            }
            // Dismisses first and then notifies, for confirm, close or any other id.
            dismissAllowingStateLoss();
            if (null != iDialogCallback) {
                iDialogCallback.callback(AlertLotteryDialog.this);
            }
        }
    }

}
