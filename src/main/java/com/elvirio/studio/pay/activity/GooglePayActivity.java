/*
 * Runs a subscription purchase screen on Google Play Billing: it shows three priced cards for
 * whichever tier tab is checked, buys the selected card, and has the order checked by the
 * presenter before updating VIP state. Startup builds the billing client, inflates the cards with
 * initial text and then connects; once connected it queries all subscription ids, keeps the
 * results in payInfoMaps, and prices the cards from fixed discount ratios per tier. Submitting
 * reads the PayInfo tagged on the selected card, creates orderId and launches the billing flow.
 * Purchases come back through the purchases listener to serviceCheckOrder, and findDataCallBack
 * handles the check result, posting events, sending statistics and ending in showLotteryDialog.
 */
package com.elvirio.studio.pay.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.activity.BaseMvpActivity;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.entity.TurntableOwnerInfo;
import com.elvirio.studio.library.entity.WebInfo;
import com.elvirio.studio.library.event.ActivityFinishEvent;
import com.elvirio.studio.library.event.RefreshUserInfoEvent;
import com.elvirio.studio.library.event.RefreshVipEvent;
import com.elvirio.studio.library.listener.IDialogEventListener;
import com.elvirio.studio.library.listener.IDialogHandler;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.adapter.UpgradeBannerAdapter;
import com.elvirio.studio.pay.entity.PayInfo;
import com.elvirio.studio.pay.entity.PurchaseInfo;
import com.elvirio.studio.pay.entity.UpgradeBannerInfo;
import com.elvirio.studio.pay.entity.UpgradeInfo;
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
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Reached through this ARouter path; the activity is also the listener for the tier RadioGroup.
 */
