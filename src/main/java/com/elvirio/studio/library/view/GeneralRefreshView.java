/*
 * Wraps a pull-to-refresh list (AppRecyclerView, which reports to this class as an
 * XRecyclerView.LoadingListener) together with overlays for a loading animation, a load failure,
 * empty content and a location-permission prompt. Refresh and load-more callbacks from the list
 * become page requests to a host-supplied LoadingListener. The host answers with setRecyclerData
 * for the page and refreshComplete for the request's Result, and these two pick the overlay to
 * show. setBaseAdapter must come before initAppRecyclerView, and both before setRecyclerData or
 * adapterRefreshData. The one-argument constructor skips initViews, so its child view fields stay
 * null.
 */
package com.elvirio.studio.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.adapter.GeneralRecyclerAdapter;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class GeneralRefreshView extends RelativeLayout implements XRecyclerView.LoadingListener {

    /**
     * Overlay states applied by setLoadingType; passing null instead hides every overlay.
     */
    enum RefreshEnum {
        LocPermError, Loading, Failed, Empty
    }

    /**
     * Protected so subclasses can reach the list, for example alongside an overridden
     * getLayoutManager.
     */
    protected AppRecyclerView appRecyclerView;
    private Button loadingFailedView;
    private View turnLocationView;
    private View emptyContentView;
    private Button turnLocationBt;
    private Button emptyContentBt;
    private TextView emptyContentTv;
    private LottieAnimationView lottieView;
    private LoadingListener loadingListener;
    private GeneralRecyclerAdapter baseAdapter;
    private TurnLocationListener turnLocationListener;
    private EmptyEditListener emptyEditListener;
    /**
     * Rows requested per page; defaults to 20 unless the page_size attribute overrides it, and is
     * sent with every page request.
     */
    private int pageSize = 20;
    /**
     * Grid span count and the spacing values below are read from XML attributes in initViews; both
     * spacings default to 0 pixels.
     */
    protected int gridSpanCount = 2;
    protected int verticalSpacing;
    protected int horizontalSpacing;

    @SuppressWarnings("unused")
    public GeneralRefreshView(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public GeneralRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    @SuppressWarnings("unused")
    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    public GeneralRefreshView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Inflates with attachToRoot true so the layout's children become children of this view, which
     * is why the lookups below follow the inflate call.
     */
    public void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.general_refresh_view, this, true);

        loadingFailedView = super.findViewById(R.id.general_refresh_loading_failed_view);
        turnLocationView = super.findViewById(R.id.general_refresh_turn_location_view);
        emptyContentView = super.findViewById(R.id.general_refresh_empty_content_view);
        turnLocationBt = super.findViewById(R.id.general_refresh_turn_location_bt);
        appRecyclerView = super.findViewById(R.id.general_refresh_x_recycler_view);
        emptyContentBt = super.findViewById(R.id.general_refresh_empty_content_bt);
        emptyContentTv = super.findViewById(R.id.general_refresh_empty_content_tv);
        lottieView = super.findViewById(R.id.general_refresh_search_loading_view);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshTask);
            String emptyDataBt = typedArray.getString(R.styleable.RefreshTask_empty_data_bt);
            String emptyDataDesc = typedArray.getString(R.styleable.RefreshTask_empty_data_desc);
            pageSize = typedArray.getInteger(R.styleable.RefreshTask_page_size, pageSize);
            // The empty-content button is shown only when the empty_data_bt text is non-empty; its
            // text is still set below, so a missing attribute leaves it blank and hidden.
            emptyContentBt.setVisibility(StringUtils.isEmpty(emptyDataBt) ? View.GONE : View.VISIBLE);
            gridSpanCount = typedArray.getInteger(R.styleable.RefreshTask_grid_span_count, gridSpanCount);
            verticalSpacing = typedArray.getDimensionPixelOffset(R.styleable.RefreshTask_verticalSpacing, 0);
            horizontalSpacing = typedArray.getDimensionPixelOffset(R.styleable.RefreshTask_horizontalSpacing, 0);
            // The description is parsed as HTML, so markup in the attribute is rendered rather
            // than shown literally.
            if (!StringUtils.isEmpty(emptyDataDesc)) {
                emptyContentTv.setText(Html.fromHtml(emptyDataDesc));
            }
            emptyContentBt.setText(emptyDataBt);
            // Returns the TypedArray for reuse; no attribute reads may follow this call.
            typedArray.recycle();
        }
        // Starts with every overlay hidden and the animation stopped.
        setLoadingType(null);
        initListener();
    }

    public AppRecyclerView getAppRecyclerView() {
        return this.appRecyclerView;
    }

    /**
     * Forwards straight to the adapter, so it fails if setBaseAdapter was never called.
     */
    public void adapterRefreshData(Object object) {
        baseAdapter.onRefresh(object);
    }

    /**
     * Resolves the string resource and renders it as HTML, matching how the empty_data_desc
     * attribute is handled.
     */
    public void setEmptyDesc(int strId) {
        String desc = UIHelper.getString(strId);
        emptyContentTv.setText(Html.fromHtml(desc));
    }

    /**
     * Each button gets its own ClickListener, and the handler tells them apart by view id.
     */
    private void initListener() {
        appRecyclerView.setLoadingListener(this);
        emptyContentBt.setOnClickListener(new ClickListener());
        turnLocationBt.setOnClickListener(new ClickListener());
        loadingFailedView.setOnClickListener(new ClickListener());
    }

    public void setEmptyEditListener(EmptyEditListener listener) {
        this.emptyEditListener = listener;
    }

    public void setTurnLocationListener(TurnLocationListener turnLocationListener) {
        this.turnLocationListener = turnLocationListener;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setBaseAdapter(GeneralRecyclerAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public GeneralRecyclerAdapter getBaseAdapter() {
        return baseAdapter;
    }

    /**
     * Load-more starts disabled; setRecyclerData turns it on only while more pages remain.
     */
    public void initAppRecyclerView() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        appRecyclerView.setLayoutManager(layoutManager);
        appRecyclerView.setAdapter(baseAdapter);
        appRecyclerView.setRefreshProgressStyle(22);
        appRecyclerView.setLoadingMoreProgressStyle(0);
        appRecyclerView.setArrowImageView(R.mipmap.icon_arrow);
        appRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Override hook for the list's layout; the default is a vertical linear list built with the
     * application context.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        return linearLayoutManager;
    }

    /**
     * Acts only when the list is empty and the animation is not already running, so repeated calls
     * while a load is underway do not start another refresh.
     */
    public void loadData() {
        if (dataCount() == 0 && !lottieView.isAnimating()) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
            appRecyclerView.refresh();
        }
    }

    /**
     * Needs a layout manager already set on the list, so call this only after initAppRecyclerView.
     */
    public void scrollToPosition(int position, LinearSmoothScroller linearSmoothScroller) {
        linearSmoothScroller.setTargetPosition(position);
        appRecyclerView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
    }

    @SuppressWarnings("unused")
    public void setLoadingMoreEnabled(boolean enabled) {
        appRecyclerView.setLoadingMoreEnabled(enabled);
    }

    @SuppressWarnings("unused")
    public void setRefreshEnabled(boolean enabled) {
        appRecyclerView.setPullRefreshEnabled(enabled);
    }

    @SuppressWarnings("unused")
    public void locPermNotObtained() {
        setLoadingType(RefreshEnum.LocPermError);
    }

    public boolean isShowTurnLocation() {
        return turnLocationView.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets to page 1 and reads the page back from the list, so with the default size the
     * listener receives (1, 20). The loading overlay appears only when the list is empty, so
     * pulling on a filled list keeps its rows visible.
     */
    @Override
    public void onRefresh() {
        appRecyclerView.setCurrentPage(1);
        int currentPage = appRecyclerView.getCurrentPage();
        if (dataCount() == 0) {
            setLoadingType(RefreshEnum.Loading);
        }
        if (loadingListener != null) {
            this.loadingListener.onRefresh(currentPage, pageSize);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the stored one: with current page 3 the listener gets (4,
        // pageSize). The stored page advances only when setRecyclerData saves the page number from
        // the response.
        int currentPage = appRecyclerView.getCurrentPage();
        if (loadingListener != null) {
            this.loadingListener.onLoadMore(currentPage + 1, pageSize);
        }
    }

    /**
     * Counts header views plus adapter items, so a list holding only headers counts as non-empty;
     * a missing adapter counts as zero items.
     */
    private int dataCount() {
        int headersCount = appRecyclerView.getHeadersCount();
        int itemCount = baseAdapter == null ? 0 : baseAdapter.getItemCount();
        return headersCount + itemCount;
    }

    /**
     * Each branch shows at most one overlay and hides the rest; only the Loading branch runs the
     * animation.
     */
    private void setLoadingType(RefreshEnum refreshEnum) {
        if (refreshEnum == RefreshEnum.Loading) {
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
            turnLocationView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        } else if (refreshEnum == RefreshEnum.Failed) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.VISIBLE);
        } else if (refreshEnum == RefreshEnum.Empty) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.VISIBLE);
        } else if (refreshEnum == RefreshEnum.LocPermError) {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.VISIBLE);
        } else {
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
            emptyContentView.setVisibility(View.GONE);
            turnLocationView.setVisibility(View.GONE);
            loadingFailedView.setVisibility(View.GONE);
        }
    }

    public void loadInitMore() {
        appRecyclerView.loadInitMore();
    }

    /**
     * Jumps to the top first so the refresh starts from the start of the list.
     */
    public void scrollToPositionRefresh() {
        appRecyclerView.scrollToPosition(0);
        appRecyclerView.refresh();
    }

    /**
     * Stops both list indicators and the animation whatever the outcome. Success needs both
     * isSuccess() and code 200. A failure on a list that still has rows changes no overlay, so old
     * data stays visible. Because success hides every overlay, an Empty overlay set by an earlier
     * setRecyclerData call would be cleared, so call this before setRecyclerData.
     */
    public void refreshComplete(Result result) {
        lottieView.cancelAnimation();
        appRecyclerView.refreshComplete();
        appRecyclerView.loadMoreComplete();
        lottieView.setVisibility(GONE);
        if (result.isSuccess() && result.getCode() == 200) {
            setLoadingType(null);
        } else if (dataCount() == 0) {
            setLoadingType(RefreshEnum.Failed);
        }
    }

    /**
     * Stores the response's page number, then tells the adapter whether this is the first page.
     * Load-more stays enabled while the page is below the total: page 2 of 5 keeps it on, while
     * page 5 of 5 turns it off. The empty overlay appears only for a first page that yields no
     * rows.
     */
    public void setRecyclerData(PageDates<?> pageDates) {
        this.appRecyclerView.setCurrentPage(pageDates.getCurrentPage());
        baseAdapter.onRefresh(pageDates.getDataList(), appRecyclerView.getCurrentPage() == 1);
        appRecyclerView.setLoadingMoreEnabled(appRecyclerView.getCurrentPage() < pageDates.getTotalPage());
        if (appRecyclerView.getCurrentPage() == 1 && dataCount() == 0) {
            setLoadingType(RefreshEnum.Empty);
        }
    }


    /**
     * Internal listener that responds to clicks on this view.
     */
    class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View v) {
            // Tapping the failed view retries by refreshing the list; the other two buttons call
            // their optional listeners and do nothing when none is set.
            if (v.getId() == R.id.general_refresh_loading_failed_view) {
                appRecyclerView.refresh();
            } else if (v.getId() == R.id.general_refresh_empty_content_bt) {
                if (emptyEditListener != null) {
                    emptyEditListener.emptyEditClick();
                }
            } else if (v.getId() == R.id.general_refresh_turn_location_bt) {
                if (turnLocationListener != null) {
                    turnLocationListener.turnLocationOn();
                }
            }
        }
    }

    /**
     * Host callback for data requests: refresh always asks for page 1, load-more asks for the
     * stored page plus one, and both pass pageSize.
     */
    public interface LoadingListener {
        void onRefresh(int currentPage, int pageSize);

        void onLoadMore(int currentPage, int pageSize);
    }

    public interface EmptyEditListener {
        void emptyEditClick();
    }

    public interface TurnLocationListener {
        void turnLocationOn();
    }
}
