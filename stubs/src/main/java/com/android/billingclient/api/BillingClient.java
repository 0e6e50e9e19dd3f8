// Stand-in for Google Play Billing's BillingClient: connects, answers from a small catalogue, every purchase flow ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The products on sale: id, type, name, description, price in micros (USD), formatted price, billing period. */
    static final String[][] CATALOGUE = {
            {"gem_pack_small", ProductType.INAPP, "Small gem pack", "A small pack of gems", "990000", "$0.99", ""},
            {"gem_pack_large", ProductType.INAPP, "Large gem pack", "A large pack of gems", "4990000", "$4.99", ""},
            {"vip_monthly", ProductType.SUBS, "VIP monthly", "Monthly VIP membership", "2990000", "$2.99", "P1M"},
    };
    /** {product id, obfuscated account id, obfuscated profile id, offer token} of each launched purchase flow. */
    public static final List<String[]> launchedFlows = new ArrayList<>();
    /** Purchases the user owns (only test code adds any): queryPurchasesAsync lists them, consumeAsync removes them. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here. The library's builder keeps it, and its build throws when the
     * context is null.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This builds with a null listener and without enablePendingPurchases. The library's build
         * throws IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        /**
         * Only part of the library's codes are defined here: ITEM_ALREADY_OWNED (7) and
         * ITEM_NOT_OWNED (8) are absent.
         */
        int FEATURE_NOT_SUPPORTED = -2, SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, SERVICE_UNAVAILABLE = 2,
                BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5, ERROR = 6, NETWORK_ERROR = 12;
    }

    public interface ConnectionState {
        int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }

    public interface ProductType {
        String INAPP = "inapp", SUBS = "subs";
    }

    /** Every call reports OK later, even when already connected. */
    public void startConnection(final BillingClientStateListener l) {
        if (state != ConnectionState.CONNECTED) {
            state = ConnectionState.CONNECTING;
        }
        post(() -> {
            state = ConnectionState.CONNECTED;
            l.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return state == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return state;
    }

    /**
     * This always answers OK, even when disconnected or for a feature the device lacks. The
     * library answers according to the feature and the connection state.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products) {
            String[] row = find(p.id, p.type);
            if (row != null) {
                found.add(new ProductDetails(row));
            }
        }
        final BillingResult r = answer();
        post(() -> l.onProductDetailsResponse(r, found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String id : params.skus) {
            String[] row = find(id, params.type);
            if (row != null) {
                found.add(new SkuDetails(row));
            }
        }
        final BillingResult r = answer();
        post(() -> l.onSkuDetailsResponse(r, found));
    }

    /** Records the flow; the user never pays, so the listener later hears USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return answer();
        }
        Log.d("BillingClient", "launchBillingFlow " + params.productId + " " + params.accountId + " " + params.profileId);
        launchedFlows.add(new String[]{params.productId, params.accountId, params.profileId, params.offerToken});
        post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    /** Lists the owned purchases of the asked type (a product not in the catalogue counts as in-app). */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase p : isReady() ? ownedPurchases : new ArrayList<Purchase>()) {
            String[] row = p.getProducts().isEmpty() ? null : find(p.getProducts().get(0), null);
            if (params.type.equals(row == null ? ProductType.INAPP : row[1])) {
                found.add(p);
            }
        }
        final BillingResult r = answer();
        post(() -> l.onQueryPurchasesResponse(r, found));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        if (isReady()) {
            ownedPurchases.removeIf(p -> params.token.equals(p.getPurchaseToken()));
        }
        final BillingResult r = answer();
        post(() -> l.onConsumeResponse(r, params.token));
    }

    private BillingResult answer() {
        return result(isReady() ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** The catalogue row of this id and type (any type when null), or null. */
    private static String[] find(String id, String type) {
        for (String[] row : CATALOGUE) {
            if (row[0].equals(id) && (type == null || row[1].equals(type))) {
                return row;
            }
        }
        return null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