@Route(path = "/pay/GooglePayActivity")
public class GooglePayActivity extends BaseMvpActivity<IBaseView, PayPresenter> implements IBaseView, RadioGroup.OnCheckedChangeListener {
    private TextView servicePolicyTv;
    private LinearLayout commodityLayout;
    /**
     * Client-side order id, a fresh random UUID per submit; the same value goes into the analytics
     * events and into every order check, including retries from the failure dialog. Null until the
     * first submit.
     */
    private String orderId = null;
    /**
     * Built in initPlayService during onMyCreate and connected in startPlayService; every query,
     * purchase and acknowledgement goes through this one instance.
     */
    private BillingClient billingClient;
    private View plusVipView;
    private View basicVipView;
    private View maxVipView;
    private View cancelView;
    private RadioGroup radioGroup;
    private View submitView;
    private ImageView bgIv;
    private Banner<UpgradeBannerInfo, UpgradeBannerAdapter> upgradeBanner;
    /**
     * Extras passed under the key bundle, possibly null; they supply the banner position and the
     * entrance value copied into events.
     */
    private Bundle bundle;
    /**
     * Product id to PayInfo for every subscription the query returned; null until the query
     * succeeds. Card pricing, success handling and statistics all look products up here.
     */
    private HashMap<String, PayInfo> payInfoMaps;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // The layout must be set before the window is adjusted and before any view lookup.
        super.setContentView(R.layout.activity_google_play);
        activityDialogStyle();
        // The client is created here so that startPlayService, called later from initViews, has an
        // instance to connect.
        initPlayService();
        return true;
    }

    /**
     * Stretches the window to full size, centers it, and turns off finishing on an outside touch
     * so a stray tap cannot close the screen during a purchase.
     */
    private void activityDialogStyle() {
        super.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        super.getWindow().setGravity(Gravity.CENTER);
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initViews() {
        servicePolicyTv = super.findViewById(R.id.activity_google_play_service_policy_tv);
        commodityLayout = super.findViewById(R.id.activity_google_play_commodity_layout);
        upgradeBanner = super.findViewById(R.id.activity_google_play_banner_view);
        // The banner starts with the plus slides; onCheckedChanged replaces them once initListener
        // checks a tab.
        initUpgradeBanner(upgradeBanner, findPlusUBannerInfos());
        cancelView = super.findViewById(R.id.activity_google_play_cancel_ib);
        submitView = super.findViewById(R.id.activity_google_play_submit_bt);
        basicVipView = super.findViewById(R.id.activity_google_play_basic_rb);
        plusVipView = super.findViewById(R.id.activity_google_play_plus_rb);
        maxVipView = super.findViewById(R.id.activity_google_play_max_rb);
        radioGroup = super.findViewById(R.id.activity_google_play_tab_rg);
        bgIv = super.findViewById(R.id.activity_google_play_bg_iv);
        bundle = super.getIntent().getBundleExtra("bundle");
        Tools.statisticsEvent("VIP_Page", bundle);
        List<UpgradeInfo> upgradeInfoList = findUpgradeInfos();
        initAgreement(servicePolicyTv, Color.WHITE);
        // Cards are inflated before the billing connection starts, so the view ids that
        // setCommodityData looks up exist by the time prices arrive.
        initCommodity(upgradeInfoList);
        startPlayService();
    }

    private void startPlayService() {
        // The connection is asynchronous. Only a successful setup triggers the product query; a
        // failed setup or a later disconnect just shows a toast and does not retry.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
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
     * Only purchases in the PURCHASED state reach the order check; pending and other states are
     * dropped here without a message.
     */
    private void productOrderCheck(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            serviceCheckOrder(purchase);
        }
    }

    private void serviceCheckOrder(Purchase purchase) {
        List<String> products = purchase.getProducts();
        // The first product of the purchase serves as its id; a flow launched from onDelayClick
        // carries a single SkuDetails.
        String productId = products.get(0);
        PurchaseInfo purchaseInfo = new PurchaseInfo(productId, purchase.getSignature(), purchase.getOriginalJson());
        // orderId is the UUID made at the last submit. findDataCallBack casts its data back to
        // PurchaseInfo and resends it on retry, so this object has to travel with the check.
        mPresenter.orderCheck(purchaseInfo, orderId, true);
    }

    /**
     * Acknowledges the purchase token and, on success, runs the same order check as
     * serviceCheckOrder; a failure only shows a toast.
     */
    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                // The result is handed off through UIUtils.INSTANCE.post before it touches the
                // presenter or shows a toast.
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

    private void initPlayService() {
        // The billing library requires enablePendingPurchases before build. The listener receives
        // the purchase updates for every flow launched from onDelayClick.
        billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        UIUtils.INSTANCE.post(() -> {
                            // With OK, each returned purchase is checked in turn; a user cancel
                            // and every other code show different toasts.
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


    /**
     * Reads every subscription id from one comma-separated string resource. The split does not
     * trim, so the ids must be listed without spaces.
     */
    private String[] getSkus() {
        String skuStr = UIHelper.getString(R.string.google_play_all_sub_skus);
        return skuStr.split(",");
    }

    private void searchAvailableCommodities() {
        String[] skuArray = getSkus();
        // Shows the base class loading dialog; initProductViews hides it on success and the
        // failure branch below hides it otherwise.
        super.showDialog(false);
        List<String> skuList = new ArrayList<>(Arrays.asList(skuArray));

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // All ids go out as subscriptions in a single request.
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList) {
                        // Switches to the UI thread because the result fills views and shows
                        // toasts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // This local map shadows the field, and initProductViews
                                    // copies it into the field. Each SkuDetails JSON is parsed
                                    // into PayInfo with Gson and keyed by productId, so a repeated
                                    // id keeps the last entry.
                                    HashMap<String, PayInfo> payInfoMaps = new HashMap<>();
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        String originalJson = skuDetails.getOriginalJson();
                                        PayInfo payInfo = new Gson().fromJson(originalJson, PayInfo.class);
                                        payInfoMaps.put(payInfo.getProductId(), payInfo);
                                    }
                                    initProductViews(payInfoMaps);
                                } else {
                                    dismissDialog();
                                    UIHelper.showToast(R.string.lab_not_pay_info);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Pairs a product id with the ratio of its real price to the struck-through price on its card.
     * initProductViews derives the shown old price as real price divided by this ratio, so a ratio
     * of 1.0 shows no old price and no offer.
     */
    static class ProductDiscountInfo {
        private String productId;
        private float discounts;

        public ProductDiscountInfo(String productId, float discounts) {
            this.productId = productId;
            this.discounts = discounts;
        }


    }

    /**
     * Builds the basic tier's cards in left, center, right order, pairing the first three ids of
     * the basic id resource with these ratios. The resource must hold at least three ids or the
     * indexing fails, and their order matters because updateCommodity treats the three as 1, 3 and
     * 12 month plans.
     */
    private List<ProductDiscountInfo> findBasicPdInfo() {
        float[] discounts = {1.0f, 0.87f, 0.83f};
        String[] productIds = UIHelper.getString(R.string.google_play_basic_sub_skus).split(",");
        List<ProductDiscountInfo> productDiscountInfos = new ArrayList<>();
        for (int i = 0; i < discounts.length; i++) {
            ProductDiscountInfo discountInfo = new ProductDiscountInfo(productIds[i], discounts[i]);
            productDiscountInfos.add(discountInfo);
        }
        return productDiscountInfos;
    }

    /**
     * Same pairing for the plus tier. For example, a center price of 9.99 with ratio 0.77 gives an
     * old price of 9.99 / 0.77, about 12.974, which is later rounded to 12.97.
     */
    private List<ProductDiscountInfo> findPlusPdInfo() {
        float[] discounts = {0.80f, 0.77f, 0.79f};
        String[] productIds = UIHelper.getString(R.string.google_play_plus_sub_skus).split(",");
        List<ProductDiscountInfo> productDiscountInfos = new ArrayList<>();
        for (int i = 0; i < discounts.length; i++) {
            ProductDiscountInfo discountInfo = new ProductDiscountInfo(productIds[i], discounts[i]);
            productDiscountInfos.add(discountInfo);
        }
        return productDiscountInfos;
    }

    /**
     * Same pairing for the max tier, using its own id resource and ratios.
     */
    private List<ProductDiscountInfo> findMaxPdInfo() {
        float[] discounts = {0.77f, 0.69f, 0.77f};
        String[] productIds = UIHelper.getString(R.string.google_play_max_sub_skus).split(",");
        List<ProductDiscountInfo> productDiscountInfos = new ArrayList<>();
        for (int i = 0; i < discounts.length; i++) {
            ProductDiscountInfo discountInfo = new ProductDiscountInfo(productIds[i], discounts[i]);
            productDiscountInfos.add(discountInfo);
        }
        return productDiscountInfos;
    }

    /**
     * Runs after a successful query: hides the loading dialog, keeps the map for later lookups,
     * then fills the cards from the plus tier's id list.
     */
    private void initProductViews(HashMap<String, PayInfo> payInfoMaps) {
        super.dismissDialog();
        this.payInfoMaps = payInfoMaps;
        List<ProductDiscountInfo> productDiscountInfos = findPlusPdInfo();
        initProductViews(productDiscountInfos);
    }

    private void initProductViews(List<ProductDiscountInfo> productDiscountInfos) {
        // The cards are left as they are until at least three products are known. This also covers
        // tab changes made before the query returns, such as the check made in initListener.
        if (payInfoMaps == null || payInfoMaps.size() < 3) {
            return;
        }
        ProductDiscountInfo leftDiscountInfo = productDiscountInfos.get(0);
        PayInfo leftPayInfo = payInfoMaps.get(leftDiscountInfo.productId);
        ProductDiscountInfo centerDiscountInfo = productDiscountInfos.get(1);
        PayInfo middlePayInfo = payInfoMaps.get(centerDiscountInfo.productId);
        ProductDiscountInfo rightDiscountInfo = productDiscountInfos.get(2);
        PayInfo rightPayInfo = payInfoMaps.get(rightDiscountInfo.productId);
        // All three ids of the chosen tier must be in the query result; otherwise a toast is shown
        // and the cards keep their earlier content.
        if (leftPayInfo == null || middlePayInfo == null || rightPayInfo == null) {
            UIHelper.showToast(R.string.lab_not_pay_info);
            return;
        }
        // Micros are turned into units by dividing by one million (9,990,000 gives 9.99) and
        // rounded to cents, then divided by the ratio to give the old price, e.g. 9.99 / 0.80 =
        // 12.4875. That value is stored unrounded and rounded later in getUpgradeInfo.
        leftPayInfo.setOriginalPrice(decimalFormat(leftPayInfo.getPrice_amount_micros() / 1000000f) / leftDiscountInfo.discounts);
        middlePayInfo.setOriginalPrice(decimalFormat(middlePayInfo.getPrice_amount_micros() / 1000000f) / centerDiscountInfo.discounts);
        rightPayInfo.setOriginalPrice(decimalFormat(rightPayInfo.getPrice_amount_micros() / 1000000f) / rightDiscountInfo.discounts);

        updateCommodity(leftPayInfo, middlePayInfo, rightPayInfo);
    }

    /**
     * Builds the first text for the 1, 3 and 12 month cards before any product details exist;
     * setCommodityData overwrites every field once prices load.
     */
    private List<UpgradeInfo> findUpgradeInfos() {
        UpgradeInfo upgradeInfoOne = new UpgradeInfo(1, UIHelper.getString(R.string.lab_month),
                null, UIHelper.getString(R.string.lab_price, "??.??"), null);
        UpgradeInfo upgradeInfoThree = new UpgradeInfo(3, UIHelper.getString(R.string.lab_months),
                UIHelper.getString(R.string.lab_offer, "??") + "%",
                UIHelper.getString(R.string.lab_price, "??.??"),
                UIHelper.getString(R.string.lab_price, "??.??"));
        UpgradeInfo upgradeInfoTwelve = new UpgradeInfo(12, UIHelper.getString(R.string.lab_months),
                UIHelper.getString(R.string.lab_offer, "??") + "%",
                UIHelper.getString(R.string.lab_price, "??.??"),
                UIHelper.getString(R.string.lab_price, "??.??"));
        List<UpgradeInfo> upgradeInfos = new ArrayList<>();
        upgradeInfos.add(upgradeInfoOne);
        upgradeInfos.add(upgradeInfoThree);
        upgradeInfos.add(upgradeInfoTwelve);
        return upgradeInfos;
    }

    /**
     * Turns one priced PayInfo into card text. With price 9.99 and stored old price 12.4875, the
     * old price rounds to 12.49 and the ratio 9.99 / 12.49 = 0.7998 rounds to 0.80, giving an 80%
     * offer label, the currency code plus 9.99 as the price and the code plus 12.49 as the old
     * price. With a ratio of 1.0, both the offer and the old price are null.
     */
    private UpgradeInfo getUpgradeInfo(PayInfo middlePayInfo, int monthNumber, int monthTxtRes) {
        double originalPrice = middlePayInfo.getOriginalPrice();
        double originalPriceFormat = decimalFormat(originalPrice);
        double price = middlePayInfo.getPrice_amount_micros() / 1000000f;
        double priceFormat = decimalFormat(price);
        double ratio = decimalFormat(priceFormat / originalPriceFormat);
        // The cast drops the fraction, so the percent is truncated rather than rounded.
        int ratioInt = (int) (ratio * 100);
        String offer = ratioInt == 100 ? null : UIHelper.getString(R.string.lab_offer, ratioInt + "%");
        String averagePrice = middlePayInfo.getPrice_currency_code() + priceFormat;
        String oPrice = (originalPriceFormat == priceFormat) ? null : middlePayInfo.getPrice_currency_code() + originalPriceFormat;
        return new UpgradeInfo(monthNumber, UIHelper.getString(monthTxtRes), offer, averagePrice, oPrice);
    }

    /**
     * Maps positions to plan lengths: left is 1 month, center 3 and right 12. Each card is written
     * into the view that initCommodity gave the matching id.
     */
    public void updateCommodity(PayInfo leftPayInfo, PayInfo middlePayInfo, PayInfo rightPayInfo) {
        UpgradeInfo leftUpgradeInfo = getUpgradeInfo(leftPayInfo, 1, R.string.lab_month);
        UpgradeInfo middleUpgradeInfo = getUpgradeInfo(middlePayInfo, 3, R.string.lab_months);
        UpgradeInfo rightUpgradeInfo = getUpgradeInfo(rightPayInfo, 12, R.string.lab_months);
        setCommodityData(leftUpgradeInfo, leftPayInfo, R.id.activity_google_play_left_month_view);
        setCommodityData(middleUpgradeInfo, middlePayInfo, R.id.activity_google_play_center_month_view);
        setCommodityData(rightUpgradeInfo, rightPayInfo, R.id.activity_google_play_right_month_view);
    }

    /**
     * Finds the card by the id set in initCommodity and tags it with its PayInfo, which
     * onDelayClick reads from the selected card when buying. The strike-through flag set on the
     * old-price view at inflation stays, because only the text and visibility change here.
     */
    private void setCommodityData(UpgradeInfo upgradeInfo, PayInfo payInfo, int resId) {
        View view = commodityLayout.findViewById(resId);
        view.setTag(payInfo);
        TextView offerTv = view.findViewById(R.id.google_play_item_offer_tv);
        TextView monthTxtTv = view.findViewById(R.id.google_play_item_month_txt_tv);
        TextView priceTv = view.findViewById(R.id.google_play_item_average_price_tv);
        TextView oldPriceTv = view.findViewById(R.id.google_play_item_original_price_tv);
        oldPriceTv.setText(upgradeInfo.getOriginalPrice());
        // INVISIBLE rather than GONE keeps the space reserved, so the card layout does not shift
        // when there is no old price or offer.
        oldPriceTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getOriginalPrice()) ? View.INVISIBLE : View.VISIBLE);
        offerTv.setText(upgradeInfo.getOffer());
        priceTv.setText(upgradeInfo.getAveragePrice());
        monthTxtTv.setText(UIHelper.getString(R.string.lab_month_txt, upgradeInfo.getMonth(), upgradeInfo.getMonthTxt()));
        offerTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getOffer()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Inflates one card per entry into commodityLayout; three entries end as five children: left
     * card, spacer, center card, spacer, right card. The center card starts selected, and only the
     * first three entries get the ids that setCommodityData and the click handler rely on.
     */
    private void initCommodity(List<UpgradeInfo> upgradeInfos) {
        for (int i = 0; i < upgradeInfos.size(); i++) {
            UpgradeInfo upgradeInfo = upgradeInfos.get(i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            View itemView = LayoutInflater.from(this).inflate(R.layout.google_play_item, null);
            TextView offerTv = itemView.findViewById(R.id.google_play_item_offer_tv);
            TextView monthTxtTv = itemView.findViewById(R.id.google_play_item_month_txt_tv);
            TextView priceTv = itemView.findViewById(R.id.google_play_item_average_price_tv);
            TextView oldPriceTv = itemView.findViewById(R.id.google_play_item_original_price_tv);
            offerTv.setText(upgradeInfo.getOffer());
            priceTv.setText(upgradeInfo.getAveragePrice());
            oldPriceTv.setText(upgradeInfo.getOriginalPrice());
            oldPriceTv.getPaint().setAntiAlias(true);
            // setFlags replaces all paint flags, so anti-aliasing is set again together with
            // strike-through.
            oldPriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getOriginalPrice()) ? View.INVISIBLE : View.VISIBLE);
            monthTxtTv.setText(UIHelper.getString(R.string.lab_month_txt, upgradeInfo.getMonth(), upgradeInfo.getMonthTxt()));
            offerTv.setVisibility(StringUtils.isEmpty(upgradeInfo.getOffer()) ? View.INVISIBLE : View.VISIBLE);
            commodityLayout.addView(itemView);
            itemView.setLayoutParams(layoutParams);
            itemView.setSelected(i == 1);
            if (i == 0) {
                itemView.setId(R.id.activity_google_play_left_month_view);
            } else if (i == 1) {
                itemView.setId(R.id.activity_google_play_center_month_view);
            } else if (i == 2) {
                itemView.setId(R.id.activity_google_play_right_month_view);
            }
            // When the center card is the last child, one 10 by 10 spacer goes in just before it
            // at count - 1 and another after it, so the right card added next follows the second
            // spacer.
            if (i == 1) {
                View view1 = new View(this);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(10, 10);
                view1.setLayoutParams(params1);
                int count = commodityLayout.getChildCount();
                commodityLayout.addView(view1, count - 1);

                View view2 = new View(this);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(10, 10);
                view2.setLayoutParams(params2);
                commodityLayout.addView(view2);
            }
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // Selects only the child whose id equals the clicked card's id. The spacers
                    // have no id set, so they never match and stay unselected, which leaves one
                    // selected card for onDelayClick.
                    int count = commodityLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = commodityLayout.getChildAt(i);
                        boolean equals = v.getId() == view.getId();
                        view.setSelected(equals);
                    }
                }
            });
        }
    }

    /**
     * Max tier slides: the fifth and sixth slides come first, then the four shared ones; the fifth
     * slide's second line is formatted with 1200.
     */
    private List<UpgradeBannerInfo> findMaxUBannerInfos() {
        List<UpgradeBannerInfo> upgradeBannerInfos = new ArrayList<>();
        UpgradeBannerInfo upgradeBannerInfoFive = new UpgradeBannerInfo(R.mipmap.icon_upgrade5,
                UIHelper.getString(R.string.lab_five_tag1),
                UIHelper.getString(R.string.lab_five_tag2, 1200));
        UpgradeBannerInfo upgradeBannerInfoSix = new UpgradeBannerInfo(R.mipmap.icon_upgrade6,
                UIHelper.getString(R.string.lab_six_tag1),
                UIHelper.getString(R.string.lab_six_tag2));
        UpgradeBannerInfo upgradeBannerInfoOne = new UpgradeBannerInfo(R.mipmap.icon_upgrade1,
                UIHelper.getString(R.string.lab_one_tag1),
                UIHelper.getString(R.string.lab_one_tag2));
        UpgradeBannerInfo upgradeBannerInfoTwo = new UpgradeBannerInfo(R.mipmap.icon_upgrade2,
                UIHelper.getString(R.string.lab_two_tag1),
                UIHelper.getString(R.string.lab_two_tag2));
        UpgradeBannerInfo upgradeBannerInfoThree = new UpgradeBannerInfo(R.mipmap.icon_upgrade3,
                UIHelper.getString(R.string.lab_three_tag1),
                UIHelper.getString(R.string.lab_three_tag2));
        UpgradeBannerInfo upgradeBannerInfoFour = new UpgradeBannerInfo(R.mipmap.icon_upgrade4,
                UIHelper.getString(R.string.lab_four_tag1),
                UIHelper.getString(R.string.lab_four_tag2));
        upgradeBannerInfos.add(upgradeBannerInfoFive);
        upgradeBannerInfos.add(upgradeBannerInfoSix);
        upgradeBannerInfos.add(upgradeBannerInfoOne);
        upgradeBannerInfos.add(upgradeBannerInfoTwo);
        upgradeBannerInfos.add(upgradeBannerInfoThree);
        upgradeBannerInfos.add(upgradeBannerInfoFour);
        return upgradeBannerInfos;
    }

    /**
     * Plus tier slides: the fifth slide, formatted with 800, followed by the four shared ones.
     */
    private List<UpgradeBannerInfo> findPlusUBannerInfos() {
        List<UpgradeBannerInfo> upgradeBannerInfos = new ArrayList<>();
        UpgradeBannerInfo upgradeBannerInfoFive = new UpgradeBannerInfo(R.mipmap.icon_upgrade5,
                UIHelper.getString(R.string.lab_five_tag1),
                UIHelper.getString(R.string.lab_five_tag2, 800));
        UpgradeBannerInfo upgradeBannerInfoOne = new UpgradeBannerInfo(R.mipmap.icon_upgrade1,
                UIHelper.getString(R.string.lab_one_tag1),
                UIHelper.getString(R.string.lab_one_tag2));
        UpgradeBannerInfo upgradeBannerInfoTwo = new UpgradeBannerInfo(R.mipmap.icon_upgrade2,
                UIHelper.getString(R.string.lab_two_tag1),
                UIHelper.getString(R.string.lab_two_tag2));
        UpgradeBannerInfo upgradeBannerInfoThree = new UpgradeBannerInfo(R.mipmap.icon_upgrade3,
                UIHelper.getString(R.string.lab_three_tag1),
                UIHelper.getString(R.string.lab_three_tag2));
        UpgradeBannerInfo upgradeBannerInfoFour = new UpgradeBannerInfo(R.mipmap.icon_upgrade4,
                UIHelper.getString(R.string.lab_four_tag1),
                UIHelper.getString(R.string.lab_four_tag2));
        upgradeBannerInfos.add(upgradeBannerInfoFive);
        upgradeBannerInfos.add(upgradeBannerInfoOne);
        upgradeBannerInfos.add(upgradeBannerInfoTwo);
        upgradeBannerInfos.add(upgradeBannerInfoThree);
        upgradeBannerInfos.add(upgradeBannerInfoFour);
        return upgradeBannerInfos;
    }

    /**
     * Basic tier slides: the four shared ones, with one of them moved to the front according to
     * the position extra.
     */
    private List<UpgradeBannerInfo> findBasicUBannerInfos() {
        List<UpgradeBannerInfo> upgradeBannerInfos = new ArrayList<>();
        UpgradeBannerInfo upgradeBannerInfoOne = new UpgradeBannerInfo(R.mipmap.icon_upgrade1,
                UIHelper.getString(R.string.lab_one_tag1),
                UIHelper.getString(R.string.lab_one_tag2));
        UpgradeBannerInfo upgradeBannerInfoTwo = new UpgradeBannerInfo(R.mipmap.icon_upgrade2,
                UIHelper.getString(R.string.lab_two_tag1),
                UIHelper.getString(R.string.lab_two_tag2));
        UpgradeBannerInfo upgradeBannerInfoThree = new UpgradeBannerInfo(R.mipmap.icon_upgrade3,
                UIHelper.getString(R.string.lab_three_tag1),
                UIHelper.getString(R.string.lab_three_tag2));
        UpgradeBannerInfo upgradeBannerInfoFour = new UpgradeBannerInfo(R.mipmap.icon_upgrade4,
                UIHelper.getString(R.string.lab_four_tag1),
                UIHelper.getString(R.string.lab_four_tag2));
        upgradeBannerInfos.add(upgradeBannerInfoOne);
        upgradeBannerInfos.add(upgradeBannerInfoTwo);
        upgradeBannerInfos.add(upgradeBannerInfoThree);
        upgradeBannerInfos.add(upgradeBannerInfoFour);
        try {
            int position = 0;
            if (bundle != null) {
                position = bundle.getInt("position", 0);
            }
            int size = upgradeBannerInfos.size();
            // Maps the extra to a list index. Positions 0 and 1 keep the order; a position n of 2
            // or more picks index n - 1, clamped to the last slide. For example, position 3 moves
            // the third slide to the front and position 9 moves the fourth.
            position = position >= 2 ? position - 1 : 0;
            if (position >= 1) {
                position = position >= size ? size - 1 : position;
                UpgradeBannerInfo upgradeBannerInfo = upgradeBannerInfos.get(position);
                upgradeBannerInfos.remove(position);
                upgradeBannerInfos.add(0, upgradeBannerInfo);
            }
        } catch (Exception e) {
            UIHelper.log("获取付费点定位索引失败!");
        }
        return upgradeBannerInfos;
    }

    private void initUpgradeBanner(Banner<UpgradeBannerInfo, UpgradeBannerAdapter> viewBanner, List<UpgradeBannerInfo> upgradeBannerInfos) {
        // Later tab changes replace the slides through setDatas on this same banner.
        viewBanner.setAdapter(new UpgradeBannerAdapter(upgradeBannerInfos)).setIndicator(new CircleIndicator(App.mContext));
    }

    @Override
    protected void initListener() {
        radioGroup.setOnCheckedChangeListener(this);
        submitView.setOnClickListener(new ClickListener());
        cancelView.setOnClickListener(new ClickListener());
        upgradeBanner.addBannerLifecycleObserver(this);
        // Checking the max tab after the listener is attached fires onCheckedChanged, so the max
        // tier's background and banner are applied at start, and its cards too if products are
        // already known.
        radioGroup.check(R.id.activity_google_play_max_rb);
    }

    /**
     * Logs Recharge_Success after a confirmed order, with the same fields as
     * clickGenerateOrdersEvent and only a different event name. is_first_pay is true while the
     * user's charge flag is unset, and entrance is copied only when the extras hold a non-empty
     * value.
     */
    private void clickRechargeSuccessEvent(String iapId, long price, String currency, String orderId) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", iapId);
        bundle.putString("iap_type", "subscription");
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
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", bundle);
    }


    /**
     * Logs Generate_Orders when a purchase starts, using the new orderId so both events for one
     * order share it.
     */
    private void clickGenerateOrdersEvent(String iapId, long price, String currency, String orderId) {
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", iapId);
        bundle.putString("iap_type", "subscription");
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
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    @Override
    protected void onDelayClick(View view) {
        // Cancel goes through onBackPressed so the trial dialog logic there runs too.
        if (view.getId() == R.id.activity_google_play_cancel_ib) {
            this.onBackPressed();
        } else if (view.getId() == R.id.activity_google_play_submit_bt) {
            PayInfo payInfo = null;
            int childCount = commodityLayout.getChildCount();
            // The first selected child decides the purchase. Its tag is null until product details
            // have filled the cards, which leads to the toast below.
            for (int i = 0; i < childCount; i++) {
                View childAt = commodityLayout.getChildAt(i);
                if (childAt.isSelected()) {
                    payInfo = (PayInfo) childAt.getTag();
                    break;
                }
            }
            if (payInfo != null) {
                try {
                    // A new orderId is made for each attempt; the order check and findDataCallBack
                    // read it again.
                    orderId = UUID.randomUUID().toString();
                    clickGenerateOrdersEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                    // PayInfo was parsed from SkuDetails JSON and is turned back into JSON here to
                    // rebuild SkuDetails; a parse failure from the constructor lands in the catch
                    // and shows a toast.
                    String skusDetailsParam = new Gson().toJson(payInfo);
                    SkuDetails skuDetails = new SkuDetails(skusDetailsParam);
                    String userId = AppUserManager.Instance().getUserId();
                    BillingFlowParams billingParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(userId)
                            .setSkuDetails(skuDetails)
                            .build();
                    // The outcome arrives in the PurchasesUpdatedListener set in initPlayService,
                    // not here.
                    billingClient.launchBillingFlow(GooglePayActivity.this, billingParams);
                } catch (Exception e) {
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
    public void findDataCallBack(Result resultInfo, Object data) {
        // A failed request or any code other than 200 opens a dialog that cannot be cancelled. Its
        // one button resends the same PurchaseInfo with the current orderId.
        if (!resultInfo.isSuccess() || (resultInfo.getCode() != 200)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.network_request_failed);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PurchaseInfo purchaseInfo = (PurchaseInfo) data;
                    mPresenter.orderCheck(purchaseInfo, orderId, true);
                }
            });
            builder.show();
        } else {
            // The success steps run only when the data text equals true, ignoring case;
            // showLotteryDialog runs after any successful response either way.
            if ("true".equalsIgnoreCase(resultInfo.getData())) {
                String activityName = CoinsPlayActivity.class.getSimpleName();
                // The finish event names CoinsPlayActivity by its simple name, so receivers match
                // on that string.
                EventBusManager.Instance().post(new ActivityFinishEvent(activityName));
                PurchaseInfo purchaseInfo = (PurchaseInfo) data;
                AppUserManager.Instance().refreshVipFlag(true);
                // Looked up in the map from the product query, keyed by the purchased product id.
                PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
                EventBusManager.Instance().post(new RefreshVipEvent(true, payInfo.getProductId()));
                EventBusManager.Instance().post(new RefreshUserInfoEvent());
                clickRechargeSuccessEvent(payInfo.getProductId(), payInfo.getPrice_amount_micros(), payInfo.getPrice_currency_code(), orderId);
                appsFlyerStatistics(purchaseInfo);
                firebaseStatistics(purchaseInfo);
            }
            showLotteryDialog();
        }
    }

    /**
     * Closes the flow after a check. It finishes at once while a call is active. When turntable
     * owner data exists, it shows the lottery dialog fetched by its ARouter path and finishes once
     * that dialog reports back; with no such data it finishes directly.
     */
    private void showLotteryDialog() {
        if (AppUserManager.isCalling) {
            this.finish();
            return;
        }

        TurntableOwnerInfo turntableOwnerInfo = AppUserManager.Instance().getTurntableOwnerInfo();
        if (turntableOwnerInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ownerInfo", turntableOwnerInfo);
            bundle.putString("entrance", "Biu_recharged_window");
            final DialogFragment dialogFragment = (DialogFragment) ARouter.getInstance().build("/biu/LotteryDialog").navigation();
            // Only a fragment that implements IDialogHandler receives the callback that finishes
            // this activity.
            if (dialogFragment instanceof IDialogHandler) {
                ((IDialogHandler) dialogFragment).setEventCallback(new IDialogEventListener() {
                    @Override
                    public void callback(DialogFragment dialog, Object... values) {
                        finish();
                    }
                });
            }
            dialogFragment.setArguments(bundle);
            dialogFragment.setCancelable(false);
            FragmentManager fragmentManager = super.getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            fragTransaction.add(dialogFragment, "lotteryDialog");
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved, where commit would throw; the dialog may then be missing after a
            // restore.
            fragTransaction.commitAllowingStateLoss();
        } else {
            finish();
        }
    }

    /**
     * Sends a purchase event through Tools with revenue in units (micros divided by one million
     * and rounded to cents), content type subs, the product id and the currency. Skipped when the
     * map or the product is missing.
     */
    private void appsFlyerStatistics(PurchaseInfo purchaseInfo) {
        if (payInfoMaps != null) {
            PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
            if (payInfo != null) {
                Bundle params = new Bundle();
                double revenue = payInfo.getPrice_amount_micros() / 1000000f;
                params.putDouble("af_revenue", decimalFormat(revenue));
                params.putString("af_content_type", "subs");
                params.putString("af_content_id", purchaseInfo.getProductId());
                params.putString("af_currency", payInfo.getPrice_currency_code());
                Tools.statisticsAFPurchaseEvent(params);
            }
        }
    }

    /**
     * Same lookup and amount as the method above, sent through Tools under the item_id, value and
     * currency keys.
     */
    private void firebaseStatistics(PurchaseInfo purchaseInfo) {
        if (payInfoMaps != null) {
            PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
            if (payInfo != null) {
                Bundle params = new Bundle();
                double value = payInfo.getPrice_amount_micros() / 1000000f;
                params.putString("item_id", purchaseInfo.getProductId());
                params.putDouble("value", decimalFormat(value));
                params.putString("currency", payInfo.getPrice_currency_code());
                Tools.statisticsFBPurchaseEvent(params);
            }
        }
    }

    /**
     * Rounds half-up to two decimals, working on the exact binary value of the double; e.g.
     * 12.4875 becomes 12.49 and 0.7998 becomes 0.80. The result is a plain double again.
     */
    private double decimalFormat(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        upgradeBanner.destroy();
    }

    /**
     * Banner auto-play follows the visible lifetime: it starts in onStart and stops in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        upgradeBanner.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        upgradeBanner.stop();
    }

    @Override
    public void onBackPressed() {
        // When the trial offer flag is set, the VIP trial dialog starts with its own entrance
        // value before the normal back handling closes this screen.
        if (AppUserManager.Instance().isShowVipTrial()) {
            Bundle bundle = new Bundle();
            bundle.putString("entrance", "Biu_trial_window");
            Tools.startVipTrialDialog(bundle);
        }
        super.onBackPressed();
    }


    /**
     * Makes the service agreement and privacy policy labels in the view's existing text clickable,
     * in the given color. Each label is found by its first occurrence, so the text must contain
     * both; otherwise indexOf returns -1 and setSpan rejects the negative start.
     */
    public void initAgreement(TextView textView, int color) {
        String serviceStr = textView.getText().toString();
        SpannableString spannableString = new SpannableString(serviceStr);
        String serviceAgreement = UIHelper.getString(R.string.lab_service_agreement);
        String privacyPolicy = UIHelper.getString(R.string.lab_privacy_policy);
        String termsUrl = "https://app.example/#/terms_of_use";
        TxtClickListener serviceAgreementClick = new TxtClickListener(serviceAgreement, termsUrl);
        int agreementStartIndex = serviceStr.indexOf(serviceAgreement);
        int agreementEndIndex = serviceAgreement.length() + serviceStr.indexOf(serviceAgreement);
        spannableString.setSpan(new Clickable(serviceAgreementClick, color), agreementStartIndex, agreementEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String privacyUrl = "https://app.example/#/privacy_policy";
        TxtClickListener privacyPolicyClick = new TxtClickListener(privacyPolicy, privacyUrl);
        int privacyStartIndex = serviceStr.indexOf(privacyPolicy);
        int privacyEndIndex = privacyPolicy.length() + serviceStr.indexOf(privacyPolicy);
        spannableString.setSpan(new Clickable(privacyPolicyClick, color), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // color hides the tap highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.activity_google_play_basic_rb) {
            basicVipView.setBackgroundResource(0);
            List<ProductDiscountInfo> basicPdInfo = findBasicPdInfo();
            initProductViews(basicPdInfo);
            maxVipView.setBackgroundColor(Color.WHITE);
            bgIv.setImageResource(R.mipmap.basic_vip_play_bg);
            List<UpgradeBannerInfo> basicUBannerInfos = findBasicUBannerInfos();
            upgradeBanner.setDatas(basicUBannerInfos);
            plusVipView.setBackgroundResource(R.drawable.android_vip_tab_ripple_oval_style1);
        } else if (checkedId == R.id.activity_google_play_plus_rb) {
            plusVipView.setBackgroundResource(0);
            List<ProductDiscountInfo> plusPDiscountInfos = findPlusPdInfo();
            initProductViews(plusPDiscountInfos);
            bgIv.setImageResource(R.mipmap.plus_vip_play_bg);
            List<UpgradeBannerInfo> plusUBannerInfos = findPlusUBannerInfos();
            upgradeBanner.setDatas(plusUBannerInfos);
            maxVipView.setBackgroundResource(R.drawable.android_vip_tab_ripple_oval_style1);
            basicVipView.setBackgroundResource(R.drawable.android_vip_tab_ripple_oval_style2);
        } else if (checkedId == R.id.activity_google_play_max_rb) {
            maxVipView.setBackgroundResource(0);
            List<ProductDiscountInfo> productDiscountInfos = findMaxPdInfo();
            initProductViews(productDiscountInfos);
            basicVipView.setBackgroundColor(Color.WHITE);
            bgIv.setImageResource(R.mipmap.max_vip_play_bg);
            List<UpgradeBannerInfo> maxUBannerInfos = findMaxUBannerInfos();
            upgradeBanner.setDatas(maxUBannerInfos);
            plusVipView.setBackgroundResource(R.drawable.android_vip_tab_ripple_oval_style2);
        }
    }

    /**
     * A span that forwards clicks to the wrapped listener and draws its text underlined in the
     * given color instead of the default link color.
     */
    private class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;
        private int color;

        public Clickable(View.OnClickListener listener, int color) {
            this.mListener = listener;
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(true);
            textPaint.setColor(color);
        }
    }

    /**
     * Opens a page by firing a view intent at the app's own URI scheme. The host is the process
     * name, the path is NetWeb then params, and the title and URL travel as WebInfo JSON in the
     * webInfoJson query parameter.
     */
    public class TxtClickListener extends NoDoubleClickListener {
        public String title;
        public String webUrl;

        public TxtClickListener(String title, String webUrl) {
            this.title = title;
            this.webUrl = webUrl;
        }

        @Override
        public void onNoDoubleClick(View v) {
            WebInfo webInfo = new WebInfo(title, webUrl);
            Uri.Builder builder = Uri.parse("biu://" + getApplicationInfo().processName).buildUpon();
            builder.appendPath("NetWeb");
            // Locale.US keeps the lowercase mapping independent of the device locale.
            builder.appendPath("params".toLowerCase(Locale.US));
            String json = new Gson().toJson(webInfo);
            builder.appendQueryParameter("webInfoJson", json);
            Uri uri = builder.build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
