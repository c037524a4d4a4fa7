/*
 * Shows the coin log through a GeneralRefreshView. initViews installs the adapter and makes this
 * activity the loading listener, then loadData starts the first request. Refresh and load-more
 * both ask the presenter for "getCoinsLogs" with the page and size the view passes.
 * findDataCallBack matches answers by tag, ends the view's loading state for every "getCoinsLogs"
 * result, and hands a parsed page to the view only when isSuccess() holds and the code is 200.
 */
package com.elvirio.studio.main.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.PageParam;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.adapter.MyCoinsAdapter;
import com.elvirio.studio.main.entitiy.CoinsLogInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 金币记录: the user's coin log, newest first, a page at a time. A refresh asks for page 1 and a
 * scroll to the end asks for the next page while the server reports more.
 */
@Route(path = "/main/MyCoinsActivity")
public class MyCoinsActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    private GeneralRefreshView refreshView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_coins);
        return true;
    }

    @Override
    protected void initViews() {
        TextView titleTv = findViewById(R.id.header_layout_content_tv);
        titleTv.setText(R.string.lab_coins_log);
        refreshView = findViewById(R.id.general_refresh_content_view);
        // The adapter and listener are set before the list is set up and the first load starts.
        refreshView.setBaseAdapter(new MyCoinsAdapter(this));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        refreshView.loadData();
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        mPresenter.getCoinsLogs(new PageParam(page, pageSize), false);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        // Load-more sends the same request as refresh; only the page number from the view differs.
        mPresenter.getCoinsLogs(new PageParam(page, pageSize), false);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if ("getCoinsLogs".equals(result.getTag())) {
            // The loading state ends before the success check, so a failed request still stops the
            // refresh or load-more indicator.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                // The anonymous TypeToken subclass keeps the generic type PageDates<CoinsLogInfo>,
                // which erasure would otherwise drop, so Gson builds CoinsLogInfo items rather
                // than maps.
                Type type = new TypeToken<PageDates<CoinsLogInfo>>() {
                }.getType();
                PageDates<CoinsLogInfo> pageDates = new Gson().fromJson(result.getData(), type);
                refreshView.setRecyclerData(pageDates);
            }
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
