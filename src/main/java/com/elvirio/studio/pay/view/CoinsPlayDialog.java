/*
 * Sells one consumable in-app product through Google Play Billing while a 35-second countdown
 * runs. onCreate builds the BillingClient and its purchase listener. onActivityCreated binds the
 * views, connects the client, starts the countdown and wires the clicks; once connected, the
 * product details are queried and cached in payInfoMaps. A confirm click launches the billing flow
 * from that cache. Each purchase update is acknowledged if needed, sent to the server through the
 * presenter and consumed, and the server's answer in findDataCallBack posts refresh events, logs
 * analytics and dismisses. orderId is created on each confirm click and read by the later
 * callbacks.
 */
package com.elvirio.studio.pay.view;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.fragment.BaseMvpDialog;
import com.elvirio.studio.library.fragment.NormalBaseDialog;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.CountDownTimer;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.library.view.CircleProgressBar;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.entity.PayInfo;
import com.elvirio.studio.pay.entity.PurchaseInfo;
import com.elvirio.studio.pay.presenter.PayPresenter;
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
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@Route(path = "/pay/CoinsPlayDialog")
public class CoinsPlayDialog extends BaseMvpDialog<IBaseView, PayPresenter> implements IBaseView {

    private CircleProgressBar circleProgressBar;
    private TextView progressTv;
    /**
     * Countdown length in seconds; startDownTime turns it into milliseconds for both the timer and
     * the progress bar's maximum.
     */
    private int maxProgress = 35;
    private View confirmView;
    private View emptyView;
    /**
     * Nested "bundle" argument, read only for its "entrance" value in the analytics events; those
     * checks allow it to be null.
     */
    private Bundle bundle;
    private CountDownTimer countDownTimer;
    /**
     * The only product id queried and bought; it is also the key used to look up the cached
     * details on a confirm click.
     */
    private final String sku = "biu_coins_500";
    private BillingClient billingClient;
    /**
     * Null until the product query succeeds, so confirm clicks before that only show a toast. It
     * is keyed by product id.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    /**
     * Random id made on each confirm click and sent with the server check, its retry and both
     * analytics events.
     */
    private String orderId = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
        // The client is built here so that it already exists when onActivityCreated calls
        // startPlayService.
        initPlayService();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_coins_play, viewGroup, false);
        //去除dialog四周的空白部分
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        circleProgressBar = view.findViewById(R.id.dialog_coins_play_progress_bar);
        progressTv = view.findViewById(R.id.dialog_coins_play_progress_tv);
        confirmView = view.findViewById(R.id.dialog_coins_play_confirm_bt);
        emptyView = view.findViewById(R.id.dialog_coins_play_empty_view);
        // getArguments() must be non-null here, but its nested "bundle" may be missing.
        bundle = getArguments().getBundle("bundle");
        // Connection and product query run asynchronously, so the countdown and click listeners
        // are live before payInfoMaps is filled.
        startPlayService();
        startDownTime();
        initListener();
    }

    private void startDownTime() {
        // 35 × 1000 = 35,000 ms, which also becomes the bar's maximum so progress can be set in
        // elapsed milliseconds.
        final long millisInFuture = maxProgress * 1000;
        circleProgressBar.setMax((int) millisInFuture);
        (countDownTimer = new CountDownTimer(millisInFuture, 50) {
            @Override
            public void onTick(long millisUntilFinished, long progress) {
                super.onTick(millisUntilFinished, progress);
                // Whole seconds left, rounded down: 12,340 ms remaining shows "12".
                int time = (int) Math.floor(millisUntilFinished / 1000f);
                // Elapsed time fills the ring: 35,000 − 12,340 = 22,660 of 35,000.
                int elapsedMillis = (int) (millisInFuture - millisUntilFinished);
                progressTv.setText(String.valueOf(time));
                circleProgressBar.setProgress(elapsedMillis);
            }

            @Override
            public void onFinish() {
                UIHelper.log("agora-->呼叫倒计时结束.");
                // Time running out closes the dialog even if a billing flow was launched; purchase
                // callbacks can still arrive afterwards.
                dismissAllowingStateLoss();
                progressTv.setText("0");
            }
        }).start();
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new NormalBaseDialog.ClickListener());
        emptyView.setOnClickListener(new NormalBaseDialog.ClickListener());
    }

    private void clickRechargeSuccessEvent(String productId, long price, String currency, String orderId) {
        AttachInfo info = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", "consumable");
        String entrance = null;
        if (this.bundle != null) {
            entrance = this.bundle.getString("entrance");
        }
        if (!StringUtils.isEmpty(entrance)) {
            bundle.putString("entrance", entrance);
        }
        // payment_amount is the micros value itself rounded to two decimals, e.g. 4,990,000 for a
        // price of 4.99, not divided into units.
        bundle.putDouble("payment_amount", decimalFormat(price));
        bundle.putString("currency", currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        // Marked as a first payment when the user's charge flag is not yet set.
        bundle.putBoolean("is_first_pay", !info.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", bundle);
    }

    /**
     * Same payload as clickRechargeSuccessEvent under another event name; it is sent on confirm,
     * before the billing flow opens.
     */
    private void clickGenerateOrdersEvent(String productId, long price, String currency, String orderId) {
        AttachInfo info = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", "consumable");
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
        bundle.putBoolean("is_first_pay", !info.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.dialog_coins_play_empty_view) {
            // Cancelling stops onFinish from dismissing again and from writing to the label after
            // this dismissal.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            super.dismissAllowingStateLoss();
        } else if (view.getId() == R.id.dialog_coins_play_confirm_bt) {
            // The map being unloaded, the product being absent and any exception while starting
            // the flow all show the same toast.
            if (payInfoMaps != null) {
                PayInfo payInfo = payInfoMaps.get(sku);
                if (payInfo != null) {
                    try {
                        // A fresh id replaces any earlier one, so later callbacks report the id of
                        // the most recent confirm click.
                        orderId = UUID.randomUUID().toString();
                        clickGenerateOrdersEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                        String json = new Gson().toJson(payInfo);
                        // Rebuilds SkuDetails by turning the cached PayInfo back into JSON; this
                        // only works if PayInfo's Gson fields reproduce the Play JSON, and a parse
                        // failure lands in the catch.
                        SkuDetails skuDetails = new SkuDetails(json);
                        String userId = AppUserManager.Instance().getUserId();
                        BillingFlowParams build = BillingFlowParams.newBuilder().setObfuscatedAccountId(userId).setSkuDetails(skuDetails).build();
                        // The outcome does not return here; it arrives in the
                        // PurchasesUpdatedListener set up in initPlayService.
                        billingClient.launchBillingFlow(mActivity, build);
                    } catch (Exception e) {
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            } else {
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        }
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    public void findDataCallBack(Result result, final Object object) {
        // Only the server order check is handled; results with other tags are ignored.
        if ("inappOrderCheck".equals(result.getTag())) {
            // Success needs both the success flag and code 200.
            if (result.isSuccess() && result.getCode() == 200) {
                // Only the data "true" triggers the refresh events, analytics and success toast;
                // any other data dismisses silently.
                if ("true".equalsIgnoreCase(result.getData())) {
                    PurchaseInfo purchaseInfo = (PurchaseInfo) object;
                    EventBusManager.Instance().post(new FindCoinsEvent());
                    EventBusManager.Instance().post(new RefreshCallEvent());
                    // The purchase's product id is the key into the map filled by the product
                    // query.
                    PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
                    clickRechargeSuccessEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                    //af购买事件
                    appsFlyerStatistics(purchaseInfo);
                    UIHelper.showToast(R.string.lab_success);
                }
                // Reached for both "true" and other data, so any successful reply closes the
                // dialog.
                super.dismissAllowingStateLoss();
            } else {
                // Any failed check opens a dialog that cannot be cancelled, and its retry resends
                // the same PurchaseInfo with the current orderId. By then serviceCheckOrder has
                // already asked Play to consume the purchase.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.inappOrderCheck((PurchaseInfo) object, orderId,true);
                    }
                });
                builder.show();
            }
        }
    }

    //af购买事件
    private void appsFlyerStatistics(PurchaseInfo purchaseInfo) {
        // Revenue is sent in currency units: 4,990,000 micros / 1,000,000 = 4.99, then rounded to
        // two decimals.
        if (payInfoMaps != null) {
            PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
            if (payInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putDouble("af_revenue", decimalFormat(payInfo.getPrice_amount_micros() / 1000000f));
                bundle.putString("af_content_type", "inapp");
                bundle.putString("af_content_id", purchaseInfo.getProductId());
                bundle.putString("af_currency", payInfo.getPrice_currency_code());
                Tools.statisticsAFPurchaseEvent(bundle);
            }
        }
    }

    /**
     * Rounds half up to two decimals from the exact binary value of the double, e.g. 4.987 becomes
     * 4.99 and 12.5 stays 12.5.
     */
    private double decimalFormat(double value) {
        BigDecimal bigDecimal = new BigDecimal(value);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 商品回调入口
     */
    private void productOrderCheck(Purchase purchase) {
        // Only completed purchases continue; pending ones are skipped here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Unacknowledged purchases are acknowledged first, and server checking follows only if
            // that succeeds.
            if (purchase.isAcknowledged()) {
                serviceCheckOrder(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * 服务器校验订单
     */
    private void serviceCheckOrder(Purchase purchase) {
        List<String> products = purchase.getProducts();
        // Takes the first product only, as each purchase here covers a single product.
        String productId = products.get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseToken());
        // Consumption is requested right after the server check is sent, without waiting for the
        // server's answer in findDataCallBack.
        mPresenter.inappOrderCheck(purchaseInfo, orderId,true);
        //消耗订单
        consumePurchase(purchaseInfo.getPurchaseToken());
    }

    /**
     * 确认购买
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // The response is handed to UIUtils.INSTANCE.post before a toast is shown or
                // serviceCheckOrder runs.
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        serviceCheckOrder(purchase);
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                });
            }
        });
    }

    /**
     * 商品结算入口(new PurchasesUpdatedListener包裹着整个支付流程的回调)
     */
    private void initPlayService() {
        // Built on App.mContext, not the dialog's context. This one listener receives the result
        // of every launchBillingFlow call, and the library requires enablePendingPurchases before
        // build.
        billingClient = BillingClient.newBuilder(App.mContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                UIUtils.INSTANCE.post(() -> {
                    //商品購買成功
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        //订单回调处理入口
                        for (Purchase purchase : list) {
                            // Each returned purchase goes through its own acknowledge, check and
                            // consume path.
                            productOrderCheck(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // 该商品已经购买，查询订单并且消耗
                        queryAndConsumePurchase();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        UIHelper.showToast(R.string.lab_play_cancel);
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                });
            }
        }).enablePendingPurchases().build();
    }

    /**
     * 查询已经购买过的订单,并且消耗(用于购买一次消耗型商品之后的处理)
     */
    private void queryAndConsumePurchase() {
        // Consumes every in-app record in the purchase history without sending any of them to the
        // server for checking.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (PurchaseHistoryRecord purchase : list) {
                            try {
                                String signature = purchase.getSignature();
                                String sku = purchase.getOriginalJson();
                                // A Purchase is rebuilt from the record's JSON and signature only
                                // to read its token. A malformed record throws, is logged and
                                // skipped, and the loop goes on.
                                Purchase newPurchase = new Purchase(sku, signature);
                                //订单消耗
                                consumePurchase(newPurchase.getPurchaseToken());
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
     * 消耗商品
     *
     * @param purchaseToken 消耗的token
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchaseToken);
        ConsumeParams consumeParams = builder.build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                // Only success is logged; a failed consume produces no message or retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                }
            }
        });
    }

    /**
     * 初始化service连接
     */
    private void startPlayService() {
        // Connects asynchronously; the product query starts only after setup reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    searchAvailableCommodities();
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection only shows a toast and is not reconnected.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    /**
     * 查询商品
     */
    private void searchAvailableCommodities() {
        List<String> list = new ArrayList<>();
        // Only the single product in sku is requested.
        list.add(sku);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(list).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                // Results come back through mActivity's UI thread before the map is built and
                // stored.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            final HashMap<String, PayInfo> maps = new HashMap<>();
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getOriginalJson();
                                // Each product's original Play JSON is parsed into a PayInfo and
                                // stored under its product id.
                                PayInfo payInfo = new Gson().fromJson(sku, PayInfo.class);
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
     * 初始化产品列表
     */
    private void initProductViews(HashMap<String, PayInfo> payMaps) {
        // Replaces the cache in one step, which enables the confirm click to start purchases.
        payInfoMaps = payMaps;
    }
}
