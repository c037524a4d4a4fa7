/*
 * Shows the coin store screen: it loads coin and subscription products from the presenter, lists
 * them, fills in their store prices from Play Billing SKU queries, and runs purchases. A refresh
 * calls findProductInfo2, and its result in findDataCallBack builds the subscription header and
 * the filtered product list. It then connects the billing client through startPlayService2, which
 * fills payInfoMaps and paySubInfoMaps. A purchase (startPlayCoins or subCoin) sets the shared
 * orderId and isSubscribeOrder before launching the billing flow. Purchased items go to the server
 * check and are consumed, and the check result drives success events, a reload and the lucky-spin
 * dialogs. Turntable state lives in the tag of turntableContentView, which showLotteryDialog and
 * backOperate read.
 */
package com.elvirio.studio.pay.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.studio.library.activity.BaseActivity;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.AwardInfo;
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.PayCoinProductInfo;
import com.elvirio.studio.library.entity.PayCoinSubscribeInfo;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.entity.UserDetailInfo;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.event.RefreshTurnTableOwnerEvent;
import com.elvirio.studio.library.listener.IDialogEventListener;
import com.elvirio.studio.library.listener.IDialogHandler;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.adapter.CoinsProductAdapter;
import com.elvirio.studio.pay.adapter.CoinsSubscribeAdapter;
import com.elvirio.studio.pay.entity.PayInfo;
import com.elvirio.studio.pay.entity.PurchaseInfo;
import com.elvirio.studio.pay.presenter.PayPresenter;
import com.elvirio.studio.pay.utils.AppGridLayoutManager;
import com.elvirio.studio.pay.utils.SpaceItemDecoration;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Registered as an ARouter route, so other modules open this screen by this path string.
 */
@Route(path = "/pay/CoinsPlayActivity")
public class CoinsPlayActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView, BaseActivity.OnBackListener, GeneralRefreshView.LoadingListener {
    /**
     * Besides being the clickable turntable entry, turntableContentView carries the latest
     * TurntableOwnerInfo as its view tag, set in findDataCallBack.
     */
    private View turntableContentView, coinsRecodeView;
    private GeneralRefreshView refreshView;
    /**
     * Built once in initPlayService; every later connection, SKU query, purchase launch and
     * consume goes through this one client.
     */
    private BillingClient billingClient;
    private CoinsProductAdapter productAdapter;
    private TextView coinsTv;
    /**
     * Only paySubInfoMaps is initialised here. payInfoMaps stays null until the first in-app SKU
     * query succeeds, and startPlayCoins and appsFlyerStatistics check for that null.
     */
    private HashMap<String, PayInfo> payInfoMaps, paySubInfoMaps = new HashMap<>();
    /**
     * Chooses what happens when the oldest award arrives: false shows the award dialog, true shows
     * the lottery dialog that requires awards. Set true when the user cancels a purchase.
     */
    private boolean awardFromFailed = false;
    /**
     * Last award parsed from a findOldestAwardInfo reply. The cancel path only asks the server
     * again while this is still null.
     */
    private AwardInfo awardInfo;
    /**
     * Extras read from the intent under "bundle"; may be null. staticsSubscribeCoinEvent writes
     * its "action" key straight into this object when it exists.
     */
    private Bundle bundle;
    /**
     * A fresh random UUID for each launched billing flow. The success event and the server check,
     * including its retry, read whatever value is current, so only the latest launch is tracked.
     */
    private String orderId = null;
    /**
     * Records the kind of the last launched flow, not of the purchase being reported.
     * findDataCallBack uses it to pick which price map to search.
     */
    private boolean isSubscribeOrder = false;

    /**
     * Created on the first subscription payload and kept across refreshes, so its click listeners
     * are attached once.
     */
    private CoinsSubscribeAdapter coinsSubscribeAdapter;
    /**
     * Re-inflated on every findProductInfo2 result and added as the list header.
     */
    private View mSubscribeView;
    private RecyclerView rvSubCoin;
    private TextView rewardTv;

