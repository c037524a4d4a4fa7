/*
 * Shows a daily check-in reward dialog and carries the user from tapping its button to receiving
 * the reward. A confirm tap first signs in through the presenter's findSign when signFlag is set.
 * It then claims the reward, either directly through signUnpacking or, when the reward carries a
 * product id, through a Google Play purchase whose result is sent to signUnpacking. Both presenter
 * calls answer in findDataCallBack, which picks its branch by the result tag and shows a
 * TaskSuccessDialog as a child fragment. The fields skuDetails, orderId, signFlag and
 * googleConnectionFlag are shared between the click path, the billing callbacks and the analytics
 * helpers.
 */
package com.elvirio.studio.main.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvirio.studio.library.BuildConfig;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.dialog.BaseMvpFragment;
import com.elvirio.studio.library.entity.AttachInfo;
import com.elvirio.studio.library.entity.GiftInfo;
import com.elvirio.studio.library.entity.OrderSubInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.listener.NoDoubleClickListener;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.main.R;
import com.elvirio.studio.main.entitiy.DaySignInfo;
import com.elvirio.studio.main.entitiy.ReceivedTask;
import com.elvirio.studio.main.entitiy.SignAwardsInfo;
import com.elvirio.studio.main.entitiy.SignResultInfo;
import com.elvirio.studio.main.entitiy.SignUnPackingInfo;
import com.elvirio.studio.main.presenter.MainPresenter;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Funtion:赠品任务弹窗
 */
public class TaskGiftDialog extends BaseMvpFragment<IBaseView, MainPresenter> implements IBaseView {

