/*
 * Daily check-in popup that shows the sign-in days in a grid and a toggle for sign-in reminders.
 * onActivityCreated binds the views, sets up a four-column grid and requests the task wall.
 * findDataCallBack then routes each result by its tag: it fills the grid and the reminder toggle
 * from the parsed AppActiveInfo, or flips the toggle after a reminder request succeeds. The
 * confirm button opens the task center route and closes the popup. Exposure and click actions are
 * logged through Tools.statisticsEvent.
 */
package com.elvirio.studio.main.view;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.view.DrawableTextView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.TaskCheckInAdapter;
import com.elvirio.studio.main.entitiy.AppActiveInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.elvirio.studio.pay.utils.AppGridLayoutManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

/**
 * 每日签到弹窗
 */
@Route(path = "/main/DailyCheckInDialog")
public class DailyCheckInDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    private TextView mTitleTv;
    private RecyclerView rvTaskSign;
    private DrawableTextView ckbTaskRemind;
    private Button confirmBt;
    private TaskCheckInAdapter mTaskCheckInAdapter;
    private AppActiveInfo appActiveInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
        // Logged on every onCreate, so a recreated fragment records another exposure.
        staticsEvent("page_exposure");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_daily_check_in, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    /**
     * Every action from this popup goes under the same event name, with the action itself carried
     * in the entrance key.
     */
    private void staticsEvent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("entrance", name);
        Tools.statisticsEvent("Biu_popup_checkin_window_interactive", bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width is 90% of the screen, truncated to an int, so a 1080 px wide display gives 972
            // px; the height follows the content.
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
        View view = getView();

        mTitleTv = view.findViewById(R.id.seven_sign_item_title_tv);
        rvTaskSign = view.findViewById(R.id.rvTaskSign);
        ckbTaskRemind = view.findViewById(R.id.tvTaskRemind);
        confirmBt = view.findViewById(R.id.seven_sign_item_confirm_bt);

        mTitleTv.setVisibility(View.GONE);
        // Kept disabled until updateView has the server's reminder flag, so a click cannot toggle
        // from an unknown state.
        ckbTaskRemind.setEnabled(false);

        mTaskCheckInAdapter = new TaskCheckInAdapter();
        AppGridLayoutManager gridLayoutManager = new AppGridLayoutManager(getMyActivity(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 第七天占两列
                if (position == 6) {
                    // With four columns, days one to four fill the first row, and days five to
                    // seven fill the second as 1 + 1 + 2 = 4 spans.
                    return 2;
                }
                return 1;
            }
        });
        rvTaskSign.setLayoutManager(gridLayoutManager);
        rvTaskSign.setAdapter(mTaskCheckInAdapter);
        //设置签到提醒按钮可见
        ckbTaskRemind.setVisibility(View.VISIBLE);

        initListener();
        // Runs after the adapter is attached, so the response can fill the grid through
        // mTaskCheckInAdapter.
        loadData();
    }

    private void initListener() {
        confirmBt.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                staticsEvent("Biu_click_checkin");
                ARouter.getInstance().build("/main/TaskCenterActivity").navigation();
                dismissAllowingStateLoss();
            }
        });

        ckbTaskRemind.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Asks for the opposite of the current selection; the toggle itself changes only
                // when the response succeeds.
                mPresenter.taskSignRemind(true, !ckbTaskRemind.isSelected());
            }
        });
    }

    private void staticsCheckInEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Biu_click_turn_on_notice");
        Tools.statisticsEvent("Biu_checkin_page", bundle);
    }

    protected void loadData() {
        // The true argument is used for this first load, and this dialog makes no other call to
        // findTaskWall.
        mPresenter.findTaskWall(true);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object o) {
        // Results are told apart by tag, and any other tag is ignored.
        if ("findTaskWall".equals(result.getTag())) {
            if (result.requestSuccess()) {
                appActiveInfo = new Gson().fromJson(result.getData(), AppActiveInfo.class);
                updateView();
            } else {
                // On failure the grid shows the library's empty-data layout instead of the days.
                View emptyView = LayoutInflater.from(getContext()).inflate(com.elvirio.studio.library.R.layout.layout_empty_data, null);
                mTaskCheckInAdapter.setEmptyView(emptyView);
            }
        } else if ("taskSignRemind".equals(result.getTag())) {
            if (result.requestSuccess()) {
                // Checked before the flip, so the turn-on event is logged only when the toggle
                // goes from off to on.
                if (!ckbTaskRemind.isSelected()) {
                    staticsCheckInEvent();
                }
                ckbTaskRemind.setSelected(!ckbTaskRemind.isSelected());
            }
        }
    }

    private void updateView() {
        // Without sign info nothing changes, and the reminder toggle stays disabled.
        if (appActiveInfo == null || appActiveInfo.getSignInfo() == null) {
            return;
        }
        mTaskCheckInAdapter.setList(appActiveInfo.getSignInfo().getDaySignInfoList());
        ckbTaskRemind.setEnabled(true);
        ckbTaskRemind.setSelected(appActiveInfo.getSignInfo().isSignRemindFlg());
    }
}
