/*
 * Shows one paginated Discover list whose type comes from the arguments under "discoverTabType".
 * initViews reads that type, asks the subclass for a matching adapter and wires it into the grid
 * refresh view, with this fragment as loading listener. onRefresh and onLoadMore pass the page and
 * type on to the presenter. An EventBus subscription lets a posted DiscoverTabType scroll this
 * list back and refresh it.
 */
package com.elvirio.studio.search.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.fragment.BaseCallPermissionMvpFragment;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.search.R;
import com.elvirio.studio.search.entity.DiscoverTabType;
import com.elvirio.studio.search.presenter.DiscoverPresenter;
import com.elvirio.studio.search.view.GeneralGridRefreshView;

@SuppressWarnings("ALL")
public abstract class DiscoverChildFragment extends BaseCallPermissionMvpFragment<IBaseView, DiscoverPresenter> implements IBaseView, GeneralRefreshView.LoadingListener {

    protected GeneralGridRefreshView generalGridRefreshView;
    private DiscoverTabType discoverTabType;
    /**
     * Called once from initViews, after the type is read, so the type is already set when the
     * adapter is built.
     */
    protected abstract GeneralRecyclerAdapter getDiscoverAdapter(Context context, DiscoverTabType type);
    private GeneralRecyclerAdapter baseAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_child, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        EventBusManager.Instance().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBusManager.Instance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews(View rootView) {
        Bundle bundle = getArguments();
        // getArguments must be non-null here or this line throws; DiscoverFragment.getViews sets a
        // bundle on every child it creates.
        discoverTabType = (DiscoverTabType) bundle.getSerializable("discoverTabType");
        generalGridRefreshView = rootView.findViewById(R.id.general_refresh_content_view);
        baseAdapter = getDiscoverAdapter(mActivity, discoverTabType);
        generalGridRefreshView.setBaseAdapter(baseAdapter);
        generalGridRefreshView.setLoadingListener(this);
        generalGridRefreshView.initAppRecyclerView();
    }

    @Override
    public DiscoverPresenter createPresenter() {
        return new DiscoverPresenter();
    }

    @Override
    protected void loadData() {
        generalGridRefreshView.loadData();
    }

    /**
     * 刷新
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     */
    @Override
    public void onRefresh(int pageNum, int pageSize) {
        // Refresh and load-more send the same request; only the page number supplied by the
        // refresh view differs.
        mPresenter.findDiscovers(pageNum, pageSize, discoverTabType);
    }

    /**
     * 加载更多
     *
     * @param pageNum  页码
     * @param pageSize 每页条数
     */
    @Override
    public void onLoadMore(int pageNum, int pageSize) {
        mPresenter.findDiscovers(pageNum, pageSize, discoverTabType);
    }

    public void onEventMainThread(DiscoverTabType tabType) {
        // Reacts to its own type or to All. A posted Popular refreshes only the Popular list,
        // while All, which DiscoverFragment posts, refreshes every registered list.
        if (tabType == discoverTabType || tabType == DiscoverTabType.All) generalGridRefreshView.scrollToPositionRefresh();
    }
}
