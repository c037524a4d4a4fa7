/*
 * Shows a one-product coin offer and sells it through the Google Play Billing client. onCreate
 * builds the client, onActivityCreated reads the product id from the "productInfo" argument and
 * connects, and a successful connection queries that product's details into payInfoMaps. Pressing
 * confirm rebuilds SkuDetails from those details and launches the billing flow. Purchase updates
 * then go through acknowledgement, a server check via PayPresenter.inappOrderCheck, and
 * consumption. The server's answer returns in findDataCallBack, which posts a FindCoinsEvent,
 * records analytics and closes the dialog, or offers a retry; the orderId made on each confirm
 * press is shared by the analytics events and that check.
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
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.entity.Result;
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

@Route(path = "/pay/CoinsSaleDialog")
public class CoinsSaleDialog extends BaseMvpDialog<IBaseView, PayPresenter> implements IBaseView {

    private View confirmView;
    private View closeView;
    /**
     * Product id of the offer, read from the arguments in onActivityCreated; both the details
     * query and the confirm lookup use it, so it must be set before startPlayService runs.
     */
    private String sku;
    private BillingClient billingClient;
    /**
     * Queried product details keyed by product id; it stays null until the details query succeeds,
     * and until then confirm only shows a toast.
     */
    private HashMap<String, PayInfo> payInfoMaps;
    /**
     * A fresh UUID made on each confirm press and sent with the analytics events and the server
     * checks; it is null until the first press.
     */
    private String orderId = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(BaseMvpDialog.STYLE_NORMAL, R.style.Dialog_Base_Style);
        // The client is built here but connects only in onActivityCreated, once sku is known.
        initPlayService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_coins_sale, container, false);
        Window dialogWindow = super.getDialog().getWindow();
        // A fully transparent background, so only the layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();
        Bundle bundle = super.getArguments();
        confirmView = rootView.findViewById(R.id.dialog_coins_sale_confirm_bt);
        ImageView contentIv = rootView.findViewById(R.id.dialog_coins_sale_content_iv);
        // The arguments must hold a ProductOutInfo under "productInfo"; if the bundle or that
        // entry is missing, this line or the next throws.
        ProductOutInfo productOutInfo = bundle.getParcelable("productInfo");
        // 根据首冲还是特价选择显示图片
        contentIv.setImageResource(productOutInfo.isFirstChargeFlag()
                ? R.mipmap.icon_coins_sale_500 : R.mipmap.icon_coins_sale_1000);
        closeView = rootView.findViewById(R.id.dialog_coins_sale_close_ib);
        sku = productOutInfo.getProductId();
        // Connecting only after sku is set matters, because a successful connection queries
        // details for sku.
        startPlayService();
        initListener();
    }

    @Override
    protected void initListener() {
        confirmView.setOnClickListener(new NormalBaseDialog.ClickListener());
        closeView.setOnClickListener(new NormalBaseDialog.ClickListener());
    }

    // 充值成功埋点
    private void clickRechargeSuccessEvent(String productId, long price_amount_micros, String price_currency, String order_id) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", "consumable");
        bundle.putDouble("payment_amount", decimalFormat(price_amount_micros));
        bundle.putString("currency", price_currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", order_id);
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", bundle);
    }

    // 生成订单埋点
    private void clickGenerateOrdersEvent(String productId, long price_amount_micros, String price_currency, String order_id) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", "consumable");
        bundle.putDouble("payment_amount", decimalFormat(price_amount_micros));
        bundle.putString("currency", price_currency);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", order_id);
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    @Override
    protected void onDelayClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_coins_sale_close_ib) {
            super.dismissAllowingStateLoss();
        } else if (id == R.id.dialog_coins_sale_confirm_bt) {
            // Both the map and its entry for sku must exist; if either is missing, including any
            // press before the details query finishes, the same no-pay-info toast appears.
            if (payInfoMaps != null) {
                PayInfo payInfo = payInfoMaps.get(sku);
                if (payInfo != null) {
                    try {
                        // Each press makes a new id, so a second press after a cancelled flow
                        // reports a different order.
                        orderId = UUID.randomUUID().toString();
                        clickGenerateOrdersEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                        // PayInfo was parsed from the product's original JSON, and serializing it
                        // back rebuilds a JSON object for the SkuDetails constructor; a failure
                        // there or while launching lands in the catch and shows the toast.
                        String json = new Gson().toJson(payInfo);
                        SkuDetails skuDetails = new SkuDetails(json);
                        String userId = AppUserManager.Instance().getUserId();
                        BillingFlowParams mBillingFlowParams = BillingFlowParams.newBuilder()
                                //用于google服务器端校验追溯用户唯一标识
                                .setObfuscatedAccountId(userId)
                                .setSkuDetails(skuDetails)
                                .build();
                        // The outcome arrives later through the PurchasesUpdatedListener set up in
                        // initPlayService.
                        billingClient.launchBillingFlow(mActivity, mBillingFlowParams);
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
    public void findDataCallBack(Result result, Object object) {
        String tag = result.getTag();
        // Only answers tagged inappOrderCheck are handled, and object is cast to the PurchaseInfo
        // that was checked.
        if ("inappOrderCheck".equals(tag)) {
            // Success with code 200 closes the dialog whether or not the data is "true"; only
            // "true", in any letter case, posts the event, logs analytics and shows the success
            // toast.
            if (result.isSuccess() && result.getCode() == 200) {
                // google token是否阔以充值成功
                if ("true".equalsIgnoreCase(result.getData())) {
                    PurchaseInfo purchaseInfo = (PurchaseInfo) object;
                    // 后台校验成功，发送消息
                    EventBusManager.Instance().post(new FindCoinsEvent());
                    // 充值成功埋点
                    PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
                    clickRechargeSuccessEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                    // af 统计
                    appsFlyerStatistics(purchaseInfo);
                    UIHelper.showToast(R.string.lab_success);
                }
                dismissAllowingStateLoss();
            } else {
                // Any other answer opens a dialog that cannot be cancelled; its retry repeats the
                // check with the same PurchaseInfo and orderId, and each failed retry comes back
                // here and opens another such dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.network_request_failed);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.inappOrderCheck((PurchaseInfo) object, orderId, true);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Sends the revenue event for the purchased product and does nothing if the map or the entry
     * is missing; revenue is micros divided by a million and then rounded, so 4990000 gives 4.99.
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
     * Rounds half up to two decimals on the exact BigDecimal value of the double, so 4.98999
     * becomes 4.99, while 1.005 becomes 1.0 because its double lies just below 1.005.
     */
    private double decimalFormat(double d) {
        BigDecimal decimal = new BigDecimal(d);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }

    // 已购买的订单：已确认则直接校验，否则先确认
    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED purchases go on; pending and other states are left untouched here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.isAcknowledged()) {
                // A purchase that is already acknowledged skips straight to the server check.
                serviceCheckOrder(purchase);
            } else { // Acknowledge the purchase
                acknowledgePurchase(purchase);
            }
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        // Only the purchase's first product id is used.
        List<String> products = purchase.getProducts();
        String productId = products.get(0);
        String signature = purchase.getSignature();
        String purchaseParams = purchase.getOriginalJson();
        String purchaseToken = purchase.getPurchaseToken();
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, signature, purchaseParams, purchaseToken);
        // The check's answer arrives in findDataCallBack; consumption is requested right after the
        // check request and does not wait for that answer.
        mPresenter.inappOrderCheck(purchaseInfo, orderId, true);
        // 消费订单
        consumePurchase(purchaseInfo.getPurchaseToken());
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // On OK the purchase goes to the server check, and any other result only shows the failure
        // toast; as in the other billing callbacks, the handling is passed to
        // UIUtils.INSTANCE.post.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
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
     * connect google play
     */
    private void initPlayService() {
        // The client is backed by App.mContext, not by the dialog's activity.
        billingClient = BillingClient.newBuilder(App.mContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 购买成功，逐个校验订单
                        for (Purchase p : list) {
                            productOrderCheck(p);
                        }
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // 商品已购买，需要消耗
                        queryAndConsumePurchase();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        // Cancellation and every other error code only show a toast; neither of
                        // them closes the dialog.
                        UIHelper.showToast(R.string.lab_play_cancel);
                    } else {// Handle any other error codes.
                        UIHelper.showToast(R.string.lab_play_failed);
                    }

                });

            }
        }).enablePendingPurchases().build();
    }

    /**
     * @describe 查询并消费消耗型商品
     */
    private void queryAndConsumePurchase() {
        // Walks the in-app purchase history and requests consumption of every record's token; none
        // of them is sent to the server check first.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (PurchaseHistoryRecord sku : list) {
                            // The try sits inside the loop, so a record whose JSON fails to parse
                            // is only logged and the remaining records are still consumed.
                            try {
                                // 对购买凭证进行解析
                                String signData = sku.getSignature();
                                String rawJsonData = sku.getOriginalJson();
                                Purchase purchase = new Purchase(rawJsonData, signData);
                                // 消耗掉未消耗订单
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
     * 消耗商品
     */
    private void consumePurchase(String purchaseToken) {
        // Consumption is asynchronous; only success is logged, and a failed consume leaves no
        // trace here.
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchaseToken);
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //消耗成功后，走完所有流程被成功消耗。
                    UIHelper.log("商品被成功消耗，购买流程走完。");
                }
            }
        };
        billingClient.consumeAsync(consumeParams.build(), consumeResponseListener);
    }

    /**
     * starting service from googlePlay
     */
    private void startPlayService() {
        // A failed setup or a later disconnect only shows the no-pay-info toast; the dialog stays
        // open and payInfoMaps keeps its value.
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
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    private void searchAvailableCommodities() {
        // Only the single sku from the arguments is queried, as an in-app product.
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Unlike the other billing callbacks, this one moves its handling onto the
                // activity's UI thread with runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 保存查询到的商品信息
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // A fresh map is filled and then swapped in whole, so confirm never
                            // sees a half-filled map; entries are keyed by the productId parsed
                            // from each product's JSON.
                            HashMap<String, PayInfo> myMaps = new HashMap<>();
                            for (SkuDetails details : skuDetailsList) {
                                String json = details.getOriginalJson();
                                Gson gson = new Gson();
                                PayInfo payInfo = gson.fromJson(json, PayInfo.class);
                                myMaps.put(payInfo.getProductId(), payInfo);
                            }

                            initProductViews(myMaps);
                        } else {
                            UIHelper.showToast(R.string.lab_not_pay_info);
                        }
                    }
                });

            }
        });
    }

    /**
     * Only stores the map; no view is changed.
     */
    private void initProductViews(HashMap<String, PayInfo> myMaps) {
        this.payInfoMaps = myMaps;
    }
}
