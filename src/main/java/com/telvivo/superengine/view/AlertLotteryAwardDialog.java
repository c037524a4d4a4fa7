/*
 * Shows a lottery prize and sells it through Play Billing. Setup reads the award from the
 * arguments, loads its icon, connects a BillingClient and caches the details of the award's one
 * product, after which confirm launches the purchase flow for it. A completed purchase is
 * acknowledged, consumed when the award type is 3, and sent to the server through
 * PayPresenter.orderCheckPrize. The answer reaches findDataCallBack, which sets VIP or coin state,
 * logs analytics and closes the dialog. When Play reports the item as already owned, past in-app
 * purchases are acknowledged or consumed so it can be bought again.
 */
package com.telvivo.superengine.view;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.AwardInfo;
import com.elvirio.studio.library.entity.OrderSubInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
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
import com.telvivo.superengine.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Registered under a route path so it can be opened through ARouter. The dialog is its own
 * IBaseView, so presenter results come back to findDataCallBack.
 */
@Route(path = "/biu/LotteryAwardDialog")
public class AlertLotteryAwardDialog extends BaseMvpFragment<IBaseView, PayPresenter> implements IBaseView {

    /**
     * Award passed in the "awardInfo" argument, whose product id, type and id drive billing and
     * verification.
     */
    private AwardInfo awardInfo;
    /**
     * Product details keyed by SKU id, filled asynchronously by searchAvailableCommodities.
     * prizeBuy and the success handlers look products up here.
     */
    private HashMap<String, SkuDetails> skuMaps = new HashMap<>();
    private BillingClient billingClient;
    /**
     * Source screen passed in the "entrance" argument and copied into both analytics events.
     */
    private String entrance;
    /**
     * Random UUID made for each purchase launch in prizeBuy, then reused as the order id for
     * server verification and analytics.
     */
    private String orderId;

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so that it is in place before the dialog window is built.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_lottery_award, container, false);
        //去掉系统自带的白色背景
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    private View confirmView, cancelView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = super.getArguments();
        View view = super.getView();
        if (bundle != null) {
            // The "awardInfo" argument is required, because it is used below without a null check,
            // first for the icon and later for billing.
            awardInfo = (AwardInfo) bundle.getSerializable("awardInfo");
            entrance = bundle.getString("entrance");
        }

        ImageView imageView = view.findViewById(R.id.dialog_alert_lottery_icon_iv);

        confirmView = view.findViewById(R.id.dialog_alert_lottery_confirm_ib);
        cancelView = view.findViewById(R.id.dialog_alert_lottery_close_ib);

        initIconView(imageView, awardInfo.getIcon());

        //初始化查询google play product SKUDetail
        initPlayService();
        // Listeners go on right after connecting starts. A confirm tap before the SKU details
        // arrive finds no entry in skuMaps and shows the missing pay-info toast.
        initListener();
    }


    private void initIconView(ImageView imageView, String url) {
        // Glide shows the default prize image while the URL loads. The application context ties
        // the request to the app rather than to this dialog.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_prize)
                .centerCrop();

        Glide.with(App.mContext)
                .load(url).apply(options)
                .into(imageView);
    }

    private void initListener() {
        cancelView.setOnClickListener(new ClickListener());
        confirmView.setOnClickListener(new ClickListener());
    }

    /**
     * Routes clicks through onNoDoubleClick by view id: confirm starts the purchase, and close
     * dismisses without saving state.
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_alert_lottery_confirm_ib) {
                prizeBuy();
            } else if (view.getId() == R.id.dialog_alert_lottery_close_ib) {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        //调用后台验证接口回调
        if (!result.isSuccess() || result.getCode() != 200) {
            // On a failed or non-200 answer, a dialog that cannot be cancelled offers only Retry.
            // Retry sends data's string form, the same orderId and the award id back for
            // verification.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String awardId = String.valueOf(awardInfo.getId());
                    mPresenter.orderCheckPrize(data.toString(), orderId, awardId, true);
                }
            });
            builder.show();
            return;
        }
        // Only a "true" data string counts as a verified purchase. Any other successful answer
        // leaves this dialog open with no message.
        if ("true".equalsIgnoreCase(result.getData())) {
            // data is read as the order JSON, and its product id must be present in skuMaps, since
            // those details supply the SKU, price and currency used below.
            OrderSubInfo subInfo = new Gson().fromJson(data.toString(), OrderSubInfo.class);
            SkuDetails skuDetails = skuMaps.get(subInfo.getProductId());

            clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                    skuDetails.getPriceCurrencyCode(), orderId);

            //购买成功，更新vip状态
            if (skuDetails.getSku().contains("svip")) {
                // The "svip" check comes before "vip", and both branches mark the user VIP and log
                // a subscription. A SKU such as "coins_100" matches neither and only triggers a
                // coin reload event.
                AppUserManager.Instance().refreshVipFlag(true);
                goldAppsFlyerStatistics(subInfo, "subs");
            } else if (skuDetails.getSku().contains("vip")) {
                AppUserManager.Instance().refreshVipFlag(true);
                goldAppsFlyerStatistics(subInfo, "subs");
            } else if (skuDetails.getSku().contains("coins")) {
                //刷新金币
                EventBusManager.Instance().post(new FindCoinsEvent());
                goldAppsFlyerStatistics(subInfo, "inapp");
            }

            super.dismissAllowingStateLoss();
            UIHelper.showToast(R.string.lab_success);
        }
    }

    private void goldAppsFlyerStatistics(OrderSubInfo subInfo, String subType) {
        // Purchase events are sent only when the library's build flag allows them.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Tools.statisticsAFPurchaseEvent(getHashMap(subInfo, subType));
        }
    }

    private Bundle getHashMap(OrderSubInfo subInfo, String subType) {
        SkuDetails skuDetails = skuMaps.get(subInfo.getProductId());
        // Play prices are in micros, so 4990000 becomes a revenue of 4.99.
        float revenue = skuDetails.getPriceAmountMicros() / (1000f * 1000f);
        Bundle bundle = new Bundle();
        bundle.putFloat("af_revenue", revenue);
        bundle.putString("af_content_type", subType);
        bundle.putString("af_content_id", subInfo.getProductId());
        bundle.putString("af_currency", skuDetails.getPriceCurrencyCode());

        return bundle;
    }


    /**
     * 充值成功埋点
     */
    private void clickRechargeSuccessEvent(String goodsSkus, long price, String currency, String ids) {
        // Needs a loaded user record. is_first_pay is true while the account's charge flag is
        // still false.
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();

        Bundle bundle = new Bundle();
        bundle.putString("entrance", entrance);
        bundle.putString("iap_id", goodsSkus);
        // SKUs containing "coins" are logged as consumable, and all others as subscription.
        bundle.putString("iap_type", (goodsSkus.contains("coins") ? "consumable" : "subscription"));
        bundle.putDouble("payment_amount", decimalFormat(price));
        bundle.putString("currency", currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", ids);
        bundle.putString("primary_source", "home_coins_prize");
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());

        Tools.statisticsEvent("Recharge_Success", bundle);
    }

    //生成订单埋点
    private void clickGenerateOrdersEvent(String goodsSkus, long price, String currency, String ids) {
        // Sends the same payload as the recharge-success event, but under Generate_Orders, just
        // before the purchase flow is launched.
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();

        Bundle bundle = new Bundle();
        bundle.putString("entrance", entrance);
        bundle.putString("iap_id", goodsSkus);
        bundle.putString("iap_type", (goodsSkus.contains("coins") ? "consumable" : "subscription"));
        bundle.putDouble("payment_amount", decimalFormat(price));
        bundle.putString("currency", currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", ids);
        bundle.putString("primary_source", "home_coins_prize");
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());

        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    private double decimalFormat(double price) {
        // Rounds half up to two decimals through BigDecimal, so 0.125 becomes 0.13.
        return new BigDecimal(price)
                .setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }


    private void prizeBuy() {
        // The award's product must already be in skuMaps; otherwise a toast reports that payment
        // info is missing.
        SkuDetails skuDetails = skuMaps.get(awardInfo.getProductId());
        if (skuDetails != null) {
            try {
                // A fresh order id is made before the analytics event so that the event and the
                // later verification share it.
                orderId = UUID.randomUUID().toString();

                //生成订单埋点
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                        skuDetails.getPriceCurrencyCode(), orderId);

                // The stored user id is passed to the billing flow as the account id.
                String obfuscatedId = AppUserManager.Instance().getUserId();
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(obfuscatedId)
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);

                // When the launch itself reports ITEM_ALREADY_OWNED, old in-app purchases are
                // cleared right away instead of waiting for the purchases listener.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }

            } catch (Exception e) {
                // Any exception from launching is only logged, and the user sees no message.
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    private void initPlayService() {
        // Purchase results for every flow launched on this client arrive in this listener. Pending
        // purchases must be enabled for the client to build.
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Handling is posted through UIUtils.INSTANCE rather than run inside the
                        // billing callback, since it shows toasts and calls the presenter.
                        UIUtils.INSTANCE.post(() -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Each purchase goes to productOrderCheck, which acts only on
                                // purchases in the PURCHASED state.
                                for (Purchase purchase : purchases) {
                                    //验证订单
                                    productOrderCheck(purchase);
                                }
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                UIHelper.showToast(R.string.lab_play_cancel);
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                queryAndConsumePurchase();
                            } else {
                                UIHelper.showToast(R.string.lab_play_failed);
                            }
                        });
                    }
                })
                .enablePendingPurchases()
                .build();

        // Connecting is asynchronous, and the award's product details are queried only after a
        // successful setup.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Award type 3 is a one-time in-app product and any other type is a
                    // subscription. The same rule later decides whether a purchase is consumed.
                    String skuType = (awardInfo.getType() == 3) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
                    searchAvailableCommodities(awardInfo.getProductId(), skuType);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        });


    }


    private void productOrderCheck(Purchase purchase) {
        // Pending purchases are skipped. An unacknowledged purchase is acknowledged first, and the
        // acknowledgement callback does the consume and verification. An already acknowledged
        // purchase is handled here directly, so verification is requested once on either path.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //用户刚刚购买产品，提供产品并启用它。
            if (!purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            } else {
                String prizeId = String.valueOf(awardInfo.getId());
                if (awardInfo.getType() == 3) {
                    consumePurchase(purchase.getPurchaseToken());
                }
                // The purchase JSON, current order id and award id go to the server, and the
                // answer comes back in findDataCallBack.
                mPresenter.orderCheckPrize(purchase.getOriginalJson(), orderId, prizeId, true);
            }
        }
    }

    private void searchAvailableCommodities(String skus, String skuType) {
        // 查询商品详情
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only the award's one SKU is queried, and each returned detail replaces any earlier entry
        // with the same id.
        List<String> skuList = new ArrayList<>();
        skuList.add(skus);
        params.setSkusList(skuList).setType(skuType);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        skuMaps.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }

    /**
     * Reads the in-app purchase history. Consuming an owned item lets it be bought again, which is
     * why this runs on ITEM_ALREADY_OWNED.
     */
    private void queryAndConsumePurchase() {
        // 查询可消费的商品
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (PurchaseHistoryRecord record : list) {
                            try {
                                // Each history record is rebuilt as a Purchase from its JSON and
                                // signature. A record that fails to parse is logged and skipped.
                                Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    //用户刚刚购买产品，提供产品并启用它。
                                    if (!purchase.isAcknowledged()) {
                                        // Unacknowledged records go through acknowledgePurchase,
                                        // which also requests verification. Acknowledged ones are
                                        // only consumed, whatever the award type.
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
                });
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Consume and verification wait for a successful acknowledgement, and on any other
                // code nothing further happens.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    String prizeId = String.valueOf(awardInfo.getId());
                    if (awardInfo.getType() == 3) {
                        consumePurchase(purchase.getPurchaseToken());
                    }
                    mPresenter.orderCheckPrize(purchase.getOriginalJson(), orderId, prizeId, true);
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    private void consumePurchase(String purchaseToken) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchaseToken);
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // A failed consume shows the service-failure toast. Callers request verification
                // right after starting the consume, without waiting for this result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 处理生成的令牌，以及商品被成功消耗的消息
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                } else {
                    UIHelper.showToast(R.string.failed_google_service);
                }
            }
        };
        billingClient.consumeAsync(params.build(), listener);
    }


}
