/*
 * Drives a task screen with a seven-day check-in grid and a list of tasks. initViews binds the
 * views and requests the task wall; findDataCallBack receives every presenter result, branches on
 * its tag and uses the extra object to find which row the result belongs to. The loaded sign-in
 * days fill mTaskCheckInAdapter and set the one claimable day that the confirm button submits. The
 * task list is inflated into contentVg on the first data and reused afterwards. Page views, clicks
 * and claims are reported through Tools.statisticsEvent.
 */
package com.elvirio.studio.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.TaskCenterFreeTaskAdapter;
import com.elvirio.studio.main.adapter.TaskCheckInAdapter;
import com.elvirio.studio.main.entitiy.ActivitySignInfo;
import com.elvirio.studio.main.entitiy.AppActiveInfo;
import com.elvirio.studio.main.entitiy.DaySignInfo;
import com.elvirio.studio.main.entitiy.ReceivedTask;
import com.elvirio.studio.main.entitiy.SignResultInfo;
import com.elvirio.studio.main.entitiy.TaskWallInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.elvirio.studio.main.view.TaskGiftDialog;
import com.elvirio.studio.main.view.TaskSuccessDialog;
import com.elvirio.studio.pay.utils.SpaceItemDecoration;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.zyyoona7.popup.EasyPopup;

import java.util.List;

/**
 * 任务中心
 */
