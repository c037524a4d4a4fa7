/*
 * Daily recharge reward popup listing reward tasks with today's recharge progress and the time
 * left before reset. onActivityCreated binds the views, plugs RechargeRewardAdapter into a refresh
 * view with load-more off, and requests the task data; pull-to-refresh requests it again.
 * findDataCallBack parses the query result into mTaskInfo and redraws through updateView. After a
 * successful reward claim it queries again so the task states update. Item clicks depend on each
 * task's receive state, and actions and page exposure are logged through staticsRewardEvent.
 */
package com.elvirio.studio.main.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.DateTimeUtil;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.view.GeneralGridRefreshView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.RechargeRewardAdapter;
import com.elvirio.studio.main.entitiy.ActivityRechargeTaskInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 每日充值奖励弹窗
 */

@Route(path = "/main/RechargeRewardDialog")
public class RechargeRewardDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private TextView mDialogRechargeTitleTv;
    private TextView mDialogRechargeProgressTv;
    private TextView mDialogRechargeRemainTimeTv;
    private TextView mDialogRechargeRuleTv;
    private ProgressBar mPbarRecharge;
    private RelativeLayout mProgressRl;
    private ImageView mDialogRechargeCloseIv;
    private GeneralGridRefreshView mDialogRefreshView;
    private ActivityRechargeTaskInfo mTaskInfo;
    private ImageView ivTopBg;

    private RechargeRewardAdapter baseAdapter;
    /**
     * True when at least one task in the last loaded list reports isReceiveState; recomputed on
     * every update.
     */
    private boolean hasReceiveTask = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recharge_reward, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        View view = getView();

        mDialogRechargeCloseIv = view.findViewById(R.id.dialog_recharge_close_iv);
        ivTopBg = view.findViewById(R.id.ivTopBg);
        mPbarRecharge = view.findViewById(R.id.pbarRecharge);
        mProgressRl = view.findViewById(R.id.progress_rl);
        mDialogRechargeTitleTv = view.findViewById(R.id.dialog_recharge_title_tv);
        mDialogRechargeProgressTv = view.findViewById(R.id.dialog_recharge_progress_tv);
        mDialogRechargeRemainTimeTv = view.findViewById(R.id.dialog_recharge_remain_time_tv);
        mDialogRechargeRuleTv = view.findViewById(R.id.dialog_recharge_rule_tv);
        mDialogRefreshView = view.findViewById(R.id.dialog_refreshView);

        // Shows a zero countdown until the first response supplies the real reset time.
        mDialogRechargeRemainTimeTv.setText(UIHelper.getString(R.string.lab_daily_recharge_reward_remain, DateTimeUtil.formatHmsString(0L)));
        baseAdapter = new RechargeRewardAdapter(getContext());
        mDialogRefreshView.setBaseAdapter(baseAdapter);
        mDialogRefreshView.setLoadingListener(RechargeRewardDialog.this);
        mDialogRefreshView.initAppRecyclerView();
        // The whole task list arrives in one response, so paging is off and onLoadMore does
        // nothing.
        mDialogRefreshView.setLoadingMoreEnabled(false);

        initListener();
        loadData();
    }

    private void initListener() {
        mDialogRechargeCloseIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                staticsRewardEvent("Biu_click_return_daily_reward");
                dismissAllowingStateLoss();
            }
        });

        mDialogRechargeRuleTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_rule_description),
                        "http://www.app.example/activity/mobile/recharging_rule");
                Tools.startWebActivity(getMyActivity(), webInfo);
            }
        });

        baseAdapter.setOnItemViewClickListener(taskInfo -> {
            // Tasks already received do nothing on click.
            if (taskInfo.getReceiveState() != ActivityRechargeTaskInfo.RewardTaskState.Received.state) {

                //跳转去完成任务
                if (taskInfo.getReceiveState() == ActivityRechargeTaskInfo.RewardTaskState.Todo.state) {
                    // For a task still to do, the popup only closes and logs the task code; no
                    // navigation is started here.
                    dismissAllowingStateLoss();
                    staticsRewardEvent("Biu_click_to_complete_" + taskInfo.getTaskCode());
                }
                //领取任务奖励
                else if (taskInfo.getReceiveState() == ActivityRechargeTaskInfo.RewardTaskState.PendingReceive.state) {
                    staticsRewardEvent("Biu_click_to_receive_" + taskInfo.getTaskCode());
                    // Claims the reward; the list refreshes after the server confirms.
                    rechargeTaskComplete(taskInfo);
                }
            }
        });
    }

    protected void loadData() {
        // The initial load passes true and pull-to-refresh passes false; both responses come back
        // under the same tag.
        mPresenter.queryRechargeTask(true);
    }

    public void onRefresh(int nowPage, int nowPageSize) {
        // Page numbers are ignored, and a refresh always reloads the full task list.
        mPresenter.queryRechargeTask(false);
    }

    public void onLoadMore(int nowPage, int nowPageSize) {
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        if ("queryRechargeTask".equals(result.getTag())) {
            // Called before the success check so the refresh indicator stops on failures too.
            mDialogRefreshView.refreshComplete(result);
            if (result.requestSuccess()) {
                // The token resolves to the plain ActivityRechargeTaskInfo type, so Gson builds
                // the same object a class literal would.
                Type type = new TypeToken<ActivityRechargeTaskInfo>() {
                }.getType();
                mTaskInfo = new Gson().fromJson(result.getData(), type);
                updateView();
            } else {
                // Failures with no message stay silent; nothing else changes, so the previous data
                // remains on screen.
                if (!TextUtils.isEmpty(result.getMessage())) {
                    UIHelper.showToast(result.getMessage());
                }
            }
        } else if ("rechargeTaskComplete".equals(result.getTag())) {
            if (result.requestSuccess()) {
                // Re-queries the whole task list rather than patching the claimed item, which also
                // redraws progress and logs exposure again.
                loadData();
            } else {
                if (!TextUtils.isEmpty(result.getMessage())) {
                    UIHelper.showToast(result.getMessage());
                }
            }
        }
    }

    private void staticsRewardEvent(String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        Tools.statisticsEvent("Biu_daily_reward_page_interactive", bundle);
    }

    private void updateView() {
        if (mTaskInfo == null) {
            return;
        }
        // When present, the avatar URL replaces the top background, and the bundled image is the
        // placeholder while it loads.
        if (!TextUtils.isEmpty(mTaskInfo.getAvatar())) {
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.dialog_recharge_reward_bg);
            Glide.with(App.mContext).load(mTaskInfo.getAvatar()).apply(options).into(ivTopBg);
        }
        PageDates<ActivityRechargeTaskInfo.TaskInfo> taskPageDates = new PageDates<>(mTaskInfo.getTaskInfoList());
        initHasReceiveState(mTaskInfo.getTaskInfoList());
        mDialogRefreshView.setRecyclerData(taskPageDates);
        // Shows recharged over target, for example 300/1000.
        mDialogRechargeProgressTv.setText(mTaskInfo.getTodayRechargedCoins() + "/" + mTaskInfo.getTodayRechargeCoinsAim());
        // Max goes first because ProgressBar clamps progress to its current max: setting 300
        // against an old max of 100 would store 100.
        mPbarRecharge.setMax(mTaskInfo.getTodayRechargeCoinsAim());
        mPbarRecharge.setProgress(mTaskInfo.getTodayRechargedCoins());
        // The reset time goes through formatHmsString into the same string used for the initial
        // zero countdown.
        mDialogRechargeRemainTimeTv.setText(UIHelper.getString(R.string.lab_daily_recharge_reward_remain, DateTimeUtil.formatHmsString(mTaskInfo.getResetTime())));
    }

    /**
     * Stops at the first task that reports isReceiveState; a null or empty list leaves the flag
     * false and logs the to-complete exposure.
     */
    private void initHasReceiveState(List<? extends ActivityRechargeTaskInfo.TaskInfo> taskList) {
        hasReceiveTask = false;
        if (taskList != null) {
            for (ActivityRechargeTaskInfo.TaskInfo info : taskList) {
                if (info.isReceiveState()) {
                    hasReceiveTask = true;
                    break;
                }
            }
        }
        // Exactly one of two exposure actions is logged per update, so each query response counts
        // as a new exposure.
        staticsRewardEvent(hasReceiveTask ? "Biu_daily_reward_page_exposure_under_receive" : "Biu_daily_reward_page_exposure_under_to_complete");
    }

    private void rechargeTaskComplete(ActivityRechargeTaskInfo.TaskInfo taskInfo) {
        // Sends the task code with a second argument of 0; the outcome comes back tagged
        // rechargeTaskComplete.
        mPresenter.rechargeTaskComplete(taskInfo.getTaskCode(), 0);
    }
}
