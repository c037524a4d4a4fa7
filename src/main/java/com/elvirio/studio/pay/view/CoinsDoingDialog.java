/*
 * Shows a dialog listing coin products and sells them through the Google Play Billing library. The
 * product list comes from the presenter's findProductInfos call and is filtered down to plain coin
 * items. Play is then asked for their store details, which fill payInfoMaps and the displayed
 * prices. A purchase started by startPlayCoins comes back through the billing client's listener.
 * It is acknowledged if needed, sent to the server with inappOrderCheck, and consumed. A confirmed
 * order posts refresh events, records statistics and closes the dialog. The orderId field links
 * the analytics events of one purchase attempt.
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
import com.elvirio.studio.library.entity.PageDates;
import com.elvirio.studio.library.entity.ProductOutInfo;
import com.elvirio.studio.library.entity.Result;
import com.elvirio.studio.library.event.FindCoinsEvent;
import com.elvirio.studio.library.event.RefreshCallEvent;
import com.elvirio.studio.library.fragment.BaseMvpDialog;
import com.elvirio.studio.library.fragment.NormalBaseDialog;
import com.elvirio.studio.library.manager.AppUserManager;
import com.elvirio.studio.library.manager.EventBusManager;
import com.elvirio.studio.library.mvp.view.IBaseView;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.Tools;
import com.elvirio.studio.library.utils.UIHelper;
import com.elvirio.studio.library.utils.UIUtils;
import com.elvirio.studio.library.view.GeneralRefreshView;
import com.elvirio.studio.pay.R;
import com.elvirio.studio.pay.adapter.CoinsDoingAdapter;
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
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Registered under a route path so the dialog can be opened by path; its arguments are expected to
 * carry a nested Bundle under "bundle".
 */