    /**
     * Sets the layout, registers this activity as its own back handler, and builds the billing
     * client that the product results and purchase launches rely on.
     */
    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_coins_play);
        onBackListener = this;
        initPlayService();
        return true;
    }

    /**
     * Wires the views, logs a Home_Coins event with the intent extras, and sets up the product
     * list with pull-to-refresh disabled. The coin count shown first is the one cached in
     * AppUserManager.
     */
    @Override
    protected void initViews() {
        turntableContentView = super.findViewById(R.id.layout_turntable);
        coinsRecodeView = super.findViewById(R.id.activity_coins_play_recode_ib);
        refreshView = super.findViewById(R.id.general_refresh_content_view);
        coinsTv = super.findViewById(R.id.activity_coins_play_number_tv);
        rewardTv = super.findViewById(R.id.activity_coins_receive_reward_tv);
        ViewGroup headerContentLayout = super.findViewById(R.id.header_content_layout);

        bundle = super.getIntent().getBundleExtra("bundle");
        Tools.statisticsEvent("Home_Coins", bundle);

        productAdapter = new CoinsProductAdapter(getMyActivity());
        refreshView.setBaseAdapter(productAdapter);
        int coins = AppUserManager.Instance().getCoins();
        coinsTv.setText(String.valueOf(coins));
        refreshView.setLoadingListener(this);
        refreshView.initAppRecyclerView();
        refreshView.setRefreshEnabled(false);

        // Inserts a status bar spacer at the top of the header layout.
        addStatusView(headerContentLayout);

        // The turntable entry is drawn at 70% of its size on both axes.
        turntableContentView.setScaleX(0.7f);
        turntableContentView.setScaleY(0.7f);
        initTurntableView();
        // Starts the first product load through refreshView. This activity is its loading
        // listener, and both load callbacks request findProductInfo2.
        refreshView.onRefresh();
    }

    /**
     * A null group is skipped. Adding at index 0 puts the spacer above the header's existing
     * children.
     */
    private void addStatusView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            View statusView = UIHelper.createStatusView(0);
            viewGroup.addView(statusView, 0);
        }
    }

    /**
     * Runs only when the user state is 0 and the turntable is enabled. It asks for the owner info,
     * then reads a per-day counter map stored under the CoinsPrizeAlert cache key, keyed by
     * yyyyMMdd. The oldest award is requested only while today's count is missing or below 3;
     * cachePrizeAlertCount raises the count on each non-empty award reply. For example, a count of
     * 2 still requests, and the reply raises it to 3, which blocks further requests that day.
     */
    private void initTurntableView() {
        UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
        if (AppUserManager.Instance().getState() == 0) {
            if (userDetailInfo.getAttachInfo().getTurntableEnable()) {
                mPresenter.findTurntableOwnerInfo(false);
                String currentDay = Tools.getDateStr("yyyyMMdd");
                String cacheKey = Tools.getCacheKey("CoinsPrizeAlert");
                String dataP = Tools.getDataParam(cacheKey, "[]");
                Type type = new TypeToken<HashMap<String, Integer>>() {
                }.getType();
                HashMap<String, Integer> map = new Gson().fromJson(dataP, type);
                Integer num = map.get(currentDay);
                if (num == null || num < 3) {
                    // Cleared so the award reply opens the award dialog, not the failed-payment
                    // lottery dialog.
                    awardFromFailed = false;
                    mPresenter.findOldestAwardInfo(true);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        coinsRecodeView.setOnClickListener(new ClickListener());
        turntableContentView.setOnClickListener(new ClickListener());
        rewardTv.setOnClickListener(new ClickListener());
        coinsTv.setOnClickListener(new ClickListener());
    }

    /**
     * Dispatches by view id: the record button opens the coins history route, the reward text
     * opens a non-cancelable reward dialog, and the turntable opens the lucky-spin web page.
     * commitAllowingStateLoss keeps the dialog commit from throwing if the activity state is
     * already saved.
     */
    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_coins_play_recode_ib) {
            ARouter.getInstance().build("/main/MyCoinsActivity").navigation();
        } else if (view.getId() == rewardTv.getId()) {
            staticsSubscribeCoinEvent("Biu_click_daily_reward");
            DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/main/RechargeRewardDialog").navigation();
            Bundle bundle = new Bundle();
            FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
            // The reward dialog gets an empty argument bundle; it takes no data from this screen.
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            ft.add(dialog, "rechargeRewardDialog");
            ft.commitAllowingStateLoss();
        } else if (view.getId() == turntableContentView.getId()) {
            WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_lucky_spin),
                    "http://www.app-host.example/activity/bloomer_mobile/trun_table");
            Tools.startTurntableWebView(webInfo, "Biu_home_coins_icon");
        }
    }

    /**
     * Analytics for the lucky spin reached from a cancelled payment.
     */
    private void payFailedLuckySpinPageEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Biu_click_failed_window");
        Tools.statisticsEvent("Biu_recharge_failed_popup_window", bundle);
    }

    /**
     * Analytics for the lucky spin award dialog opened from this screen's own award check.
     */
    private void clickLuckySpinPageEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("entrance", "Biu_home_coins_window");
        Tools.statisticsEvent("Biu_LuckySpin_Page", bundle);
    }

    /**
     * Increments today's entry in the same map initTurntableView reads and writes it back as JSON.
     * A missing entry becomes 1 and 2 becomes 3. Entries for earlier days stay in the map.
     */
    private void cachePrizeAlertCount() {
        String currentDay = Tools.getDateStr("yyyyMMdd");
        String cacheKey = Tools.getCacheKey("CoinsPrizeAlert");
        String dataP = Tools.getDataParam(cacheKey, "[]");
        Type type = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        HashMap<String, Integer> map = new Gson().fromJson(dataP, type);
        Integer num = map.get(currentDay);
        if (num == null) {
            num = 0;
        }
        num++;
        map.put(currentDay, num);
        Tools.updateDataSp(cacheKey, new Gson().toJson(map));
    }

    /**
     * Single callback for every presenter request, told apart by result tag. threadTag is whatever
     * the presenter was handed with the request; for inappOrderCheck that is the PurchaseInfo.
     */
    @Override
    public void findDataCallBack(Result result, Object threadTag) {
        if ("findOldestAwardInfo".equals(result.getTag())) {
            // The count goes up only for a successful, non-empty reply, so empty replies do not
            // use up the daily limit of three.
            if (result.isSuccess() && result.getCode() == 200 && !StringUtils.isEmpty(result.getData())) {
                cachePrizeAlertCount();
                awardInfo = new Gson().fromJson(result.getData(), AwardInfo.class);
                if (awardFromFailed) {
                    showLotteryDialog(true);
                } else {
                    showLotteryAwardDialog();
                }
            }
        } else if ("findTurntableOwnerInfo".equals(result.getTag())) {
            if (result.isSuccess() && result.getCode() == 200) {
                if (!StringUtils.isEmpty(result.getData())) {
                    TurntableOwnerInfo turntableOwnerInfo = new Gson().fromJson(result.getData(), TurntableOwnerInfo.class);
                    if (turntableOwnerInfo != null) {
                        TextView titleView = super.findViewById(R.id.layout_turntable_title_tv);
                        // Title choice: a positive lotteryNum wins even when awards also exist
                        // (title1). Awards alone give title2, and neither hides the title. A
                        // negative lotteryNum with no awards enters the outer branch but neither
                        // inner one, so the title keeps its earlier state.
                        if (turntableOwnerInfo.isHasAwards() || turntableOwnerInfo.getLotteryNum() != 0) {
                            if (turntableOwnerInfo.getLotteryNum() > 0) {
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(R.string.lab_lottery_title1);
                            } else if (turntableOwnerInfo.isHasAwards()) {
                                titleView.setVisibility(View.VISIBLE);
                                titleView.setText(R.string.lab_lottery_title2);
                            }
                        } else {
                            titleView.setVisibility(View.GONE);
                        }
                        // Stored for showLotteryDialog and backOperate. It is only replaced by a
                        // later non-null parse.
                        turntableContentView.setTag(turntableOwnerInfo);
                        turntableContentView.setVisibility(View.VISIBLE);
                        View rotateView = super.findViewById(R.id.layout_turntable_rotate_iv);
                        Animation rotateAnim = AnimationUtils.loadAnimation(CoinsPlayActivity.this, R.anim.anim_turntable);
                        rotateView.startAnimation(rotateAnim);
                    }
                } else {
                    // An empty reply hides the entry. A failed request leaves its visibility
                    // unchanged.
                    turntableContentView.setVisibility(View.GONE);
                }
            }
        } else if ("findProductInfos".equals(result.getTag())) {
            // Handles the plain list payload: filter the list, show it, then connect billing for
            // in-app SKUs only.
            refreshView.refreshComplete(result);
            if (result.isSuccess() && result.getCode() == 200) {
                Type type = new TypeToken<List<ProductOutInfo>>() {
                }.getType();
                List<ProductOutInfo> list = new Gson().fromJson(result.getData(), type);
                list = getFillingCoinsProductOutInfos(list);
                PageDates pageDates = new PageDates(list);
                refreshView.setRecyclerData(pageDates);
                startPlayService(list);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("findProductInfo2".equals(result.getTag())) {//获取需要显示的金币商品和订阅金币商品
            // Order matters: the subscription header is rebuilt before the list data is set, and
            // the billing queries start last. The SKU results then land on the adapter items that
            // are already in place.
            refreshView.refreshComplete(result);
            if (result.requestSuccess()) {
                Type type = new TypeToken<PayCoinProductInfo>() {
                }.getType();
                PayCoinProductInfo payCoinProductInfo = new Gson().fromJson(result.getData(), type);
                initSubscribeCoinView(payCoinProductInfo.getCoinsSubscribeInfo());
                List<ProductOutInfo> list = getFillingCoinsProductOutInfos(payCoinProductInfo.getCoinsProductInfo());
                PageDates pageDates = new PageDates(list);
                refreshView.setRecyclerData(pageDates);
                startPlayService2(payCoinProductInfo);
            } else {
                UIHelper.showToast(result, R.string.network_request_failed);
            }
        } else if ("coinSubscribeSign".equals(result.getTag())) {
            // After subscription coins are claimed, a reload picks up the new claim state and
            // prices.
            refreshView.onRefresh();
        } else if ("inappOrderCheck".equals(result.getTag())) {
            // Any 200 reply refreshes the turntable and offers the lottery dialog with no award
            // requirement. Only a body of "true" also counts as a verified purchase and posts the
            // coin and call refresh events. A failed request opens a retry dialog that resends the
            // same PurchaseInfo with the current orderId.
            if (result.isSuccess() && result.getCode() == 200) {
                if ("true".equalsIgnoreCase(result.getData())) {
                    PurchaseInfo purchaseInfo = (PurchaseInfo) threadTag;
                    //发射购买成功事件
                    EventBusManager.Instance().post(new FindCoinsEvent());
                    EventBusManager.Instance().post(new RefreshCallEvent());
                    PayInfo payInfo = null;
                    // The map is chosen by the last launched flow. If no entry is found, the
                    // success event and toast are skipped, but the list still reloads.
                    if (isSubscribeOrder) {
                        payInfo = paySubInfoMaps.get(purchaseInfo.getProductId());
                    } else {
                        payInfo = payInfoMaps.get(purchaseInfo.getProductId());
                    }
                    if (payInfo != null) {
                        clickRechargeSuccessEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(),
                                payInfo.getPrice_currency_code(), orderId, isSubscribeOrder);
                        // This returns without logging unless the product id is also in
                        // payInfoMaps.
                        appsFlyerStatistics(purchaseInfo);
                        UIHelper.showToast(R.string.lab_success);
                    }
                    refreshView.onRefresh();
                }
                EventBusManager.Instance().post(new RefreshTurnTableOwnerEvent());
                showLotteryDialog(false);
            } else {
                // Errors while building or showing the retry dialog are only printed.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(R.string.network_request_failed);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.inappOrderCheck((PurchaseInfo) threadTag, orderId, true);
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reuses the intent extras when present, so every call overwrites the same "action" key there.
     * Any "entrance" value in it travels with the event.
     */
    private void staticsSubscribeCoinEvent(String action) {
        Bundle bundle = null;
        if (this.bundle != null) {
            bundle = this.bundle;
        } else {
            bundle = new Bundle();
        }
        bundle.putString("action", action);
        Tools.statisticsEvent("Home_Coins", bundle);
    }

    /**
     * Clears existing header views first, so repeated refreshes do not stack subscription headers.
     * Each call inflates a new header and RecyclerView, while the adapter and its listeners are
     * built only once.
     */
    private void initSubscribeCoinView(List<PayCoinSubscribeInfo> list) {
        if (refreshView.getAppRecyclerView().getHeadersCount() > 0)
            refreshView.getAppRecyclerView().getHeaderViews().clear();
        mSubscribeView = LayoutInflater.from(this).inflate(R.layout.layout_sub_coins_view, null);
        rvSubCoin = mSubscribeView.findViewById(R.id.rvSubCoin);
        if (coinsSubscribeAdapter == null) {
            coinsSubscribeAdapter = new CoinsSubscribeAdapter();
            coinsSubscribeAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    PayCoinSubscribeInfo subInfo = (PayCoinSubscribeInfo) coinsSubscribeAdapter.getItem(position);
                    // The rule icon opens the weekly or monthly rules page, depending on the plan.
                    if (view.getId() == R.id.coins_play_item_rule_iv) {//说明查看规则
                        if (subInfo.isWeek()) {
                            WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_daily_free_coins),
                                    "http://www.app-host.example/activity/bloomer_mobile/daily_free_coins_rule?pageType=week");
                            Tools.startWebActivity(getMyActivity(), webInfo);
                            staticsSubscribeCoinEvent("Biu_click_week_sub_info");
                        } else if (subInfo.isMonth()) {
                            WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_daily_free_coins),
                                    "http://www.app-host.example/activity/bloomer_mobile/daily_free_coins_rule?pageType=month");
                            Tools.startWebActivity(getMyActivity(), webInfo);
                            staticsSubscribeCoinEvent("Biu_click_month_sub_info");
                        }
                    } else if (view.getId() == R.id.coins_play_item_state_tv) {//可领取金币
                        mPresenter.coinSubscribeSign(true, subInfo.getProductId());
                        if (subInfo.isWeek()) {
                            staticsSubscribeCoinEvent("Biu_receive_week_sub_coins");
                        } else if (subInfo.isMonth()) {
                            staticsSubscribeCoinEvent("Biu_receive_month_sub_coins");
                        }
                    }
                }
            });
            coinsSubscribeAdapter.addChildClickViewIds(R.id.coins_play_item_rule_iv, R.id.coins_play_item_state_tv);
            coinsSubscribeAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    PayCoinSubscribeInfo subInfo = (PayCoinSubscribeInfo) coinsSubscribeAdapter.getItem(position);
                    // Only plans not yet bought start a purchase. A null PayInfo, meaning the SUBS
                    // query has not filled the map, ends in subCoin's toast.
                    if (!subInfo.getBuyFlag()) {//说明未购买，可购买
                        PayInfo payInfo = paySubInfoMaps.get(subInfo.getProductId());
                        subCoin(payInfo);
                    }
                }
            });
        }
        // Two columns with scrolling switched off, so the grid lays out fully inside the outer
        // list's header.
        AppGridLayoutManager gridLayoutManager = new AppGridLayoutManager(this, 2);
        gridLayoutManager.setScrollEnabled(false);
        rvSubCoin.setLayoutManager(gridLayoutManager);
        // Each new RecyclerView gets exactly one spacing decoration.
        rvSubCoin.addItemDecoration(new SpaceItemDecoration(2,
                Tools.dip2px(0), Tools.dip2px(4)));
        refreshView.getAppRecyclerView().addHeaderView(mSubscribeView);
        coinsSubscribeAdapter.setList(list);
        rvSubCoin.setAdapter(coinsSubscribeAdapter);
    }

    private void subCoin(PayInfo bean) {
        if (bean != null) {
            try {
                orderId = UUID.randomUUID().toString();
                isSubscribeOrder = true;
                clickGenerateOrdersEvent(bean.getProductId(), bean.getPrice_amount_micros(),
                        bean.getPrice_currency_code(), orderId, true);
                String json = new Gson().toJson(bean);
                SkuDetails skuDetails = new SkuDetails(json);
                String userId = AppUserManager.Instance().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(CoinsPlayActivity.this, billingFlowParams);
            } catch (Exception e) {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * While a call is in progress, the screen closes instead of showing a dialog. With no award
     * loaded nothing happens; otherwise it logs the page event and shows the award.
     */
    private void showLotteryAwardDialog() {
        if (AppUserManager.isCalling) {
            finish();
            return;
        }
        if (awardInfo == null)
            return;
        clickLuckySpinPageEvent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("awardInfo", awardInfo);
        bundle.putString("entrance", "Biu_home_coins_window");
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/biu/LotteryAwardDialog").navigation();
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "lotteryDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Needs owner info from the turntable tag. With hasAwardsFlag false, the dialog always opens.
     * With it true, the dialog opens only when the owner has awards, for example after a cancelled
     * payment. The passed hasAwardsFlag is true only in that second case.
     */
    private void showLotteryDialog(boolean hasAwardsFlag) {
        if (AppUserManager.isCalling) {
            finish();
            return;
        }
        TurntableOwnerInfo turntableOwnerInfo = (TurntableOwnerInfo) turntableContentView.getTag();
        boolean hasAwards = hasAwardsFlag && turntableOwnerInfo != null && turntableOwnerInfo.isHasAwards();
        if (turntableOwnerInfo != null && (!hasAwardsFlag || (hasAwardsFlag && turntableOwnerInfo.isHasAwards()))) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasAwardsFlag", hasAwards);
            bundle.putSerializable("ownerInfo", turntableOwnerInfo);
            bundle.putString("entrance", "Biu_recharged_window");
            DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/biu/LotteryDialog").navigation();
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "lotteryDialog");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Logs Recharge_Success after server verification. The entrance is copied from the intent
     * extras when it is non-empty, and is_first_pay is the negation of the user's charge flag.
     */
    private void clickRechargeSuccessEvent(String productId, long price, String currency, String orderId, boolean isSubscribeOrder) {
        AttachInfo attach = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", isSubscribeOrder ? "subscription" : "consumable");
        String entrance = null;
        if (this.bundle != null) {
            entrance = this.bundle.getString("entrance");
        }
        if (!StringUtils.isEmpty(entrance)) {
            bundle.putString("entrance", entrance);
        }
        // price is passed in micros, so payment_amount here is in micros, for example 4990000.0
        // for a 4.99 price. appsFlyerStatistics divides by 1000000 first.
        bundle.putDouble("payment_amount", decimalFormat(price));
        bundle.putString("currency", currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        bundle.putBoolean("is_first_pay", !attach.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", bundle);
    }

    /**
     * Logs Generate_Orders just before a billing flow launches, with the same fields as the
     * success event plus primary_source. Rounding a whole number of micros to two decimals leaves
     * it unchanged.
     */
    private void clickGenerateOrdersEvent(String productId, long price, String currency, String orderId, boolean isSubscribeOrder) {
        AttachInfo attach = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", isSubscribeOrder ? "subscription" : "consumable");
        String entrance = null;
        if (this.bundle != null) {
            entrance = this.bundle.getString("entrance");
        }
        if (!StringUtils.isEmpty(entrance)) {
            bundle.putString("entrance", entrance);
        }
        bundle.putDouble("payment_amount", decimalFormat(price));
        bundle.putString("currency", currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        bundle.putString("primary_source", "home_coins");
        bundle.putBoolean("is_first_pay", !attach.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    /**
     * Sends the purchase event in currency units. For example, 4990000 micros becomes the float
     * 4.9899998, which decimalFormat rounds to 4.99. The content type follows isSubscribeOrder,
     * but the price lookup uses only the in-app map.
     */
    private void appsFlyerStatistics(PurchaseInfo purchaseInfo) {
        if (payInfoMaps == null)
            return;
        PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
        if (payInfo != null) {
            Bundle bundle = new Bundle();
            //充值收入的钱
            bundle.putDouble("af_revenue", decimalFormat((float) payInfo.getPrice_amount_micros() / 1000000));
            //订阅操作或者普通操作
            bundle.putString("af_content_type", isSubscribeOrder ? "subs" : "inapp");
            //skuid
            bundle.putString("af_content_id", purchaseInfo.getProductId());
            //货币单位
            bundle.putString("af_currency", payInfo.getPrice_currency_code());
            Tools.statisticsAFPurchaseEvent(bundle);
        }
    }

    /**
     * BigDecimal(double) keeps the exact binary value before HALF_UP rounding to two places. So
     * 4.9899998 rounds to 4.99, while 1.005, stored as 1.00499..., rounds down to 1.0.
     */
    private double decimalFormat(double total) {
        BigDecimal bg = new BigDecimal(total);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Keeps ids containing "coins" but not "ads". index ends at the kept position of the last
     * "biu_activity_coins", which the filter always keeps. For non-VIP users a "max_svip"
     * placeholder goes right after it, or at the front when it is absent (index -1 + 1 = 0). For
     * example, kept [a_coins, biu_activity_coins, b_coins] gives the placeholder position 2.
     */
    private List<ProductOutInfo> getFillingCoinsProductOutInfos(List<ProductOutInfo> list) {
        //将当前Android不显示的额度删除掉
        List<ProductOutInfo> shownInfos = new ArrayList<>();
        // index is the position of "biu_activity_coins" in shownInfos, the list shown.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            ProductOutInfo info = list.get(i);
            if (info.getProductId().contains("coins") && !info.getProductId().contains("ads")) {
                shownInfos.add(info);
            }
            if ("biu_activity_coins".equals(info.getProductId())) {
                index = shownInfos.size() - 1;
            }
        }
        if (!AppUserManager.Instance().vipFlag()) {
            shownInfos.add(index + 1, new ProductOutInfo("max_svip"));
        }
        return shownInfos;
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    /**
     * Starts a one-time coin purchase with the same steps as subCoin, but marks the order as
     * consumable. Without a finished in-app SKU query, or a price for this id, it only shows a
     * toast.
     */
    public void startPlayCoins(ProductOutInfo productInfo) {
        if (payInfoMaps == null) {
            UIHelper.showToast(R.string.lab_not_pay_info);
            return;
        }
        PayInfo bean = payInfoMaps.get(productInfo.getProductId());
        if (bean != null) {
            try {
                orderId = UUID.randomUUID().toString();
                isSubscribeOrder = false;
                clickGenerateOrdersEvent(bean.getProductId(), bean.getPrice_amount_micros(),
                        bean.getPrice_currency_code(), orderId, false);
                String json = new Gson().toJson(bean);
                SkuDetails skuDetails = new SkuDetails(json);
                String userId = AppUserManager.Instance().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setSkuDetails(skuDetails)
                        .build();
                billingClient.launchBillingFlow(CoinsPlayActivity.this, billingFlowParams);
            } catch (Exception e) {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * Opens the gift bag dialog with the product passed as a parcelable. Unlike the lottery
     * dialogs, it stays cancelable.
     */
    public void showActivityCoinsDialog(ProductOutInfo productInfo) {
        DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/pay/CoinsGiftBagADialog").navigation();
        Bundle bundle = new Bundle();
        bundle.putParcelable("productInfo", productInfo);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        dialog.setArguments(bundle);
        ft.add(dialog, "coinsSaleDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 初始化Iab服务
     */
    private void initPlayService() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        UIUtils.INSTANCE.post(() -> {
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (Purchase purchase : purchases) {
                                    //商品验证
                                    productOrderCheck(purchase);
                                }
                            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                //商品被消费了，但是服务器没响应
                                queryAndConsumePurchase();
                            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                // Handle an error caused by a user cancelling the purchase flow.
                                UIHelper.showToast(R.string.lab_play_cancel);

                                // With the flag set, an award fetched here is shown through
                                // showLotteryDialog(true) when findDataCallBack receives it. When
                                // an award is already cached, the dialog opens at once.
                                awardFromFailed = true;
                                if (awardInfo == null) {
                                    mPresenter.findOldestAwardInfo(true);
                                } else {
                                    payFailedLuckySpinPageEvent();
                                    showLotteryDialog(true);
                                }
                            } else {
                                // Handle any other error codes.
                                UIHelper.showToast(R.string.lab_play_failed);
                            }
                        });
                    }
                }).enablePendingPurchases().build();
    }

    /**
     * Only PURCHASED items are checked; pending ones are left untouched here.
     */
    private void productOrderCheck(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            serviceCheckOrder(purchase);
        }
    }

    /**
     * 开始初始化服务
     */
    private void startPlayService(List<ProductOutInfo> list) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities(list);
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    /**
     * 开始初始化服务2
     */
    private void startPlayService2(PayCoinProductInfo payCoinProductInfo) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities(payCoinProductInfo.getCoinsProductInfo());
                    searchAvailableCommodities2(payCoinProductInfo.getCoinsSubscribeInfo());
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    /**
     * Handles ITEM_ALREADY_OWNED. Each in-app history record is rebuilt as a Purchase from its
     * JSON and signature to get the token, then consumed so the item can be bought again. A record
     * that fails to rebuild is logged and skipped.
     */
    private void queryAndConsumePurchase() {
        billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (PurchaseHistoryRecord record : list) {
                            try {
                                String signature = record.getSignature();
                                String orginalJson = record.getOriginalJson();
                                Purchase purchase = new Purchase(orginalJson, signature);
                                //调用消耗商品接口
                                consumePurchase(purchase.getPurchaseToken());
                            } catch (Exception e) {
                                UIHelper.log(e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Only an OK result is logged; other consume results are dropped.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                //只有code为OK的时候才代表真正消费了
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                }
            }
        });
    }

    /**
     * Reads only the first product id of the purchase. The server check carries the current
     * orderId, and consumption starts right after the request without waiting for its reply.
     */
    private void serviceCheckOrder(Purchase purchase) {
        List<String> products = purchase.getProducts();
        String productId = products.get(0);
        PurchaseInfo info = new PurchaseInfo(productId, purchase.getSignature(),
                purchase.getOriginalJson(), purchase.getPurchaseToken());
        mPresenter.inappOrderCheck(info, orderId, true);
        consumePurchase(info.getPurchaseToken());
    }

    /**
     * Acknowledges the purchase token and, on OK, continues with serviceCheckOrder on the main
     * thread; any other result shows the failure toast.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult ackBillingResult) {
                UIUtils.INSTANCE.post(() -> {
                    if (ackBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        serviceCheckOrder(purchase);
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                });

            }
        });
    }

    /**
     * Leaves out the "max_svip" placeholder that getFillingCoinsProductOutInfos inserts, since it
     * is not a store SKU.
     */
    private ArrayList<String> getSkus(List<ProductOutInfo> productOutInfos) {
        ArrayList<String> skuList = new ArrayList<String>();
        for (int i = 0; i < productOutInfos.size(); i++) {
            ProductOutInfo info = productOutInfos.get(i);
            if (!"max_svip".equals(info.getProductId())) {
                skuList.add(info.getProductId());
            }
        }
        return skuList;
    }

    private ArrayList<String> getSkus2(List<PayCoinSubscribeInfo> list) {
        ArrayList<String> skuList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            PayCoinSubscribeInfo info = list.get(i);
            skuList.add(info.getProductId());
        }
        return skuList;
    }

    /**
     * Builds a fresh id-to-PayInfo map from each SKU's original JSON and passes it to
     * initProductViews, which replaces payInfoMaps. runOnUiThread moves the work off the billing
     * callback thread.
     */
    private void searchAvailableCommodities(List<ProductOutInfo> productOutInfos) {
        ArrayList<String> skuList = getSkus(productOutInfos);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult,
                                             final List<SkuDetails> skuDetailsList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            HashMap<String, PayInfo> maps = new HashMap<>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String originalJson = skuDetails.getOriginalJson();
                                PayInfo payInfo = new Gson().fromJson(originalJson, PayInfo.class);
                                maps.put(payInfo.getProductId(), payInfo);
                            }
                            initProductViews(maps);
                        } else {
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds to paySubInfoMaps instead of replacing it, so plans from earlier refreshes stay in the
     * map.
     */
    private void searchAvailableCommodities2(List<PayCoinSubscribeInfo> list) {
        ArrayList<String> skuList = getSkus2(list);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult,
                                             final List<SkuDetails> skuDetailsList) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String originalJson = skuDetails.getOriginalJson();
                            PayInfo payInfo = new Gson().fromJson(originalJson, PayInfo.class);
                            paySubInfoMaps.put(payInfo.getProductId(), payInfo);
                        }
                    } else {
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                });
            }
        });
    }

    /**
     * Replaces payInfoMaps, then copies store prices into every listed product except the
     * placeholder. originalPrice joins the currency code and the rounded amount; for example,
     * "USD" with 4990000 micros gives "USD4.99". An empty map changes no items.
     */
    private void initProductViews(HashMap<String, PayInfo> maps) {
        payInfoMaps = maps;
        if (payInfoMaps != null && payInfoMaps.size() > 0) {
            for (ProductOutInfo info : productAdapter.getObjects()) {
                if (!"max_svip".equals(info.getProductId())) {
                    PayInfo payInfo = payInfoMaps.get(info.getProductId());
                    float totalMoney = (float) payInfo.getPrice_amount_micros() / 1000000;
                    double decimalF = decimalFormat(totalMoney);
                    info.setOriginalPrice(payInfo.getPrice_currency_code() + decimalF);
                    info.setPrice_amount_micros(payInfo.getPrice_amount_micros());
                    info.setPrice_currency_code(payInfo.getPrice_currency_code());
                }
            }
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refresh and load-more both reload the whole store through findProductInfo2.
     */
    @Override
    public void onRefresh(int page, int pageSize) {
        mPresenter.findProductInfo2(true);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        mPresenter.findProductInfo2(true);
    }

    @Override
    public void onBackPressed() {
        backOperate();
    }

    /**
     * If the user still has spins or awards, it shows a non-cancelable lottery dialog instead of
     * leaving. The screen then finishes only when that dialog reports back through IDialogHandler.
     * Otherwise it returns RESULT_OK and finishes at once.
     */
    @Override
    public void backOperate() {
        TurntableOwnerInfo turntableOwnerInfo = (TurntableOwnerInfo) turntableContentView.getTag();
        if (turntableOwnerInfo != null && (turntableOwnerInfo.getLotteryNum() > 0 || turntableOwnerInfo.isHasAwards())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerInfo", turntableOwnerInfo);
            bundle.putString("entrance", "Biu_homecoins_return_window");
            DialogFragment dialog = (DialogFragment) ARouter.getInstance().build("/biu/LotteryDialog").navigation();
            if (dialog instanceof IDialogHandler) {
                ((IDialogHandler) dialog).setEventCallback(new IDialogEventListener() {
                    @Override
                    public void callback(DialogFragment fragment, Object... args) {
                        // Closes the screen once the lottery dialog reports back.
                        CoinsPlayActivity.super.finish();
                    }
                });
            }
            dialog.setArguments(bundle);
            dialog.setCancelable(false);
            FragmentTransaction ft = super.getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "lotteryDialog");
            ft.commitAllowingStateLoss();
        } else {
            super.setResult(Activity.RESULT_OK);
            super.finish();
        }
    }
}
