/*
 * Full-screen dialog-style activity that sells one subscription trial through Google Play Billing
 * and then confirms the purchase with the server. The billing client built at creation connects in
 * initViews, queries the single subscription product, stores the parsed details in payInfoMaps and
 * shows the store price. Tapping confirm launches the purchase flow from those stored details;
 * purchase results are acknowledged when needed and then passed to PayPresenter.orderCheck.
 * findDataCallBack handles the server reply, marking the user VIP when confirmed, then opening the
 * lottery dialog or closing, and offering a retry when the check fails.
 */
package com.elvirio.studio.pay.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.entity.OrderSubInfo;
import com.elvirio.studio.library.entity.PayNewInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.listener.IDialogEventListener;
import com.elvirio.studio.library.listener.IDialogHandler;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.presenter.PayPresenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drake.spannable.SpanUtilsKt;
import com.drake.spannable.span.ColorSpan;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/**
 * Registered with ARouter, so other modules open this screen by this path string rather than by
 * class.
 */
@Route(path = "/pay/SVipTrialDialog")
public class SVipTrialActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView {
    private View confirmView;
    private View closeView;
    private TextView bottomTipTv;
    private TextView priceTv;

    private BillingClient billingClient;
    /**
     * The only product queried, used to look up the parsed details and sent in the refresh event;
     * the SKU query, the price lookup and the confirm click all key on this same value.
     */
    private String vipTrialSubId = "com_1_mm";

    /**
     * Null until a successful SKU query reaches initProductInfo; while it is null, taps on confirm
     * do nothing.
     */
    private HashMap<String, PayNewInfo> payInfoMaps;
    private String entrance;

