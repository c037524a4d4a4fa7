/*
 * Shows a web page in a WebView and lets the page's script buy prizes through Google Play Billing.
 * initViews reads a WebInfo JSON from the launch Uri, adds user and device query parameters to its
 * URL, connects the billing client and loads the page with this activity exposed to script as
 * "javaCode". A prizeExchange call from the page finds the product details, launches the billing
 * flow, and the purchase listener sends each purchase through productOrderCheck or
 * acknowledgePurchase to the presenter's orderCheckPrize. The server's answer reaches
 * findDataCallBack, which updates user state and calls the page's jsBridge.exchangeSuccess.
 * skuDetails, orderId and prizeId are shared by these asynchronous steps and hold the values of
 * the latest exchange.
 */
package com.telvivo.superengine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvirio.studio.library.activity.BaseActivity;
import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.OrderSubInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.event.RefreshTurnTableOwnerEvent;
import com.elvirio.studio.library.event.RefreshUserInfoEvent;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.manager.ThinkingStatisticsManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.library.utils.WebChromeClientImpl;
import com.elvirio.studio.library.utils.WebViewClientImpl;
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
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.telvivo.superengine.BuildConfig;
import com.telvivo.superengine.R;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BusinessNetWebActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {

    private WebView mWebView;
    private WebInfo mWebInfo;
    /**
     * Product details from the latest query, reused by prizeExchange when the page asks for the
     * same product again and read by findDataCallBack and getHashMap for price and currency.
     */
    private SkuDetails skuDetails;
    private BillingClient billingClient;
    /**
     * bagId from the latest prizeExchange call, sent to the server with every purchase check.
     */
    private String prizeId;
    /**
     * Regenerated as a random UUID on each billing launch, so a later check refers to the most
     * recent launch.
     */
    private String orderId;
    private String entrance;
    private ProgressBar progressBar;
    /**
     * Set only when the billing setup reports OK; the disconnect callback shows a toast but leaves
     * it as it was.
     */
    private boolean googleConnectionFlag;

    /**
     * Gson fills this from the JSON that the page passes to prizeExchange: type picks the product
     * kind, bagId becomes prizeId and productId is the product to buy.
     */
    public static class ActivityJsonInfo {
        int type;
        String bagId;
        String productId;
    }

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
        return true;
    }

    /**
     * Must run after mWebView and progressBar are found; settings, clients and the "javaCode"
     * bridge are all set before loadUrl so the first page load already has them.
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // 设置使用JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        //缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持文件访问
        webSettings.setAllowFileAccess(true);
        //关闭缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        //开启本地DOM
        webSettings.setDomStorageEnabled(true);
        //开启数据库
        webSettings.setDatabaseEnabled(true);
        //存储用户输入内容
        webSettings.setSaveFormData(true);
        // 任意比例缩放
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        //TA设置
        ThinkingStatisticsManager.Instance().setJsBridge(mWebView);
        //设置加载算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.setWebChromeClient(new WebChromeClientImpl(progressBar));
        //加载失败回调监听
        mWebView.setWebViewClient(new WebViewClientImpl(this));
        //暴露给H5的JavaScript代码调用接口
        mWebView.addJavascriptInterface(this, "javaCode");
        mWebView.loadUrl(mWebInfo.getWebUrl());
    }

    @Override
    public void initViews() {
        // The activity expects a data Uri whose webInfoJson query parameter holds the serialized
        // WebInfo.
        Intent intent = super.getIntent();
        String webInfoJson = intent.getData().getQueryParameter("webInfoJson");
        Gson gson = new Gson();
        mWebInfo = gson.fromJson(webInfoJson, WebInfo.class);
        // The URL is rewritten before anything loads it, so the page always gets the user
        // parameters added by getAppendUrl.
        mWebInfo.setWebUrl(getAppendUrl(mWebInfo.getWebUrl()));
        //标题
        TextView textView = super.findViewById(R.id.header_layout_content_tv);
        //进度条
        progressBar = super.findViewById(R.id.activity_web_view_pb);
        mWebView = super.findViewById(R.id.activity_web_view);

        textView.setText(mWebInfo.getName());

        // Billing setup starts before the page loads, so billingClient is not null by the time the
        // page's script can call prizeExchange.
        initPlayService();
        initWebView();

        entrance = super.getIntent().getStringExtra("entrance");
        if (!TextUtils.isEmpty(entrance)) {
            Bundle bundle = new Bundle();
            bundle.putString("entrance", entrance);
            Tools.statisticsEvent("Biu_LuckySpin_Page", bundle);
        }

    }

    /**
     * Appends fixed device, token, language, country, membership state and version code parameters
     * to the given URL, plus equipmentId only when App.gaId is not empty. On Android N and later
     * the language and country come from the first entry of the default LocaleList, for example
     * "en" and "US".
     */
    private String getAppendUrl(String url) {
        String token = AppUserManager.Instance().getUserDetailInfo().getToken();
        int state = AppUserManager.Instance().getState();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            locale = LocaleList.getDefault().get(0);
        else locale = Locale.getDefault();
        Uri.Builder builder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("deviceId", "Android")
                .appendQueryParameter("token", token)
                .appendQueryParameter("locale", locale.getLanguage())//语言
                .appendQueryParameter("country", locale.getCountry())//国家
                .appendQueryParameter("state", String.valueOf(state)) //会员状态
                .appendQueryParameter("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
        if (!StringUtils.isEmpty(App.gaId)) {
            builder.appendQueryParameter("equipmentId", App.gaId);
        }
        return builder.build().toString();
    }

    @Override
    public void initListener() {
        // The header's back button goes through onBackPressed, so it follows the same double-press
        // rule as the system back key.
        onBackListener = new BaseActivity.OnBackListener() {
            @Override
            public void backOperate() {
                BusinessNetWebActivity.this.onBackPressed();
            }
        };

    }

    /**
     * Builds the same bundle as clickGenerateOrdersEvent but logs it as a recharge success; a
     * product id containing "coins" counts as consumable, any other as subscription, and a user
     * whose charge flag is not yet set counts as a first payment.
     */
    private void clickRechargeSuccessEvent(String productId,
                                           long priceAmountMicros, String priceCurrencyCode, String orderNumber) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle mBundle = new Bundle();
        mBundle.putString("entrance", entrance);
        mBundle.putString("iap_id", productId);
        mBundle.putString("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        mBundle.putDouble("payment_amount", decimalFormat(priceAmountMicros));
        mBundle.putString("currency", priceCurrencyCode);
        mBundle.putString("payment_method", "google");
        mBundle.putString("order_id", orderNumber);
        mBundle.putString("primary_source", "luckyspin");
        mBundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", mBundle);
    }

    private void clickGenerateOrdersEvent(String productId,
                                          long priceAmountMicros, String priceCurrencyCode, String orderNumber) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle mBundle = new Bundle();
        mBundle.putString("entrance", entrance);
        mBundle.putString("iap_id", productId);
        mBundle.putString("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        mBundle.putDouble("payment_amount", decimalFormat(priceAmountMicros));
        mBundle.putString("currency", priceCurrencyCode);
        mBundle.putString("payment_method", "google");
        mBundle.putString("order_id", orderNumber);
        mBundle.putString("primary_source", "luckyspin");
        mBundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", mBundle);
    }

    /**
     * Rounds the value half-up to two decimal places as given, for example 0.125 becomes 0.13.
     */
    private double decimalFormat(double aDouble) {
        BigDecimal bigDecimal = new BigDecimal(aDouble);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Methods marked with JavascriptInterface can be called by the page through the "javaCode"
     * object.
     */
    @JavascriptInterface
    public void closePage() {
        super.finish();
    }

    @JavascriptInterface
    public void goHomeCoins() {
        Bundle bundle = new Bundle();
        bundle.putString("entrance", "LuckySpin_Page");
        Tools.startCoinsPlayActivity(bundle);
    }

    @JavascriptInterface
    public void updateCoin() {
        EventBusManager.Instance().post(new FindCoinsEvent());
    }

    /**
     * The argument is a JSON string, not a bare product id. A cached skuDetails for the same
     * product goes straight to billing; otherwise nothing happens unless billing is connected.
     * Type 2 only posts a user refresh event, types 3 and 4 query one-time or subscription
     * products, and any other type does nothing.
     */
    @JavascriptInterface
    public void prizeExchange(String productId) {
        ActivityJsonInfo jsonInfo = new Gson().fromJson(productId, ActivityJsonInfo.class);
        prizeId = jsonInfo.bagId;
        if (skuDetails != null && skuDetails.getSku().equals(jsonInfo.productId)) {
            startPrizeExchange(skuDetails);
        } else {
            if (!googleConnectionFlag) {
                UIHelper.showToast(R.string.lab_not_pay_info);
                return;
            }
            String skuType = null;
            switch (jsonInfo.type) {
                case 2:
                    EventBusManager.Instance().post(new RefreshUserInfoEvent());
                    break;
                case 3:
                    skuType = BillingClient.SkuType.INAPP;
                    break;
                case 4:
                    skuType = BillingClient.SkuType.SUBS;
                    break;
            }
            if (!StringUtils.isEmpty(skuType)) {
                // The loading dialog shown here is dismissed by startPrizeExchange once the
                // asynchronous query answers with OK.
                super.showDialog(false);
                searchAvailableCommodities(Arrays.asList(jsonInfo.productId), skuType);
            }

        }
    }

    /**
     * Dismisses any loading dialog, then starts a purchase for the given product with the user id
     * as the account id; a null product only shows a toast.
     */
    private void startPrizeExchange(SkuDetails skuDetails) {
        super.dismissDialog();
        if (skuDetails != null) {
            try {
                orderId = UUID.randomUUID().toString();
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                        skuDetails.getPriceCurrencyCode(), this.orderId);
                String userId = AppUserManager.Instance().getUserId();
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(this, flowParams);
                if (billingResult != null) {
                    int responseCode = billingResult.getResponseCode();
                    // A product the user already owns is cleared by consuming earlier purchases
                    // rather than bought again.
                    if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        queryAndConsumePurchase();
                    }
                }
            } catch (Exception e) {
                UIHelper.log("唤起google play失败.");
            }

        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * Creates the billing client whose purchase listener hops to the main thread: OK sends every
     * purchase to productOrderCheck, cancel and other errors show a toast, and already-owned
     * starts queryAndConsumePurchase.
     */
    private void initPlayService() {
        billingClient = BillingClient
                .newBuilder(this)
                .setListener((billingResult1, list) -> UIUtils.INSTANCE.post(() -> {
                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : list) {
                            productOrderCheck(purchase);
                        }
                    } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        UIHelper.showToast(R.string.lab_play_cancel);
                    } else if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        queryAndConsumePurchase();
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                })).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    googleConnectionFlag = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        });
    }

    /**
     * Only purchased items are handled. Acknowledged ones are consumed when their first product id
     * contains "coins" and then checked with the server; unacknowledged ones go through
     * acknowledgePurchase, which ends in the same consume and check once acknowledgement succeeds.
     */
    private void productOrderCheck(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                if (purchase.getProducts().get(0).contains("coins")) {
                    consumePurchase(purchase.getPurchaseToken());
                }
                mPresenter.orderCheckPrize(purchase.getOriginalJson(), orderId, prizeId, true);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * On OK the loop leaves skuDetails holding the last entry of the list, or null for an empty
     * list, and startPrizeExchange then launches or shows a toast; on any other result nothing
     * runs and the loading dialog stays open.
     */
    private void searchAvailableCommodities(List<String> skuList, String skuType) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, list) -> runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            skuDetails = null;
                            for (SkuDetails skuDetails1 : list) {
                                skuDetails = skuDetails1;
                            }
                            startPrizeExchange(skuDetails);
                        }
                    }
                }));
    }

    /**
     * Walks the one-time purchase history, rebuilding each record as a Purchase from its JSON and
     * signature; unacknowledged purchases are acknowledged, which also triggers the server check,
     * and acknowledged ones are consumed so the product can be bought again. A record that fails
     * to parse is logged and skipped.
     */
    private void queryAndConsumePurchase() {
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> UIUtils.INSTANCE.post(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (PurchaseHistoryRecord record : list) {
                    try {
                        Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            } else {
                                consumePurchase(purchase.getPurchaseToken());
                            }
                        }
                    } catch (Exception e) {
                        UIHelper.log(e.getMessage());
                    }
                }
            }
        }));
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The listener runs on the main thread and does nothing when acknowledgement fails, so no
        // server check follows.
        AcknowledgePurchaseResponseListener listener = billingResult -> UIUtils.INSTANCE.post(() -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchase.getProducts().get(0).contains("coins")) {
                    consumePurchase(purchase.getPurchaseToken());
                }
                mPresenter.orderCheckPrize(purchase.getOriginalJson(), orderId, prizeId, true);
            }
        });
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }

    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchaseToken);
        // Unlike the other billing callbacks, this listener is not posted to the main thread
        // before it shows a toast.
        ConsumeResponseListener consumeListener = (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                UIHelper.log("商品被成功消耗，购买流程走完。");
            } else {
                UIHelper.showToast(R.string.failed_google_service);
            }
        };

        billingClient.consumeAsync(consumeParams.build(), consumeListener);
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        if (result.isSuccess() && result.getCode() == 200) {
            if ("true".equalsIgnoreCase(result.getData())) {
                String message = obj.toString();
                Gson gson = new Gson();
                OrderSubInfo orderSubInfo = gson.fromJson(message, OrderSubInfo.class);
                clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                        skuDetails.getPriceCurrencyCode(), orderId);
                // "svip" is tested before "vip" because any id containing "svip" also contains
                // "vip"; both branches set the VIP flag and log a subscription, while "coins" ids
                // refresh coins and log a one-time purchase.
                if (skuDetails.getSku().contains("svip")) {
                    AppUserManager.Instance().refreshVipFlag(true);
                    goldAppsFlyerStatistics(orderSubInfo, BillingClient.SkuType.SUBS);
                } else if (skuDetails.getSku().contains("vip")) {
                    AppUserManager.Instance().refreshVipFlag(true);
                    goldAppsFlyerStatistics(orderSubInfo, BillingClient.SkuType.SUBS);
                } else if (skuDetails.getSku().contains("coins")) {
                    EventBusManager.Instance().post(new FindCoinsEvent());
                    goldAppsFlyerStatistics(orderSubInfo, BillingClient.SkuType.INAPP);
                }
                // Tells the page the exchange succeeded through its jsBridge object, then asks the
                // rest of the app to reload user info.
                mWebView.loadUrl("javascript:jsBridge.exchangeSuccess()");
                EventBusManager.Instance().post(new RefreshUserInfoEvent());
                UIHelper.showToast(R.string.lab_success);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.lab_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.orderCheckPrize(obj.toString(), orderId, prizeId, true);
                }
            });
            builder.show();
        }
    }

    /**
     * af 购买统计
     */
    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo, String skuType) {
        Tools.statisticsAFPurchaseEvent(getHashMap(orderSubInfo, skuType));
    }


    /**
     * Revenue is the micro-unit price divided by one million, for example 4990000 gives 4.99,
     * paired with the product id returned by the server and the queried currency.
     */
    private Bundle getHashMap(OrderSubInfo orderSubInfo, String skuType) {
        float revenue = skuDetails.getPriceAmountMicros() / 1000000f;
        Bundle bundle = new Bundle();
        bundle.putFloat("af_revenue", revenue);
        bundle.putString("af_content_type", skuType);
        bundle.putString("af_content_id", orderSubInfo.getProductId());
        bundle.putString("af_currency", skuDetails.getPriceCurrencyCode());
        return bundle;
    }

    /**
     * Time of the last back press that was passed to the page; a second press within 1000 ms
     * closes the activity.
     */
    long lastClickTime = 0;

    /**
     * Example: a press at time 0 calls the page's jsBridge.onBackPressed and records 0; a press
     * 600 ms later finishes the activity. Every press is logged as a return click either way.
     */
    @Override
    public void onBackPressed() {
        Calendar instance = Calendar.getInstance();
        long time = instance.getTimeInMillis();
        long diff = time - lastClickTime;
        UIHelper.log("=======diff==" + diff);
        if (diff < 1000) {
            finish();
        } else {
            lastClickTime = time;
            mWebView.loadUrl("javascript:jsBridge.onBackPressed()");
        }
        staticsClickEvent();
    }

    @Override
    protected void onDelayClick(View v) {

    }

    private void staticsClickEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "Biu_click_return");
        Tools.statisticsEvent("Biu_Luckyspin_Backpack_Interactive", bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after the base teardown so other screens can refresh the turntable owner once
        // this page is gone.
        EventBusManager.Instance().post(new RefreshTurnTableOwnerEvent());
    }
}
