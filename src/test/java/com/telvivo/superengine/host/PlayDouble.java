/*
 * Replaces the billing client the app builds with one that answers from memory. The shadowed
 * builder keeps the purchases listener, and build hands it to Client. Client succeeds on every
 * call it supports and posts each answer to the main looper. It prices each SKU at USD 4.99 and
 * sells every SKU of a billing flow at once, recording product and token in SOLD.
 * answerServerChecks gives ApiServer a predicate over SOLD, so a token is confirmed only after
 * that call and a sale of it have both happened. Calls the app is not meant to make throw.
 */
package com.telvivo.superengine.host;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.ApiServer;
import standin.server.PlayConfirmations;

/**
 * A test double of Google Play for the tests that need a paid purchase (under Robolectric the
 * real billing library finds no Play and answers unpaid). Every billing client that the app
 * builds is this Play's client: it connects, prices each product it is asked about at USD 4.99
 * and sells whatever a billing flow asks for. answerServerChecks lets the server stand-in ask
 * this Play about purchase tokens: it confirms the ones it sold. A test opts in with
 * {@code @Config(shadows = PlayDouble.class, instrumentedPackages = "com.android.billingclient.api")}.
 */
@Implements(className = "com.android.billingclient.api.BillingClient$Builder", isInAndroidSdk = false)
public class PlayDouble {

    /**
     * Each sale is stored as "productId/token". Being static, it lets a token sold by any client
     * be confirmed, and it is a concurrent set so adds and lookups from different threads don't
     * clash.
     */
    private static final Set<String> SOLD = ConcurrentHashMap.newKeySet();

    /**
     * The builder this shadow stands for; setListener returns it so the app's call chain keeps
     * working.
     */
    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    /**
     * Must run before build, otherwise Client holds a null listener when a billing flow answers.
     */
    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build() {
        // Any other builder setting is ignored; each build gives a new Client, and all of them
        // share SOLD.
        return new Client(listener);
    }

    /** The server stand-in's purchase checks confirm what this Play sold, and nothing else. */
    public static void answerServerChecks(ApiServer server) {
        // The key is built as in sell: product "coins" with token "token-1a" is confirmed only if
        // sell recorded "coins/token-1a".
        PlayConfirmations.answerWith(server, (productId, token) -> SOLD.contains(productId + "/" + token));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** Runs on the main thread later, as the library answers. */
    private static void answer(Runnable runnable) {
        // Posted, not run: the callback fires after the calling method returns, once the test
        // idles the main looper.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Setup always succeeds, and no disconnect is ever reported.
            answer(() -> stateListener.onBillingSetupFinished(ok()));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
            // One entry per requested SKU, in request order and with the request's type.
            // Duplicates repeat, and an empty list gets an empty OK answer.
            List<SkuDetails> details = new ArrayList<>();
            for (String sku : params.getSkusList()) {
                details.add(skuDetails(sku, params.getSkuType()));
            }
            answer(() -> detailsListener.onSkuDetailsResponse(ok(), details));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            List<Purchase> purchases = new ArrayList<>();
            // There is no purchase screen: every SkuDetails in the flow's params is sold at once,
            // each with a new token, so buying one SKU twice gives two confirmable tokens.
            for (Object sku : params.zze()) {
                purchases.add(sell(((SkuDetails) sku).getSku()));
            }
            // The purchases reach the listener later, while the launch itself returns OK right
            // away.
            answer(() -> listener.onPurchasesUpdated(ok(), purchases));
            return ok();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
            // Acknowledging changes nothing: the Purchase JSON keeps acknowledged false and SOLD
            // is untouched.
            answer(() -> ackListener.onAcknowledgePurchaseResponse(ok()));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
            // Consuming echoes the token and leaves it in SOLD, so the server still confirms it
            // afterwards.
            answer(() -> consumeListener.onConsumeResponse(ok(), params.getPurchaseToken()));
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
            // History is always empty, even after sales.
            answer(() -> historyListener.onPurchaseHistoryResponse(ok(), Collections.emptyList()));
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        /**
         * Ending the connection changes nothing: isReady stays true.
         */
        @Override
        public void endConnection() {
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Every feature is reported as supported.
            return ok();
        }

        /**
         * This and the overloads below throw, so a call the app starts making fails the test
         * instead of passing silently.
         */
        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
            throw new UnsupportedOperationException("the app does not call it");
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener l) {
            throw new UnsupportedOperationException("the app does not call it");
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
            throw new UnsupportedOperationException("the app does not call it");
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
            throw new UnsupportedOperationException("the app does not call it");
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            throw new UnsupportedOperationException("the app does not call it");
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
            throw new UnsupportedOperationException("the app does not call it");
        }
    }

    private static SkuDetails skuDetails(String sku, String type) {
        try {
            // Read back by SkuDetails' JSON parsing. price_amount_micros 4,990,000 is 4.99 USD at
            // a million micros per unit, matching the "$4.99" text. The title is the SKU and the
            // description is empty.
            return new SkuDetails(new JSONObject()
                    .put("productId", sku).put("type", type).put("title", sku).put("description", "")
                    .put("price", "$4.99").put("price_amount_micros", 4_990_000L).put("price_currency_code", "USD")
                    .put("skuDetailsToken", "details-" + sku).toString());
        } catch (JSONException e) {
            // JSONException is checked; rethrowing it unchecked keeps the callers' loops free of
            // try blocks.
            throw new IllegalStateException(e);
        }
    }

    private static Purchase sell(String sku) {
        String token = "token-" + UUID.randomUUID();
        // Uses the same "productId/token" key that answerServerChecks looks up.
        SOLD.add(sku + "/" + token);
        try {
            // Describes a purchased (state 0), unacknowledged single item bought now. The orderId
            // derives from the token, and the signature argument is a fixed string.
            return new Purchase(new JSONObject()
                    .put("orderId", "GPA." + token).put("packageName", "com.telvivo.superengine").put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token)
                    .put("quantity", 1).put("acknowledged", false).toString(), "signature");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