    /**
     * Replaced with a fresh random UUID on each confirm tap that finds product details.
     */
    private String orderId = null;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_svip_trial);
        // Both run before the method returns; startPlayService in initViews dereferences
        // billingClient, so the client must be built here before initViews runs.
        activityDialogStyle();
        initPlayService();
        return true;
    }

    private void activityDialogStyle() {
        // The window fills the screen in both directions.
        super.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        // Outside touches do not close the window; with the back key also blocked, the exits are
        // the close button, the lottery dialog's callback and the finish calls after the order
        // check.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {

        confirmView = super.findViewById(R.id.activity_svip_trial_cl_btn);
        closeView = super.findViewById(R.id.activity_svip_trial_close_btn);
        bottomTipTv = super.findViewById(R.id.activity_svip_trial_bottom_tip_tv);
        priceTv = super.findViewById(R.id.activity_svip_trial_desc2);

        // When the extra is absent or empty, clickSvipTrialPageEvent returns without logging.
        entrance = super.getIntent().getStringExtra("entrance");
        clickSvipTrialPageEvent();

        // Connecting only after the views are bound matters because the SKU query's result writes
        // to priceTv.
        startPlayService();

        // Shows "$0" as a placeholder price until initProductInfo replaces it with the store's
        // formatted price.
        priceTv.setText(UIHelper.getString(R.string.lab_vip_trial_rights_desc2, "$0"));

        // Each occurrence of the literal text "97%" in the bottom tip string is wrapped in a
        // ColorSpan using colorPrimary; the rest of the text keeps its default color.
        CharSequence replaceBottomSpan = SpanUtilsKt.replaceSpan(UIHelper.getString(R.string.lab_free_trial_bottom), "97%",true,new Function1<MatchResult, Object>() {
            @Override
            public Object invoke(MatchResult matchResult) {
                return new ColorSpan(SVipTrialActivity.this, R.color.colorPrimary);
            }
        });
        bottomTipTv.setText(replaceBottomSpan);
    }


    /**
     * One listener receives every purchase result for this client, both from the flow launched in
     * onDelayClick and any other update Play delivers.
     */
    private void initPlayService() {
        //初始化支付操作
        billingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Results are handled inside UIUtils.INSTANCE.post rather than directly in the
                // callback, so toasts and presenter calls run from that posted task.
                UIUtils.INSTANCE.post(() -> {
                    // On OK every purchase in the list is checked in turn; a user cancel and any
                    // other code only show a toast, and no order is sent to the server.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            productOrderCheck(purchase);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        UIHelper.showToast(R.string.lab_play_cancel);
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                });
            }
        }).enablePendingPurchases().build();
    }

    /***
     * 确认订单操作
     * @param purchase
     */
    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED items proceed, so pending purchases are ignored here; acknowledged ones
        // go straight to the server check, while unacknowledged ones are acknowledged first and
        // checked only after that succeeds.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                serviceCheckOrder(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }


    private void startPlayService() {
        //这里来启动服务，并进行连接参数设置
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A successful setup leads to the SKU query; a setup failure or a later disconnect
                // only shows a toast with no reconnect, leaving the "$0" placeholder shown and
                // payInfoMaps null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //这里操作 查询商品信息
                    searchAvailableCommodities();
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
     * 确认购买
     *
     * @param purchase
     */
    private void acknowledgePurchase(final Purchase purchase) {
        // Acknowledges by purchase token; only an OK response continues to serviceCheckOrder,
        // otherwise a failure toast is shown and the server is never told about the order.
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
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

    private void serviceCheckOrder(Purchase purchase) {
        // Sends the purchase's raw JSON to the presenter; findDataCallBack's retry button resends
        // data.toString() through this same call.
        mPresenter.orderCheck(purchase.getOriginalJson(), true, true);
    }


    /**
     * 查询可用的商品
     */
    private void searchAvailableCommodities() {
        // The dialog opened here is dismissed either in initProductInfo on success or in the
        // failure branch of the callback below.
        super.showDialog(false);
        String[] skuIds = new String[]{vipTrialSubId};
        List<String> skuList = new ArrayList<>(Arrays.asList(skuIds));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queried as a subscription type with a one-element list, so at most this single product
        // is expected in the response.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(final BillingResult billingResult,
                                                     final List<SkuDetails> skuDetails) {
                        // The parsing and the view update are moved onto the UI thread with
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // A local map that shadows the field; the field is assigned
                                    // only in initProductInfo. Each SkuDetails JSON is parsed with
                                    // Gson and keyed by product id, so a repeated id keeps the
                                    // last entry.
                                    HashMap<String, PayNewInfo> payInfoMaps = new HashMap<>();
                                    for (SkuDetails sku : skuDetails) {
                                        String json = sku.getOriginalJson();
                                        // onDelayClick later rebuilds SkuDetails from Gson's
                                        // serialization of this object, so the purchase launch
                                        // depends on PayNewInfo carrying the fields the SkuDetails
                                        // constructor reads.
                                        PayNewInfo payInfo = new Gson().fromJson(json,
                                                PayNewInfo.class);
                                        payInfoMaps.put(payInfo.getProductId(), payInfo);
                                    }
                                    initProductInfo(payInfoMaps);
                                } else {
                                    dismissDialog();
                                    UIHelper.showToast(R.string.lab_not_pay_info);
                                }
                            }
                        });
                    }
                });
    }


    private void initProductInfo(HashMap<String, PayNewInfo> payInfoMaps) {
        super.dismissDialog();
        // Storing the map here is what enables the confirm path in onDelayClick.
        this.payInfoMaps = payInfoMaps;
        PayNewInfo vipTrialPay = payInfoMaps.get(vipTrialSubId);
        // If the response did not include the trial product, the "$0" placeholder stays on screen.
        if (vipTrialPay != null) {
            priceTv.setText(UIHelper.getString(R.string.lab_vip_trial_rights_desc2, vipTrialPay.getPrice()));
        }

    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new ClickListener());
        closeView.setOnClickListener(new ClickListener());
    }


    /**
     * Rounds to two decimals half-up on the exact binary value of the double; for example 2.346
     * becomes 2.35 and 0.125, which is exact in binary, becomes 0.13.
     */
    private double decimalFormat(double money) {
        BigDecimal bigDecimal = new BigDecimal(money);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    @Override
    protected void onDelayClick(View v) {
        // Confirm is matched through the view's own id, while close is matched against the layout
        // resource id.
        if (v.getId() == confirmView.getId()) {
            if (payInfoMaps != null) {
                PayNewInfo dataInfo = payInfoMaps.get(vipTrialSubId);
                if (dataInfo != null) {
                    try {
                        orderId = UUID.randomUUID().toString();
                        String json = new Gson().toJson(dataInfo);
                        SkuDetails skuDetails = new SkuDetails(json);
                        // The app's user id is attached as the account identifier on the purchase.
                        String obfuscatedAccountId = AppUserManager.Instance().getUserId();
                        BillingFlowParams purchaseParams =
                                BillingFlowParams.newBuilder()
                                        .setObfuscatedAccountId(obfuscatedAccountId)
                                        .setSkuDetails(skuDetails)
                                        .build();
                        //需要在主线程中完成订阅的调用  调取弹窗进行支付操作
                        billingClient.launchBillingFlow(this, purchaseParams);
                    } catch (Exception ex) {
                        // The SkuDetails constructor throws JSONException when the JSON is
                        // malformed; that case, and any other exception while building or
                        // launching the flow, ends with this toast.
                        UIHelper.showToast(R.string.lab_not_pay_info);
                    }
                } else {
                    // Shown when details were loaded but contain no entry for the trial id.
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }
        } else if (v.getId() == R.id.activity_svip_trial_close_btn) {
            // With back blocked, this is the user's only direct way out.
            super.finish();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Both isSuccess and code 200 are required. OrderSubInfo is parsed, the VIP flag set and
        // the VIP event posted only when data is "true". The lottery step runs on any success.
        if (result.isSuccess() && result.getCode() == 200) {
            // The data string from the server must equal "true", ignoring case; any other value
            // skips the VIP update but still goes on to the lottery step.
            String isVip = result.getData();
            if ("true".equalsIgnoreCase(isVip)) {
                // data must hold JSON that parses into OrderSubInfo.
                OrderSubInfo orderSubInfo = new Gson().fromJson(data.toString(), OrderSubInfo.class);
                String productId = orderSubInfo.getProductId();
                AppUserManager.Instance().refreshVipFlag(true);

                UIHelper.showToast(R.string.lab_success);
                // The event carries the fixed trial id, not the product id parsed just above.
                EventBusManager.Instance().post(new RefreshVipEvent(true, vipTrialSubId));
            }
            showLotteryDialog();
        } else {
            // The failure dialog cannot be dismissed; its only button resends the same order data,
            // and each new failure opens another such dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    mPresenter.orderCheck(data.toString(), true, true);
                }
            });
            builder.show();
        }
    }

    private void showLotteryDialog() {
        // While AppUserManager.isCalling is set, the lottery is skipped and the activity closes
        // immediately.
        if (AppUserManager.isCalling) {
            finish();
            return;
        }
        // Without stored turntable owner info there is nothing to show, so the activity finishes.
        TurntableOwnerInfo turntableOwnerInfo = AppUserManager.Instance().getTurntableOwnerInfo();
        if (turntableOwnerInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerInfo", turntableOwnerInfo);
            bundle.putString("entrance", "Biu_recharged_window");
            // The dialog comes from ARouter by path; the finish callback is set only when it
            // implements IDialogHandler, and otherwise the activity stays open beneath it.
            DialogFragment fragment = (DialogFragment) ARouter.getInstance().build("/biu/LotteryDialog").navigation();
            if (fragment instanceof IDialogHandler) {
                IDialogHandler handler = (IDialogHandler) fragment;
                handler.setEventCallback(new IDialogEventListener() {
                    @Override
                    public void callback(DialogFragment dialog, Object... args) {
                        SVipTrialActivity.this.finish();
                    }
                });
            }
            fragment.setArguments(bundle);
            // The lottery dialog cannot be cancelled, so closing depends on its own event
            // callback.
            fragment.setCancelable(false);
            FragmentTransaction transaction = super.getSupportFragmentManager().beginTransaction();
            transaction.add(fragment, "lotteryDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, where a plain commit would throw IllegalStateException.
            transaction.commitAllowingStateLoss();
        } else {
            finish();
        }
    }

    /**
     * 发送 AppsFlyer 购买统计数据
     */
    private void goldAppsFlyerStatistics(OrderSubInfo subInfo) {
        // Forwards the values built by getAppsFlyerEventValues to Tools.statisticsAFPurchaseEvent.
        Tools.statisticsAFPurchaseEvent(getAppsFlyerEventValues(subInfo));
    }

    /**
     * Looks up the stored store details by the order's product id, so payInfoMaps must already
     * hold that product.
     */
    private Bundle getAppsFlyerEventValues(OrderSubInfo subInfo) {
        PayNewInfo info = payInfoMaps.get(subInfo.getProductId());
        // Micros are divided by one million, so 4990000 micros gives a revenue of 4.99 in the
        // store's currency code.
        float currentPrice = info.getPrice_amount_micros() / 1000000f;

        Bundle eventValue = new Bundle();
        eventValue.putFloat("af_revenue", currentPrice);
        eventValue.putString("af_content_type", "subs");
        eventValue.putString("af_content_id", subInfo.getProductId());
        eventValue.putString("af_currency", info.getPrice_currency_code());
        return eventValue;
    }


    @Override
    public void onBackPressed() {
        //屏蔽返回键
    }

    @Override
    public PayPresenter createPresenter() {
        // The instance returned here is the mPresenter used by serviceCheckOrder and the retry
        // button.
        return new PayPresenter();
    }

    /**
     * 页面展示统计事件
     */
    private void clickSvipTrialPageEvent(){
        // Without an entrance value no page event is sent, and with one the event "BIu_VIP_Trial"
        // carries it under the key "entrance".
        if (TextUtils.isEmpty(entrance)){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("entrance", entrance);
        Tools.statisticsEvent("BIu_VIP_Trial",bundle);

    }
}
