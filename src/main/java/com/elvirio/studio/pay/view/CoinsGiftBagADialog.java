/*
 * Shows a gift-bag purchase dialog for a single in-app product and drives it through the Play
 * Billing library. In onCreate the billing client is built. Once the view exists, the product id
 * is read from the "productInfo" argument and the connection is started; when setup succeeds, that
 * product's details are queried and kept in a map keyed by product id. Tapping confirm turns the
 * stored details back into a SkuDetails and launches the billing flow under a fresh UUID order id.
 * Purchase results are checked with the server through the presenter and consumed, and the server
 * reply in findDataCallBack posts events, records statistics and closes the dialog.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.fragment.BaseMvpDialog;
import com.elvirio.studio.library.fragment.NormalBaseDialog;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.activity.CoinsPlayActivity;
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

/**
 * Registered under this path so the dialog can be opened by route through the ARouter library
 * rather than by class reference.
 */
@Route(path = "/pay/CoinsGiftBagADialog")
public class CoinsGiftBagADialog extends BaseMvpDialog<IBaseView, PayPresenter> implements IBaseView {
    private View confirmView;
    private View closeView;
    /**
     * Product id taken from the "productInfo" argument; it is the only id queried and the key used
     * to look up details when confirm is tapped.
     */
    private String sku;
    /**
     * Null until the details query succeeds; while it is null confirm only shows a toast, and
     * findDataCallBack and appsFlyerStatistics read prices from it.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    /**
     * Created in onCreate with the purchase listener and connected in onActivityCreated; every
     * query, launch, acknowledge and consume call goes through this client.
     */
    private BillingClient billingClient;
    /**
     * A random UUID made on each confirm tap and reused for the generate-orders event, the server
     * check and the success event, so a later tap replaces the id used by all three.
     */
    private String orderId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
        // Built here, before onActivityCreated runs, because startPlayService calls into the
        // client and needs it to exist.
        initPlayService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coins_gift_bag, container, false);
        // The window background is made transparent so only the layout's own drawing shows around
        // the content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        Bundle bundle = super.getArguments();
        confirmView = view.findViewById(R.id.dialog_coins_gift_bag_confirm_bt);
        // Precondition: the arguments must hold a parcelable under "productInfo"; a missing bundle
        // or entry ends in a NullPointerException at getProductId below.
        ProductOutInfo productInfo = bundle.getParcelable("productInfo");
        closeView = view.findViewById(R.id.dialog_coins_gift_bag_close_ib);

        sku = productInfo.getProductId();
        // The connection starts only after sku is set, because the setup callback queries details
        // for sku.
        startPlayService();
        initListener();
    }

    @Override
    protected void initListener() {
        // Both views get the same listener type; onDelayClick below tells them apart by view id.
        confirmView.setOnClickListener(new NormalBaseDialog.ClickListener());
        closeView.setOnClickListener(new NormalBaseDialog.ClickListener());
    }

    /**
     * Sends a "Recharge_Success" statistics event with the same fields as the generate-orders
     * event; is_first_pay is the inverse of the user's charge flag as read at this moment.
     */
    private void clickRechargeSuccessEvent(String productId, long priceMicros, String currencyCode, String orderId) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", "consumable");
        bundle.putDouble("payment_amount", decimalFormat(priceMicros));
        bundle.putString("currency", currencyCode);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", bundle);
    }

    /**
     * Sent before the billing flow launches, tagged with the new order id so it can be matched
     * with the later success event carrying the same id.
     */
    private void clickGenerateOrdersEvent(String productId, long priceMicros, String currencyCode, String orderId) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", "consumable");
        bundle.putDouble("payment_amount", decimalFormat(priceMicros));
        bundle.putString("currency", currencyCode);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.dialog_coins_gift_bag_close_ib) {
            // Dismissing with state loss allowed keeps the close button working even after the
            // host has saved its instance state.
            super.dismissAllowingStateLoss();
        } else if (view.getId() == R.id.dialog_coins_gift_bag_confirm_bt) {
            // Three failures share one outcome: no details loaded yet, no entry for sku, or any
            // exception while building or launching the flow each show the lab_not_pay_info toast.
            if (payInfoMaps != null) {
                PayInfo payInfo = payInfoMaps.get(sku);
                if (payInfo != null) {
                    try {
                        orderId = UUID.randomUUID().toString();
                        clickGenerateOrdersEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                        Gson gson = new Gson();
                        // PayInfo was parsed with Gson from a SkuDetails original JSON, so
                        // serializing it back rebuilds a SkuDetails; that constructor throws on
                        // JSON it cannot read, which the catch below turns into the toast.
                        String payStr = gson.toJson(payInfo);
                        SkuDetails skuDetails = new SkuDetails(payStr);
                        // The current user id is set as the account id on the billing params so
                        // the resulting purchase carries the account.
                        String accountId = AppUserManager.Instance().getUserId();
                        BillingFlowParams billingParams = BillingFlowParams
                                .newBuilder()
                                .setObfuscatedAccountId(accountId)
                                .setSkuDetails(skuDetails).build();
                        // The outcome of the flow arrives in the PurchasesUpdatedListener set up
                        // in initPlayService.
                        billingClient.launchBillingFlow(mActivity, billingParams);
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
    public void findDataCallBack(Result result, Object obj) {
        // Only replies tagged "inappOrderCheck" are handled; replies with any other tag are
        // ignored.
        if ("inappOrderCheck".equals(result.getTag())) {
            // Success needs both the success flag and code 200; anything else opens a
            // non-cancelable dialog whose only button retries the same check.
            if (result.isSuccess() && 200 == result.getCode()) {
                String data = result.getData();
                // Coins are granted only when the data is "true", ignoring case; any other
                // successful reply still dismisses the dialog but posts no events.
                if ("true".equalsIgnoreCase(data)) {
                    PurchaseInfo purchaseInfo = (PurchaseInfo) obj;
                    EventBusManager.Instance().post(new FindCoinsEvent());
                    PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
                    String simpleName = CoinsPlayActivity.class.getSimpleName();
                    // The finish event carries CoinsPlayActivity's simple class name, so receivers
                    // match the target by that string.
                    EventBusManager.Instance().post(new ActivityFinishEvent(simpleName));

                    clickRechargeSuccessEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                    appsFlyerStatistics(purchaseInfo);
                    UIHelper.showToast(R.string.lab_success);
                }
                // Runs for every successful reply, whether or not the data was "true".
                super.dismissAllowingStateLoss();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry resends the same PurchaseInfo with the order id current at the
                        // moment of the tap.
                        mPresenter.inappOrderCheck((PurchaseInfo) obj, orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Sends a purchase revenue event: price micros divided by one million as a float, then
     * rounded, e.g. 4990000 micros gives 4.99f, stored slightly below 4.99, and rounding half-up
     * brings it back to 4.99. Nothing is sent if the map or its entry is missing.
     */
    private void appsFlyerStatistics(PurchaseInfo purchaseInfo) {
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
     * Rounds half-up to two decimals through a BigDecimal built from the double's exact binary
     * value, so 1.005, stored just below 1.005, becomes 1.0 rather than 1.01.
     */
    private double decimalFormat(double priceMicros) {
        BigDecimal source = new BigDecimal(priceMicros);
        return source.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 先检验订单，后消耗
     */
    private void productOrderCheck(final Purchase purchase) {
        // Only purchases in the PURCHASED state go on; pending ones are skipped here. Already
        // acknowledged purchases go straight to the server check, and others are acknowledged
        // first, which then leads to the same check.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                serviceCheckOrder(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        // Only the first product id of the purchase is sent to the server.
        String productId = purchase.getProducts().get(0);
        PurchaseInfo p = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson(), purchase.getPurchaseToken());
        // Consumption is requested right after this call rather than from the reply in
        // findDataCallBack.
        mPresenter.inappOrderCheck(p, orderId, true);
        consumePurchase(p.getPurchaseToken());
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull final BillingResult billingResult) {
                UIUtils.INSTANCE.post(() -> {
                    // On OK the server check follows; any other code shows lab_play_failed and
                    // leaves the purchase unacknowledged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        serviceCheckOrder(purchase);
                    } else {
                        UIHelper.showToast(R.string.lab_play_failed);
                    }
                });
            }
        });
    }

    private void initPlayService() {
        // Built on the application context so the client is not bound to this dialog's activity.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
                        UIUtils.INSTANCE.post(() -> {
                            // OK sends each returned purchase through productOrderCheck.
                            // ITEM_ALREADY_OWNED consumes the purchase history so the item can be
                            // bought again. Cancel and other codes only show toasts.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (Purchase purchase : purchases) {
                                    productOrderCheck(purchase);
                                }
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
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
     * Consumes every in-app record in the purchase history; a record whose JSON and signature
     * cannot form a Purchase is logged and skipped without stopping the loop.
     */
    private void queryAndConsumePurchase() {
        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull final BillingResult billingResult, final List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
                            try {
                                String sign = purchase.getSignature();
                                String originalJson = purchase.getOriginalJson();
                                Purchase p = new Purchase(originalJson, sign);
                                consumePurchase(p.getPurchaseToken());
                            } catch (Exception e) {
                                UIHelper.log(e.getMessage());
                            }
                        }
                    }
                });
            }
        };
        // Only the INAPP type is queried, matching the consumable product this dialog sells.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Consuming a purchase lets the same consumable product be bought again; only a successful
     * result is logged, and failures are not reported.
     */
    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchaseToken);
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull final BillingResult billingResult, @NonNull final String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                }
            }
        };
        billingClient.consumeAsync(params.build(), listener);
    }

    private void startPlayService() {
        // A successful setup triggers the details query, while a setup failure or a later
        // disconnect only shows lab_not_pay_info; no reconnect is attempted here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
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
     * Queries in-app details for the single sku, parses each result's original JSON into PayInfo
     * with Gson and keys it by product id.
     */
    private void searchAvailableCommodities() {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        final SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
                // The result is handled on the activity's UI thread before the map is replaced.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            String originalJson;
                            PayInfo payInfo;
                            HashMap<String, PayInfo> dataMap = new HashMap<>();
                            for (SkuDetails skuDetails : list) {
                                originalJson = skuDetails.getOriginalJson();
                                payInfo = new Gson().fromJson(originalJson, PayInfo.class);
                                dataMap.put(payInfo.getProductId(), payInfo);
                            }
                            // The map is replaced, not merged; an OK reply with no details leaves
                            // an empty map, so confirm finds no entry and shows the toast.
                            initProductViews(dataMap);
                        } else {
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });
            }
        };
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Only stores the map for onDelayClick and the purchase callbacks; no view is changed here.
     */
    private void initProductViews(HashMap<String, PayInfo> payInfoMaps) {
        this.payInfoMaps = payInfoMaps;
    }
}
