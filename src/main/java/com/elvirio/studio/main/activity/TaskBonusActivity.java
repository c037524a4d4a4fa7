/*
 * Shows a refreshable list of high-task entries, drawn by TaskBonusAdapter inside a
 * GeneralRefreshView. Pull-to-refresh, load-more and the header's right button all issue the same
 * refreshHighTask request; the header passes true and the list callbacks pass false. page and
 * pageSize are ignored, so load-more fetches the same data as a refresh. findDataCallBack ends the
 * refresh state, parses the reply into HighTaskInfo objects and hands them to the view as
 * PageDates. onResume starts a load each time the screen returns to the front.
 */
package com.elvirio.studio.main.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.TaskBonusAdapter;
import com.elvirio.studio.main.entitiy.HighTaskInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Route(path = "/main/TaskBonusActivity")
public class TaskBonusActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {


    private GeneralRefreshView generalRefreshView;
    private View rightView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_bonus);
        return true;
    }

    @Override
    protected void initViews() {
        generalRefreshView = findViewById(R.id.general_refresh_content_view);
        TaskBonusAdapter taskBonusAdapter = new TaskBonusAdapter(this);
        rightView = findViewById(R.id.header_layout_right_view);

        // The adapter and loading listener are set before initAppRecyclerView.
        generalRefreshView.setBaseAdapter(taskBonusAdapter);
        generalRefreshView.setLoadingListener(this);
        generalRefreshView.initAppRecyclerView();
    }


    @Override
    protected void initListener() {
        rightView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.header_layout_right_view) {
            mPresenter.refreshHighTask(true);
        }
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        mPresenter.refreshHighTask(false);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        // Ignores page and pageSize and issues the same request as onRefresh.
        mPresenter.refreshHighTask(false);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Runs before the success check, so the refresh indicator also ends on failure, leaving
        // the previous data in place.
        generalRefreshView.refreshComplete(result);
        if (result.isSuccess() && result.getCode() == 200) {
            Type taskType = new TypeToken<ArrayList<HighTaskInfo>>() {
            }.getType();
            ArrayList<HighTaskInfo> highTaskLists = new Gson().fromJson(result.getData(), taskType);
            // The parsed list is wrapped in PageDates because setRecyclerData takes that type.
            PageDates<HighTaskInfo> dates = new PageDates<>(highTaskLists);
            generalRefreshView.setRecyclerData(dates);
        }
    }


    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    protected void onResume() {
        // Loads on every resume, not only on first start, and this happens before super.onResume.
        generalRefreshView.loadData();
        super.onResume();
    }

}