@Route(path = "/main/TaskCenterActivity")
public class TaskCenterActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Day the confirm button claims: the first day with sign flag 2 found by initSevenSign, or
     * null when none is claimable, in which case onDelayClick sends nothing.
     */
    private DaySignInfo mFinalSignInDayInfo;
    private TaskCheckInAdapter mTaskCheckInAdapter;
    private RecyclerView rvTaskSign;
    private Button confirmBt;
    /**
     * Container that receives the inflated task list and in which the share branch looks up views
     * by their tags.
     */
    private ViewGroup contentVg;
    private TaskWallInfo adsTaskInfo;
    private long downTime = 180 * 1000;
    private AppActiveInfo appActiveInfo;
    /**
     * Inflated once on the first non-empty task list; null until then, which is how initFreeTask
     * knows whether to build it.
     */
    View mFreeTaskView;
    TaskCenterFreeTaskAdapter mTaskFreeAdapter;
    private View signView;


    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_task_center);
        return true;
    }

    @Override
    protected void initViews() {
        // Day 0 matches no case in staticsCheckInEvent, so the exposure event carries only its
        // action.
        staticsCheckInEvent("page_exposure", 0);
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        contentVg = super.findViewById(R.id.activity_task_center_content_layout);
        TextView headerRightTv = super.findViewById(R.id.header_layout_right_tv);
        // Shows the coin balance from the cached user details at the time the screen opens;
        // nothing in this class updates the header later.
        headerRightTv.setText(String.valueOf(userDetailInfo.getAttachInfo().getCoins()));

        findViewById(R.id.tvTaskRemind).setVisibility(View.GONE);
        confirmBt = findViewById(R.id.seven_sign_item_confirm_bt);
        mTaskCheckInAdapter = new TaskCheckInAdapter();
        // Only the icon view is registered for child clicks, so taps elsewhere on a day cell do
        // not open the gift dialog.
        mTaskCheckInAdapter.addChildClickViewIds(R.id.every_day_task_item_icon_iv);
        mTaskCheckInAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (view.getId() == R.id.every_day_task_item_icon_iv) {
                    showGiftTaskDialog(mTaskCheckInAdapter.getItem(position), position);
                }
            }
        });
        rvTaskSign = findViewById(R.id.rvTaskSign);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getMyActivity(), 4);
        // the seventh day spans two columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 to 3 fill the first row; 4 and 5 take one column each and position 6
                // takes two, so the seventh cell completes the second row at 1 + 1 + 2 = 4
                // columns.
                if (position == 6) {
                    return 2;
                }
                return 1;
            }
        });
        rvTaskSign.setLayoutManager(gridLayoutManager);
        rvTaskSign.setAdapter(mTaskCheckInAdapter);
        // Issued after the grid and its adapter exist, because the result handled in
        // findDataCallBack writes straight into mTaskCheckInAdapter and confirmBt.
        mPresenter.findTaskWall(true);
    }

    @Override
    protected void initListener() {
        confirmBt.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // Only the confirm button is handled, and only when a claimable day exists; the result
        // returns under the findSign tag with this same DaySignInfo as obj.
        if (v.getId() == confirmBt.getId()) {
            if (mFinalSignInDayInfo != null) {
                staticsCheckInEvent("Biu_claim_checkin_reward", mFinalSignInDayInfo.getDay());
                mPresenter.findSign(mFinalSignInDayInfo);
            }
        }
    }

    /**
     * Always logs the action under the check-in page event; a day from 1 to 7 adds a matching day
     * label, while 0 or any other value leaves that key out.
     */
    private void staticsCheckInEvent(String action, int day) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        String analyticsName = null;
        switch (day) {
            case 1:
                analyticsName = "Biu_checkin_1st_day";
                break;
            case 2:
                analyticsName = "Biu_checkin_2nd_day";
                break;
            case 3:
                analyticsName = "Biu_checkin_3rd_day";
                break;
            case 4:
                analyticsName = "Biu_checkin_4th_day";
                break;
            case 5:
                analyticsName = "Biu_checkin_5th_day";
                break;
            case 6:
                analyticsName = "Biu_checkin_6th_day";
                break;
            case 7:
                analyticsName = "Biu_checkin_7th_day";
                break;
        }
        if (!TextUtils.isEmpty(analyticsName)) {
            bundle.putString("Biu_checkin_day", analyticsName);
        }
        Tools.statisticsEvent("Biu_checkin_page", bundle);
    }


    /**
     * Returns without logging for a null action; otherwise only the action is sent under the daily
     * task event.
     */
    private void staticDailyTaskEvent(String action) {
        if (action == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        Tools.statisticsEvent("Biu_daily_task", bundle);
    }


    private String getToastMsg(String coins) {
        return UIHelper.getString(R.string.lab_ss_coins, coins);
    }

    /**
     * Every presenter response arrives here; a failed call or any code other than 200 shows a
     * failure toast and stops before the tag dispatch. For each tag obj carries the request
     * context: the DaySignInfo for findSign, the event type for getTaskCoins and the TaskWallInfo
     * for openNotice.
     */
    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }

        if ("findTaskWall".equals(result.getTag())) {
            Gson gson = new Gson();
            appActiveInfo = gson.fromJson(result.getData(), AppActiveInfo.class);
            ActivitySignInfo activitySignInfo = appActiveInfo.getSignInfo();
            initSevenSign(activitySignInfo);
            List<TaskWallInfo> taskWallInfoList = appActiveInfo.getTaskWallInfo();
            initFreeTask(taskWallInfoList);

        } else if ("findSign".equals(result.getTag())) {
            if (!StringUtils.isEmpty(result.getData())) {
                Gson gson = new Gson();
                SignResultInfo signResultInfo = gson.fromJson(result.getData(), SignResultInfo.class);
                // The returned flag is written onto the request's DaySignInfo and its row is then
                // looked up; a negative position skips the redraw.
                DaySignInfo daySignInfo = (DaySignInfo) obj;
                daySignInfo.setSignFlag(signResultInfo.getSignFlag());
                int currentIndex = mTaskCheckInAdapter.queryPositionByItem(daySignInfo);
                if (currentIndex >= 0)
                    mTaskCheckInAdapter.notifyItemChanged(currentIndex);
                if (confirmBt != null) {
                    // Disabled after any successful sign, so the button cannot submit again; only
                    // initSevenSign turns it back on.
                    confirmBt.setEnabled(false);
                }
                // Reward type 1 shows the success dialog with the day's coins; type 2 opens the
                // gift dialog only when the returned flag is 4, after copying the server's sign
                // daily id into the awards info the dialog receives.
                if (daySignInfo.getRewardsType() == 1) {
                    ReceivedTask receivedTask = new ReceivedTask(daySignInfo.getCoins(), 1);
                    TaskSuccessDialog taskSuccessDialog = new TaskSuccessDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("receivedTask", receivedTask);
                    taskSuccessDialog.setArguments(bundle);
                    FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
                    transaction.add(taskSuccessDialog, "taskSuccessDialog");
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved, at the cost of the dialog not being restored with that
                    // state.
                    transaction.commitAllowingStateLoss();
                } else if (daySignInfo.getRewardsType() == 2) {
                    if (daySignInfo.getSignFlag() == 4) {
                        daySignInfo.getAwardsInfo().setSignDailyId(signResultInfo.getSignDailyId());
                        showGiftTaskDialog(daySignInfo, currentIndex);
                    }
                }
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("getTaskCoins".equals(result.getTag())) {
            // The event type came back as obj, so it is parsed from its string form; the response
            // data is the coin amount shown in the toast.
            int eventType = Integer.parseInt(obj.toString());
            UIHelper.showToast(getToastMsg(result.getData()));
            // The row found by event type is marked done and redrawn; a type with no row gives a
            // negative index and nothing changes.
            int index = mTaskFreeAdapter.queryPositionByType(eventType);
            if (index >= 0) {
                TaskWallInfo taskWallInfo = mTaskFreeAdapter.getItem(index);
                taskWallInfo.setStatus(true);
                mTaskFreeAdapter.notifyItemChanged(index);
            }
        } else if ("openNotice".equals(result.getTag())) {
            // Unlike getTaskCoins, the row is located by the task object passed along with the
            // request.
            TaskWallInfo taskWallInfo = (TaskWallInfo) obj;
            if (taskWallInfo != null) {
                taskWallInfo.setStatus(true);
                int index = mTaskFreeAdapter.queryPositionByItem(taskWallInfo);
                if (index >= 0)
                    mTaskFreeAdapter.notifyItemChanged(index);
            }

        } else if ("shareApp".equals(result.getTag())) {
            // Clears the cached share coins and saves the details back before updating the share
            // task's title and button, which are found by tags built from the event type, such as
            // "title_eventType_" followed by that type.
            UserDetailInfo detailInfo = AppUserManager.Instance().getUserDetailInfo();
            detailInfo.getAttachInfo().setShareCoins(0);
            UIHelper.showToast(R.string.lab_success);
            AppUserManager.Instance().setUserDetailInfo(detailInfo);
            TextView titleTv = contentVg.findViewWithTag("title_eventType_" + adsTaskInfo.getEventType());
            Button confirmBt = contentVg.findViewWithTag("confirm_eventType_" + adsTaskInfo.getEventType());
            titleTv.setText(adsTaskInfo.getTitle() + " (1/1)");
            confirmBt.setEnabled(false);
            confirmBt.setText("√");
        }
    }

    /**
     * A null or empty list returns early and leaves any list already shown. The view and adapter
     * are built only on the first call; later calls just replace the adapter's data.
     */
    private void initFreeTask(List<TaskWallInfo> taskWallInfoList) {
        if (taskWallInfoList == null || taskWallInfoList.size() == 0) {
            return;
        }
        if (mFreeTaskView == null) {
            mFreeTaskView = LayoutInflater.from(App.mContext).inflate(R.layout.layout_free_task, null);
            RecyclerView recyclerView = mFreeTaskView.findViewById(R.id.rvTaskFree);
            contentVg.addView(mFreeTaskView);
            mTaskFreeAdapter = new TaskCenterFreeTaskAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getMyActivity()));
            recyclerView.addItemDecoration(new SpaceItemDecoration(1, Tools.dip2px(5.0F), 0));
            recyclerView.setAdapter(mTaskFreeAdapter);

            mTaskFreeAdapter.addChildClickViewIds(R.id.task_child_item_confirm_bt);
            mTaskFreeAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    TaskWallInfo taskWallInfo = mTaskFreeAdapter.getItem(position);
                    if (view.getId() == R.id.task_child_item_desc_iv) {
                        EasyPopup popup = EasyPopup.create()
                                .setContentView(TaskCenterActivity.this.getMyActivity(), R.layout.task_desc_item)
                                .setFocusAndOutsideEnable(true)
                                .apply();
                        TextView descTv = popup.findViewById(R.id.task_desc_item_tv);
                        descTv.setText((String) view.getTag());
                        popup.showAtAnchorView(view, 1, 0, 0, 0);
                    } else if (view.getId() == R.id.task_child_item_confirm_tv) {
                        // Checks run in order: the notice task always goes to openNotice; any
                        // other task with completeNum at least aimsNum claims its coins, for
                        // example 3 of 3; otherwise the user is sent off to do the task and this
                        // screen finishes.
                        if (taskWallInfo.getEventType() == TaskWallInfo.TaskType.OpenNotice.type) {
                            mPresenter.openNotice(true, true, taskWallInfo);
                            staticDailyTaskEvent(TaskWallInfo.TaskType.eventActionByType(taskWallInfo.getEventType()));
                        } else if (taskWallInfo.getCompleteNum() >= taskWallInfo.getAimsNum()) {
                            mPresenter.getTaskCoins(taskWallInfo.getEventType(), true);
                            staticDailyTaskEvent(TaskWallInfo.TaskType.eventActionByType(taskWallInfo.getEventType()));
                        } else {
                            // Event type 2 opens the coins play screen with entrance "other";
                            // every other unfinished type opens the main screen on its discover
                            // tab.
                            if (taskWallInfo.getEventType() == 2) {
                                Bundle bundle = new Bundle();
                                bundle.putString("entrance", "other");
                                Tools.startCoinsPlayActivity(bundle);
                                finish();
                            } else {
                                ARouter.getInstance().build("/app/MainActivity")
                                        .withString("showTab", "discover")
                                        .navigation();
                                finish();
                            }
                        }
                    }
                }
            });
        }

        mTaskFreeAdapter.setList(taskWallInfoList);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * position is captured by the listener so the dialog's click redraws the same grid cell. The
     * dialog is given signFlag false and directCloseFlag true, and setCancelable(false) stops back
     * presses and outside taps from dismissing it.
     */
    private void showGiftTaskDialog(DaySignInfo daySignInfo, final int position) {
        TaskGiftDialog taskGiftDialog = new TaskGiftDialog();
        taskGiftDialog.setOnClickListener(new TaskGiftDialog.OnClickListener() {
            @Override
            public void onClick(DaySignInfo daySignInfo) {
                mTaskCheckInAdapter.notifyItemChanged(position);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putBoolean("signFlag", false);
        bundle.putBoolean("directCloseFlag", true);
        bundle.putSerializable("daySignInfo", daySignInfo);
        taskGiftDialog.setArguments(bundle);
        taskGiftDialog.setCancelable(false);
        FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
        transaction.add(taskGiftDialog, "giftTaskDialog");
        transaction.commitAllowingStateLoss();
    }


    /**
     * Null sign info returns and leaves the grid and button as they were. The list goes to the
     * adapter first, then the first day with flag 2 becomes the claimable day; if no day has it
     * the confirm button is disabled.
     */
    private void initSevenSign(ActivitySignInfo activitySignInfo) {
        if (activitySignInfo == null) {
            return;
        }
        mTaskCheckInAdapter.setList(activitySignInfo.getDaySignInfoList());
        DaySignInfo currentSignInfo = null;
        for (DaySignInfo dayInfo : activitySignInfo.getDaySignInfoList()) {
            if (dayInfo.getSignFlag() == 2) {
                currentSignInfo = dayInfo;
                break;
            }
        }
        confirmBt.setEnabled(currentSignInfo != null);
        mFinalSignInDayInfo = currentSignInfo;
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }


    private void clickCheckinPageEvent(String action, int day) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putInt("chechin_day", day);
        Tools.statisticsEvent("checkin_page", bundle);
    }
}
