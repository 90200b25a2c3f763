// Stands in for the Play Billing library's BillingClient (com.android.billingclient.api), cut down to what
// BillingManager calls. It takes no payment: every purchase flow ends cancelled by the user, and the held purchases
// come only from a test's own addPurchaseForTest(). Answers are posted on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> purchases = new ArrayList<>();
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected = false;

    public BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        connected = true;
        post(() -> {
            if (connected) listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        connected = false;
    }

    /**
     * The arguments are ignored and no purchase screen opens, unlike the real client.
     */
    public int launchBillingFlow(Activity activity, String sku, String skuType) {
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public List<Purchase> queryPurchases() {
        return new ArrayList<>(purchases);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        int response = BillingResponse.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.b().equals(purchaseToken)) {
                purchases.remove(purchase);
                response = BillingResponse.OK;
                break;
            }
        }
        final int responseCode = response;
        post(() -> listener.onConsumeResponse(responseCode, purchaseToken));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Tests only: the one way a purchase comes to be held.
    public static void addPurchaseForTest(Purchase purchase) {
        purchases.add(purchase);
    }

    // Tests only.
    public static void reset() {
        purchases.clear();
    }
}