@Route(path = "/pay/CoinsDoingDialog")
public class CoinsDoingDialog extends BaseMvpDialog<IBaseView, PayPresenter>
		implements IBaseView, GeneralRefreshView.LoadingListener {

	private BillingClient billingClient;
	private CoinsDoingAdapter doingAdapter;
	/**
	 * Store details keyed by product id; null until the Play SKU query succeeds, so purchases
	 * before then only show a toast.
	 */
	private HashMap<String,PayInfo> payInfoMaps;
	private GeneralRefreshView refreshView;
	/**
	 * Generated fresh for each purchase attempt and reused by the order check, its retry and the
	 * success event of that attempt.
	 */
	private String orderId = null;
	private View emptyView;
	/**
	 * Nested arguments bundle; only its "entrance" value is read, for the analytics events.
	 */
	private Bundle bundle;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setStyle(STYLE_NORMAL, R.style.Dialog_Top_Bottom_Select);
		// The billing client is built here, before any view exists, so its purchase listener is in
		// place before startPlayService connects it.
		initPlayService();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_coins_doing, container, false);
		super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = super.getView();
		doingAdapter = new CoinsDoingAdapter(App.mContext, this);
		refreshView = view.findViewById(R.id.general_refresh_content_view);
		emptyView = view.findViewById(R.id.dialog_coins_doing_empty_view);
		bundle = super.getArguments().getBundle("bundle");
		refreshView.setBaseAdapter(doingAdapter);
		refreshView.setLoadingListener(this);
		refreshView.initAppRecyclerView();
		// Starting the load goes through the LoadingListener callbacks below, which ask the
		// presenter for products; the reply arrives in findDataCallBack.
		refreshView.loadData();

		initListener();
	}

	@Override
	protected void initListener() {
		// Tapping the area outside the list content closes the dialog, via onDelayClick.
		emptyView.setOnClickListener(new NormalBaseDialog.ClickListener());
	}

	@Override
	protected void onDelayClick(View view) {
		if (view.getId() == R.id.dialog_coins_doing_empty_view) {
			super.dismissAllowingStateLoss();
		}
	}

	/**
	 * Builds the "Recharge_Success" event; fields match clickGenerateOrdersEvent except for the
	 * event name, and is_first_pay is true when the user's charge flag is not yet set.
	 */
	private void clickRechargeSuccessEvent(String productId, long priceMicros, String priceCurrencyCode, String orderId) {
		AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
		Bundle bundle = new Bundle();
		bundle.putString("iap_id",productId);
		bundle.putString("iap_type","consumable");
		String entrance = null;
		if (null!=this.bundle){
			entrance = this.bundle.getString("entrance");
		}
		// Entrance is added only when the caller passed a non-empty one.
		if (!StringUtils.isEmpty(entrance)) {
			bundle.putString("entrance", entrance);
		}
		bundle.putDouble("payment_amount",decimalFormat(priceMicros));
		bundle.putString("currency",priceCurrencyCode);
		bundle.putString("payment_method","google");
		bundle.putString("order_id", orderId);
		bundle.putBoolean("is_first_pay",!attachInfo.isChargeFlag());
		Tools.statisticsEvent("Recharge_Success",bundle);
	}

	/**
	 * Builds the "Generate_Orders" event sent just before the Play purchase screen opens, tagged
	 * with the new orderId.
	 */
	private void clickGenerateOrdersEvent(String productId, long priceMicros, String priceCurrencyCode, String orderId) {
		AttachInfo attachInfo = AppUserManager.Instance().getUserDetailInfo().getAttachInfo();
		Bundle bundle = new Bundle();
		bundle.putString("iap_id",productId);
		bundle.putString("iap_type","consumable");
		String entrance = null;
		if (null!=this.bundle){
			entrance = this.bundle.getString("entrance");
		}
		if (!StringUtils.isEmpty(entrance)) {
			bundle.putString("entrance", entrance);
		}
		bundle.putDouble("payment_amount",decimalFormat(priceMicros));
		bundle.putString("currency",priceCurrencyCode);
		bundle.putString("payment_method","google");
		bundle.putString("order_id", orderId);
		bundle.putBoolean("is_first_pay",!attachInfo.isChargeFlag());
		Tools.statisticsEvent("Generate_Orders",bundle);
	}


	/**
	 * Needs payInfoMaps to hold the product; if store details were never loaded or lack this id, a
	 * toast is shown and nothing is bought.
	 */
	public void startPlayCoins(ProductOutInfo productOutInfo) {
		if (payInfoMaps != null) {
			PayInfo payInfo = payInfoMaps.get(productOutInfo.getProductId());
			if (payInfo!=null) {
				try {
					orderId = UUID.randomUUID().toString();
					clickGenerateOrdersEvent(payInfo.getProductId(),payInfo.getPrice_amount_micros(),payInfo.getPrice_currency_code(),orderId);
					Gson gson = new Gson();
					String json = gson.toJson(payInfo);
					// Rebuilds a SkuDetails from the PayInfo's JSON; a malformed JSON throws,
					// which the catch turns into the same toast.
					SkuDetails skuDetails = new SkuDetails(json);
					String userId = AppUserManager.Instance().getUserId();
					// The current user id is attached as the account id so the purchase can be
					// matched to this user.
					BillingFlowParams params = BillingFlowParams.newBuilder()
							.setObfuscatedAccountId(userId)
							.setSkuDetails(skuDetails)
							.build();
					// The result of the flow does not come back here but through the
					// PurchasesUpdatedListener set in initPlayService.
					billingClient.launchBillingFlow(mActivity, params);
				} catch (Exception e) {
					UIHelper.showToast(R.string.lab_not_pay_info);
				}
			}else {
				UIHelper.showToast(R.string.lab_not_pay_info);
			}
		}else {
			UIHelper.showToast(R.string.lab_not_pay_info);
		}
	}

	@Override
	public PayPresenter createPresenter() {
		return new PayPresenter();
	}

	@Override
	public void findDataCallBack(final Result result, Object object) {
		// Product list reply: ends the refresh indicator in all cases, then on a 200 parses,
		// filters, displays and starts the billing connection.
		if ("findProductInfos".equals(result.getTag())) {
			refreshView.refreshComplete(result);
			if (result.isSuccess() && result.getCode() == 200) {
				final Gson gson = new Gson();
				final Type type = new TypeToken<List<ProductOutInfo>>(){}.getType();
				List<ProductOutInfo> coinProductOutInfos = gson.fromJson(result.getData() ,type);
				List<ProductOutInfo> fillingCoinsProductOutInfos = getFillingCoinsProductOutInfos(coinProductOutInfos);
				PageDates<ProductOutInfo> pageDates = new PageDates<>(fillingCoinsProductOutInfos);
				refreshView.setRecyclerData(pageDates);
				// Billing is connected only after the list is shown, so initProductViews can patch
				// prices into the adapter's items.
				startPlayService(fillingCoinsProductOutInfos);
			} else {
				UIHelper.showToast(result, R.string.network_request_failed);
			}
		}else if ("inappOrderCheck".equals(result.getTag())) {
			if (result.isSuccess() && result.getCode() == 200) {
				// Only a "true" body counts as a verified order; any other successful reply closes
				// the dialog silently.
				if ("true".equalsIgnoreCase(result.getData())) {
					PurchaseInfo purchaseInfo = (PurchaseInfo) object;
					// Two events are posted so other screens reload the coin balance and related
					// data.
					EventBusManager.Instance().post(new FindCoinsEvent());
					EventBusManager.Instance().post(new RefreshCallEvent());
					PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
					clickRechargeSuccessEvent(payInfo.getProductId(),payInfo.getPrice_amount_micros(),payInfo.getPrice_currency_code(),orderId);
					appsFlyerStatistics(purchaseInfo);
					UIHelper.showToast(R.string.lab_success);
				}
				super.dismissAllowingStateLoss();
			} else {
				// On a failed check a non-cancelable alert with only a retry button is shown, so
				// the user can leave it only by retrying.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(R.string.network_request_failed);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retries with the same purchase and the orderId of the current attempt.
						mPresenter.inappOrderCheck((PurchaseInfo) object,orderId,true);
					}
				});
				builder.show();
			}
		}
	}

	private void appsFlyerStatistics(PurchaseInfo purchaseInfo){
		if (payInfoMaps != null) {
			PayInfo payInfo = payInfoMaps.get(purchaseInfo.getProductId());
			if (payInfo!=null) {
				Bundle bundle = new Bundle();
				// Converts micros to major units before rounding, e.g. 4990000 micros becomes
				// 4.99.
				bundle.putDouble("af_revenue",decimalFormat(payInfo.getPrice_amount_micros()/1000000f));
				bundle.putString("af_content_type","inapp");
				bundle.putString("af_content_id",purchaseInfo.getProductId());
				bundle.putString("af_currency",payInfo.getPrice_currency_code());
				Tools.statisticsAFPurchaseEvent(bundle);
			}
		}
	}

	/**
	 * Rounds half-up to two decimals, e.g. 1.236 becomes 1.24.
	 */
	private double decimalFormat(double price) {
		BigDecimal bigDecimal  = new BigDecimal(price);
		return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// Keeps only coin products, excluding the activity coins and ad-related products
	private List<ProductOutInfo> getFillingCoinsProductOutInfos(List<ProductOutInfo> coinProductOutInfos) {
		List<ProductOutInfo> list = new ArrayList<>();
		for (ProductOutInfo productOutInfo: coinProductOutInfos) {
			// Each product id must be non-null, or contains throws.
			if (productOutInfo.getProductId().contains("coins") && !"biu_activity_coins".equals(productOutInfo.getProductId()) && !productOutInfo.getProductId().contains("ads")) {
				list.add(productOutInfo);
			}
		}
		return list;
	}

	private void productOrderCheck(final Purchase purchase) {
		// Purchases in any other state, such as pending ones, are ignored here.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			// An unacknowledged purchase is acknowledged first; serviceCheckOrder then runs from
			// the acknowledgement callback.
			if (purchase.isAcknowledged()) {
				serviceCheckOrder(purchase);
			} else {
				acknowledgePurchase(purchase);
			}
		}
	}

	private void serviceCheckOrder(final Purchase purchase) {
		// Only the first product of the purchase is used for the check.
		String productId = purchase.getProducts().get(0);
		PurchaseInfo purchaseInfo = new PurchaseInfo(productId,
				purchase.getSignature(),purchase.getOriginalJson(),purchase.getPurchaseToken());
		mPresenter.inappOrderCheck(purchaseInfo,orderId,true);
		// Consumption is requested right after the check is sent, without waiting for the server's
		// answer.
		consumePurchase(purchaseInfo.getPurchaseToken());
	}

	private void acknowledgePurchase(final Purchase purchase) {
		AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken()).build();
		billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
				// The billing callback is passed through UIUtils.post before the toast or the
				// order check runs.
				UIUtils.INSTANCE.post(()->{
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						serviceCheckOrder(purchase);
					}else {
						UIHelper.showToast(R.string.lab_play_failed);
					}
				});
			}
		});
	}

	private void initPlayService() {
		billingClient = BillingClient.newBuilder(App.mContext)
				.setListener(new PurchasesUpdatedListener() {
					@Override
					public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
						UIUtils.INSTANCE.post(()->{
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								for (final Purchase purchase : purchases) {
									productOrderCheck(purchase);
								}
							}else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
								// An item the user already owns is cleared by consuming every
								// purchase in the history.
								queryAndConsumePurchase();
							}else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
								UIHelper.showToast(R.string.lab_play_cancel);
							}else {
								UIHelper.showToast(R.string.lab_play_failed);
							}
						});
					}
				}).enablePendingPurchases().build();
	}

	private void queryAndConsumePurchase() {
		// Each history record is turned back into a Purchase from its JSON and signature only to
		// get its token to consume.
		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> purchaseHistoryList) {
				UIUtils.INSTANCE.post(()->{
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						for (final PurchaseHistoryRecord purchase : purchaseHistoryList) {
							try {
								String signature = purchase.getSignature();
								String originalJson = purchase.getOriginalJson();
								Purchase purchase2 = new Purchase(originalJson,signature);
								consumePurchase(purchase2.getPurchaseToken());
							}catch (Exception e) {
								UIHelper.log(e.getMessage());
							}
						}
					}
				});
			}});
	}

	private void consumePurchase(final String purchaseToken) {
		ConsumeParams.Builder builder = ConsumeParams.newBuilder();
		builder.setPurchaseToken(purchaseToken);
		billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				// Only success is logged; a failed consume is not reported to the user.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					UIHelper.log("商品被成功消耗，购买流程走完。");
				}
			}
		});
	}

	/**
	 * Connects the billing client; a failed setup or a later disconnect only shows a toast, with
	 * no reconnection attempt.
	 */
	private void startPlayService(final List<ProductOutInfo> productOutInfos) {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					searchAvailableCommodities(productOutInfos);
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
	 * Collects the product ids, in list order, as the SKU list for the store query.
	 */
	private ArrayList<String> getSkus(List<ProductOutInfo> productOutInfos) {
		ArrayList<String> resultList = new ArrayList<>();
		for (ProductOutInfo productOutInfo : productOutInfos) {
			resultList.add(productOutInfo.getProductId());
		}
		return resultList;
	}

	private void searchAvailableCommodities(List<ProductOutInfo> productOutInfos) {
		ArrayList<String> skuList = getSkus(productOutInfos);
		final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
		billingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(final BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						// Results are handled on the activity's UI thread because they change the
						// adapter.
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
									HashMap<String,PayInfo> skuDetailsMap = new HashMap<>();
									for (SkuDetails skuDetails: skuDetailsList) {
										String originalJson = skuDetails.getOriginalJson();
										Gson gson = new Gson();
										PayInfo payInfo = gson.fromJson(originalJson, PayInfo.class);
										// Keys by the product id in the store's JSON, which the
										// lookups in startPlayCoins and initProductViews rely on.
										skuDetailsMap.put(payInfo.getProductId(),payInfo);
									}
									initProductViews(skuDetailsMap);
								}else {
									UIHelper.showToast(R.string.lab_not_pay_info);
								}
							}
						});
					}
				});
	}

	private void initProductViews(HashMap<String,PayInfo> skuDetailsMap) {
		// The map is replaced even when empty, but prices are patched only when it has entries.
		payInfoMaps = skuDetailsMap;
		if (payInfoMaps != null && payInfoMaps.size()>0) {
			List<ProductOutInfo> productOutInfos = doingAdapter.getObjects();
			for (ProductOutInfo productOutInfo: productOutInfos) {
				PayInfo payInfo = payInfoMaps.get(productOutInfo.getProductId());
				if (payInfo != null) {
					// Items the store did not return keep their server-side price field unchanged.
					productOutInfo.setOriginalPrice(payInfo.getPrice());
				}
			}
			doingAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(int targetPage, int pageSize) {
		// Pull-to-refresh and load-more call the same presenter request, differing only in the
		// flag; the page arguments are not passed on.
		mPresenter.findProductInfos(false);
	}

	@Override
	public void onLoadMore(int targetPage, int pageSize) {
		mPresenter.findProductInfos(true);
	}

}