    /**
     * Disabled after a reward is granted, so a second tap cannot claim the same reward again.
     */
    private Button confirmBt;
    /**
     * Called only after a successful claim when directCloseFlag is true, and it receives the
     * DaySignInfo with its sign flag already set to 1.
     */
    private OnClickListener onClickListener;
    /**
     * Set to true only when billing setup reports OK and not reset by a disconnect, so it records
     * that the connection once succeeded.
     */
    private boolean googleConnectionFlag;
    private BillingClient billingClient;
    /**
     * The product details from the latest query. claimReward reuses them when their sku matches
     * the product id, and the analytics helpers read price and currency from them after a
     * successful claim.
     */
    private SkuDetails skuDetails;
    /**
     * A random UUID made for each billing launch, sent with signUnpacking and with both order
     * analytics events.
     */
    private String orderId;
    /**
     * True means a confirm tap must call findSign before claiming. It is cleared after a
     * rewardsType 2 sign-in goes on to claimReward, so a later tap claims without signing again.
     */
    private boolean signFlag;
    private DaySignInfo daySignInfo;
    /**
     * Defaults to true when the argument is missing. It picks the labels and colors and whether
     * the dialog closes itself after a claim.
     */
    private boolean directCloseFlag;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the shared dialog style; it must be set in onCreate, before the dialog is
        // created.
        super.setStyle(STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_task, container, false);
        // The transparent window background lets only the inflated layout's own drawing show
        // around the content.
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = super.getView();
        // Arguments must be set before the dialog is shown, otherwise the getBoolean call below
        // throws a NullPointerException.
        Bundle bundle = super.getArguments();
        signFlag = bundle.getBoolean("signFlag", false);
        daySignInfo = (DaySignInfo) bundle.getSerializable("daySignInfo");
        directCloseFlag = bundle.getBoolean("directCloseFlag", true);
        TextView topTv = view.findViewById(R.id.dialog_gift_task_top_tv);
        //公用
        ImageView iconIv = view.findViewById(R.id.dialog_gift_task_icon_iv);
        TextView coinsTv = view.findViewById(R.id.dialog_gift_task_coins_tv);
        confirmBt = view.findViewById(R.id.dialog_gift_task_confirm_bt);
        TextView cancelTv = view.findViewById(R.id.dialog_gift_task_cancel_tv);
        // The cancel text reads "not needed yet" when the dialog closes itself, and otherwise
        // invites the user to get more rewards.
        cancelTv.setText(directCloseFlag ? R.string.lab_not_needed_yet : R.string.lab_get_more_rewards);
        topTv.setText(directCloseFlag ? R.string.lab_congratulations : R.string.lab_daily_bouns);
        cancelTv.setTextColor(Color.parseColor(directCloseFlag ? "#756666" : "#F16F00"));
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
        // turned back on in the next line.
        cancelTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        cancelTv.getPaint().setAntiAlias(true);
        if (daySignInfo != null) {
            SignAwardsInfo awardsInfo = daySignInfo.getAwardsInfo();
            // On day 7, in the dialog that does not close itself, the super gift icon is shown
            // whatever the reward type is.
            if (daySignInfo.getDay() == 7 && !directCloseFlag) {
                iconIv.setImageResource(R.mipmap.icon_task_super_gift);
            } else {
                // Type 1 is a coin reward shown with a fixed icon and a "+ coins" label. Any other
                // type loads the award's icon from its URL.
                if (daySignInfo.getRewardsType() == 1) {
                    iconIv.setImageResource(R.mipmap.icon_task_dialog_coins);
                    coinsTv.setText("+ " + daySignInfo.getCoins());
                } else {
                    RequestOptions options = new RequestOptions()
                            //设置占位图
                            .placeholder(R.mipmap.task_daily_default)
                            .centerInside();
                    // Loading with the application context ties the request to the app's lifetime
                    // rather than to this fragment.
                    Glide.with(App.mContext)
                            .load(awardsInfo.getIcon())
                            .apply(options)
                            .into(iconIv);
                }
            }
            // The button label uses the same rule as claimReward: a product id means an order is
            // needed.
            boolean orderNowFlag = awardsInfo != null && !StringUtils.isEmpty(awardsInfo.getProductId());
            confirmBt.setText(orderNowFlag ? R.string.lab_order_now : R.string.lab_get_it_now);
        }
        // The cancel text and the confirm button each get their own listener instance, and both
        // are handled by the same id check in ClickListener.
        confirmBt.setOnClickListener(new ClickListener());
        cancelTv.setOnClickListener(new ClickListener());
        //连接google play
        initPlayService();
    }

    @Override
    public void findDataCallBack(Result result, Object params) {
        if ("findSign".equals(result.getTag())) {
            // A request counts as failed when the result is not a success or its code is anything
            // other than 200.
            if (!result.isSuccess() || result.getCode() != 200) {
                UIHelper.showToast(result, R.string.network_request_failed);
                return;
            }
            // Empty data ends the callback with no message and no change.
            if (!StringUtils.isEmpty(result.getData())) {
                SignResultInfo signResultInfo = new Gson().fromJson(result.getData(), SignResultInfo.class);
                // This local shadows the field, but on the click path it is the same object passed
                // to findSign, so the field also sees the new sign flag.
                DaySignInfo daySignInfo = (DaySignInfo) params;
                daySignInfo.setSignFlag(signResultInfo.getSignFlag());
                // For coin rewards, signing in is itself the claim, so a successful sign-in only
                // disables the button and shows the success dialog for the coins.
                if (daySignInfo.getRewardsType() == 1) {
                    confirmBt.setEnabled(false);
                    ReceivedTask receivedTask = new ReceivedTask(daySignInfo.getCoins(), 1);
                    TaskSuccessDialog taskSuccessDialog = new TaskSuccessDialog();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("receivedTask", receivedTask);
                    taskSuccessDialog.setArguments(bundle);
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(taskSuccessDialog, "taskSuccessDialog");
                    // commitAllowingStateLoss lets the child dialog be added even if the host
                    // state was already saved, where a plain commit would throw.
                    transaction.commitAllowingStateLoss();
                } else if (daySignInfo.getRewardsType() == 2) {
                    // For rewardsType 2 the claim goes on only when the server's sign flag is 4;
                    // any other value ends the flow here.
                    if (daySignInfo.getSignFlag() == 4) {
                        // Copies the server's signDailyId into the awards info, so the DaySignInfo
                        // later passed to signUnpacking carries it.
                        daySignInfo.getAwardsInfo().setSignDailyId(signResultInfo.getSignDailyId());
                        //继续执行抢礼品的流程
                        claimReward(daySignInfo);
                        signFlag = false;
                    }
                }
            }
        } else if ("signUnpacking".equals(result.getTag())) {
            SignUnPackingInfo signUnPackingInfo = (SignUnPackingInfo) params;
            if (!result.isSuccess() || result.getCode() != 200) {
                // A purchase token means the user has already paid. Instead of a toast, a
                // non-cancelable retry dialog resends the same order id and token.
                if (!StringUtils.isEmpty(signUnPackingInfo.getPurchaseToken())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(super.getContext(), R.style.Dialog_Base_Style);
                    builder.setMessage(R.string.network_request_failed);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.lab_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // orderId is read when Retry is tapped, so it is the field's value at
                            // that moment.
                            mPresenter.signUnpacking(orderId, signUnPackingInfo.getPurchaseToken()
                                    , signUnPackingInfo.getDaySignInfo());
                        }
                    });
                    builder.show();
                } else {
                    UIHelper.showToast(result, R.string.network_request_failed);
                }
            } else {
                // The server's data must be the text "true", in any case. Any other success
                // payload is ignored.
                if ("true".equalsIgnoreCase(result.getData())) {
                    confirmBt.setEnabled(false);
                    DaySignInfo daySignInfo = signUnPackingInfo.getDaySignInfo();
                    SignAwardsInfo awardsInfo = daySignInfo.getAwardsInfo();
                    // Only one branch runs, in this order: VIP or SVIP days first, then coins,
                    // then a physical gift identified by its icon.
                    if (awardsInfo.getSvipDays() > 0 || awardsInfo.getVipDays() > 0) {
                        UIHelper.showToast(R.string.lab_success);
                        //会员状态刷新
                        if (awardsInfo.getVipDays() > 0) {
                            AppUserManager.Instance().refreshVipFlag(true);
                        }
                        if (awardsInfo.getSvipDays() > 0) {
                            AppUserManager.Instance().refreshVipFlag(true);
                        }
                    } else if (awardsInfo.getCoins() > 0) {
                        //说明是金币
                        EventBusManager.Instance().post(new FindCoinsEvent());
                        ReceivedTask receivedTask = new ReceivedTask((int) awardsInfo.getCoins(), 1);
                        TaskSuccessDialog taskSuccessDialog = new TaskSuccessDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("receivedTask", receivedTask);
                        taskSuccessDialog.setArguments(bundle);
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(taskSuccessDialog, "taskSuccessDialog");
                        transaction.commitAllowingStateLoss();
                    } else if (!StringUtils.isEmpty(awardsInfo.getIcon())) {
                        //实物的领取
                        GiftInfo giftInfo = new GiftInfo(awardsInfo.getIcon());
                        ReceivedTask receivedTask = new ReceivedTask(giftInfo, 2);
                        TaskSuccessDialog taskSuccessDialog = new TaskSuccessDialog();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("receivedTask", receivedTask);
                        taskSuccessDialog.setArguments(bundle);
                        FragmentManager fragmentManager = getChildFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(taskSuccessDialog, "taskSuccessDialog");
                        transaction.commitAllowingStateLoss();
                    }
                    //是否直接关闭
                    if (directCloseFlag) {
                        // The sign flag is set to 1 before the DaySignInfo is handed to the
                        // listener, and the dialog is dismissed first.
                        daySignInfo.setSignFlag(1);//不要重复领取
                        super.dismissAllowingStateLoss();
                        if (onClickListener != null) {
                            onClickListener.onClick(daySignInfo);
                        }
                    }
                    // Purchase analytics run only on the paid path, where the token holds the
                    // purchase's original JSON, parsed here as an OrderSubInfo.
                    if (!StringUtils.isEmpty(signUnPackingInfo.getPurchaseToken())) {
                        OrderSubInfo orderSubInfo = new Gson().fromJson(signUnPackingInfo.getPurchaseToken(), OrderSubInfo.class);
                        //自己的埋点
                        clickRechargeSuccessEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(),
                                skuDetails.getPriceCurrencyCode(), orderId);
                        //充值成功埋点
                        if (awardsInfo.getType() == 3) {
                            goldAppsFlyerStatistics(orderSubInfo,"inapp");
                        } else if (awardsInfo.getType() == 4) {
                            goldAppsFlyerStatistics(orderSubInfo,"subs");
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-empty product id means the reward must be bought through Google Play. Without one, the
     * reward is unpacked directly with a null order id and a null token.
     */
    private void claimReward(DaySignInfo daySignInfo) {
        SignAwardsInfo awardsInfo = daySignInfo.getAwardsInfo();
        if (!StringUtils.isEmpty(awardsInfo.getProductId())) {
            //支付带有金币、会员
            //签到成功才埋点
            staticsCheckInEvent("Biu_buy_checkin_reward", daySignInfo.getDay());
            // Cached details for the same product skip a new query and go straight to the billing
            // flow.
            if (skuDetails != null && skuDetails.getSku().equals(awardsInfo.getProductId())) {
                startPrizeExchange(skuDetails);
            } else {
                // The connection is needed only for the product query, which is why the cached
                // path above does not check it.
                if (!googleConnectionFlag) {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                    return;
                }
                // Type 3 maps to INAPP and type 4 to SUBS. Any other type leaves productType null,
                // so nothing happens and no loading dialog is shown.
                String productType = null;
                if (awardsInfo.getType() == 3) {
                    productType = BillingClient.SkuType.INAPP;
                } else if (awardsInfo.getType() == 4) {
                    productType = BillingClient.SkuType.SUBS;
                }
                if (!StringUtils.isEmpty(productType)) {
                    // The loading dialog stays up until startPrizeExchange runs or the query
                    // returns an empty list.
                    super.showDialog(false);
                    searchAvailableCommodities(Arrays.asList(awardsInfo.getProductId()), productType);
                }
            }
        } else {
            //礼品、硬币
            mPresenter.signUnpacking(null, null, daySignInfo);
        }
    }

    private void staticsCheckInEvent(String name, int day) {
        // Logs one "Biu_checkin_page" event with the given action. For days 1 to 7 it adds a day
        // label, for example day 3 gives "Biu_checkin_3rd_day". Any other day leaves the day key
        // out.
        Bundle bundle = new Bundle();
        bundle.putString("action", name);
        String dayName = null;
        switch (day) {
            case 1:
                dayName = "Biu_checkin_1st_day";
                break;
            case 2:
                dayName = "Biu_checkin_2nd_day";
                break;
            case 3:
                dayName = "Biu_checkin_3rd_day";
                break;
            case 4:
                dayName = "Biu_checkin_4th_day";
                break;
            case 5:
                dayName = "Biu_checkin_5th_day";
                break;
            case 6:
                dayName = "Biu_checkin_6th_day";
                break;
            case 7:
                dayName = "Biu_checkin_7th_day";
                break;
        }
        if (!TextUtils.isEmpty(dayName)) {
            bundle.putString("Biu_checkin_day", dayName);
        }
        Tools.statisticsEvent("Biu_checkin_page", bundle);
    }

    /**
     * 带点击功能的监听器
     */
    public class ClickListener extends NoDoubleClickListener {
        @Override
        public void onNoDoubleClick(View view) {
            if (view.getId() == R.id.dialog_gift_task_cancel_tv) {
                dismissAllowingStateLoss();
            } else if (view.getId() == R.id.dialog_gift_task_confirm_bt) {
                if (daySignInfo.getRewardsType() == 1) {
                    if (signFlag) {
                        mPresenter.findSign(daySignInfo);
                    } else {
                        // A coin reward with no sign-in pending has nothing left to claim, so
                        // confirm just closes the dialog.
                        dismissAllowingStateLoss();
                    }
                } else if (daySignInfo.getRewardsType() == 2) {
                    if (signFlag) {
                        // For rewardsType 2 the claim follows from findDataCallBack once the
                        // server returns sign flag 4.
                        mPresenter.findSign(daySignInfo);
                    } else {
                        // Logged when the claim starts, before the server or the purchase confirms
                        // it.
                        staticsCheckInEvent("Biu_claim_reward_succeed", daySignInfo.getDay());
                        //抢礼品的流程
                        claimReward(daySignInfo);
                    }
                }
            }
        }
    }

    /**
     * Implemented by the host to learn that a reward was claimed and the dialog closed itself.
     */
    public interface OnClickListener {
        void onClick(DaySignInfo daySignInfo);
    }

    private void clickRechargeSuccessEvent(String productId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        // iap_type is "consumable" when the product id contains "coins" and "subscription"
        // otherwise. is_first_pay is true when the user has no charge flag yet.
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        bundle.putDouble("payment_amount", decimalFormat(priceAmountMicros));
        bundle.putString("currency", priceCurrencyCode);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        bundle.putString("primary_source", "luckyspin");
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Recharge_Success", bundle);
    }

    private void clickGenerateOrdersEvent(String productId, long priceAmountMicros, String priceCurrencyCode, String orderId) {
        // Builds the same payload as the recharge event but under "Generate_Orders", logged just
        // before the billing flow launches.
        AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
        Bundle bundle = new Bundle();
        bundle.putString("iap_id", productId);
        bundle.putString("iap_type", productId.contains("coins") ? "consumable" : "subscription");
        bundle.putDouble("payment_amount", decimalFormat(priceAmountMicros));
        bundle.putString("currency", priceCurrencyCode);
        bundle.putString("payment_method", "google");
        bundle.putString("order_id", orderId);
        bundle.putString("primary_source", "luckyspin");
        bundle.putBoolean("is_first_pay", !attachInfo.isChargeFlag());
        Tools.statisticsEvent("Generate_Orders", bundle);
    }

    /**
     * 小数点精度
     *
     * @param value 待处理数据
     * @return 经过精度处理后的数据
     */
    private double decimalFormat(double value) {
        BigDecimal decimal = new BigDecimal(value);
        decimal = decimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return decimal.doubleValue();
    }

    /**
     * google play支付
     *
     * @param skuDetails 商品信息
     */
    private void startPrizeExchange(SkuDetails skuDetails) {
        // The loading dialog is dismissed first on every path, including a null product.
        super.dismissDialog();
        if (skuDetails != null) {
            try {
                // A fresh order id is made for each launch, so a retried purchase is reported
                // under a new id.
                orderId = UUID.randomUUID().toString();
                clickGenerateOrdersEvent(skuDetails.getSku(), skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), orderId);
                String userId = AppUserManager.Instance().getUserId();
                // 创建购买的信息参数
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(userId)// 设置参数
                        .setSkuDetails(skuDetails)// 设置商品
                        .build();// 创建对象
                //启动谷歌支付
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                // ITEM_ALREADY_OWNED can also come back at once from the launch. Consuming the
                // owned one-time purchases lets the user tap again and buy.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryAndConsumePurchase();
                }
            } catch (Exception e) {
                // Any exception only produces a log line; the user sees no message.
                UIHelper.log("唤起google play失败.");
            }
        } else {
            UIHelper.showToast(R.string.lab_not_pay_info);
        }
    }

    /**
     * 与谷歌的service链接
     */
    private void initPlayService() {
        // 创建支付客户端
        billingClient = BillingClient.newBuilder(App.mContext)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> list) {
                        UIUtils.INSTANCE.post(() -> {
                            //判断返回码(OK:用户支付成功，CANCELED:用户取消支付)
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // On OK, every returned purchase goes through productOrderCheck.
                                for (Purchase purchase : list) {
                                    productOrderCheck(purchase);
                                }
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                // Handle an error caused by a user cancelling the purchase flow.
                                UIHelper.showToast(R.string.lab_play_cancel);
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                //处理未消耗商品
                                queryAndConsumePurchase();
                            } else {
                                UIHelper.showToast(R.string.lab_play_failed);
                            }
                        });
                    }
                }).enablePendingPurchases()
                .build();// 创建对象

        //与play service务建立连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // 启动连接服务器Google Play服务完成后，将执行此方法。
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only a successful setup enables buying. Until then, claimReward shows a
                    // toast instead of querying products.
                    googleConnectionFlag = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //连接Google Play服务即被切断时调用的回调方法。
                UIHelper.showToast(R.string.failed_google_service);
            }
        });
    }

    /**
     * 谷歌支付成功的处理
     */
    private void productOrderCheck(Purchase purchase) {
        // Only PURCHASED purchases are reported; pending ones are skipped here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //对于消耗型商品，在收到用户购买后，需要让用户的购买的商品立即可被再次购买，因此必须调用 consume 函数。
            if (purchase.getProducts().get(0).contains("coins")) {
                consumePurchase(purchase.getPurchaseToken());
            }
            // The consume request and the server report run at the same time. The original JSON
            // sent as the token is what findDataCallBack later parses as an OrderSubInfo.
            mPresenter.signUnpacking(orderId, purchase.getOriginalJson(), daySignInfo);
        }
    }

    /**
     * google play商品信息查询
     *
     * @param skuList id信息
     * @param type    商品类型
     */
    private void searchAvailableCommodities(List<String> skuList, String type) {
        //创建一个 SkuDetailsParams 实例，用于加载查询商品详情。设置 SkuType参数.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        // The cache is cleared before querying, so a failed or empty result leaves no old product
        // behind for claimReward.
        skuDetails = null;
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            //收到服务器的响应后调用。
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                //检查 billingResult 并处理失败的错误
                try {
                    // The response is posted to the UI thread. A non-OK response does nothing
                    // further.
                    UIUtils.INSTANCE.post(() -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (list == null || list.isEmpty()) {
                                dismissDialog();
                                if (!skuList.isEmpty()) {
                                    // Only the first requested id is named in the "no purchase
                                    // found" toast.
                                    UIHelper.showToast(UIHelper.getString(R.string.lab_no_purchase_found, skuList.get(0)));
                                }
                            } else {
                                // When several products come back, the last one wins and becomes
                                // the cached skuDetails.
                                for (SkuDetails sku : list) {
                                    skuDetails = sku;
                                }
                                if (skuDetails != null) {
                                    startPrizeExchange(skuDetails);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 商品状态查询
     */
    private void queryAndConsumePurchase() {
        // 开始异步查询所有购买记录
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                UIUtils.INSTANCE.post(() -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // 查询购买成功
                        try {
                            // The outer catch also covers getView() returning null once the
                            // fragment's view has been destroyed.
                            getView().post(() -> {
                                for (PurchaseHistoryRecord info : list) {
                                    try {
                                        // A record whose JSON cannot be parsed only logs an error,
                                        // so the remaining records are still checked.
                                        Purchase purchase = new Purchase(info.getOriginalJson(), info.getSignature());
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            consumePurchase(purchase.getPurchaseToken());
                                        }
                                    } catch (Exception e) {
                                        UIHelper.log(e.getMessage());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * 消耗性商品的处理
     *
     * @param token 当前商品的token
     */
    private void consumePurchase(String token) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(token);
        //在收到成功响应时，消耗商品以使商品再次可购。 使用onConsumeResponse响应函数处理结果
        billingClient.consumeAsync(params.build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                try {
                    UIUtils.INSTANCE.post(() -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // 当前商品已被成功消耗以使其再次可购，购买流程走完。
                            UIHelper.log("商品被成功消耗，购买流程走完。");
                        } else {
                            UIHelper.showToast(R.string.failed_google_service);

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void goldAppsFlyerStatistics(OrderSubInfo orderSubInfo,String contentType) {
        // The AppsFlyer purchase event is sent only when the library build flag allows it.
        if (BuildConfig.ALLOW_APPSFLYER) {
            Tools.statisticsAFPurchaseEvent(getAppsFlyerEventValues(orderSubInfo,contentType));
        }
    }

    private Bundle getAppsFlyerEventValues(OrderSubInfo orderSubInfo,String contentType) {
        // Revenue is the micros price divided by one million in float arithmetic, for example
        // 4990000 gives about 4.99. The content id comes from the purchase JSON and the currency
        // from skuDetails.
        float priceAmountMicros = skuDetails.getPriceAmountMicros();
        float realRevenue = priceAmountMicros / 1000000;
        Bundle eventValue = new Bundle();
        eventValue.putFloat("af_revenue", realRevenue);
        //products类型  inapp、subs
        eventValue.putString("af_content_type", contentType);
        eventValue.putString("af_content_id", orderSubInfo.getProductId());
        //当前的货币
        eventValue.putString("af_currency", skuDetails.getPriceCurrencyCode());
        return eventValue;
    }
}
