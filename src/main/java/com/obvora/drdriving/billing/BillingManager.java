/*
 * Opens one billing connection when built and relays its callbacks to a BillingListener. A
 * successful setup calls initPurchases and then queryPurchases, so the listener hears that billing
 * is ready before it gets the owned purchases. Later purchase updates come through the client's
 * update listener, and consumption results come through the callback that consumeAsync registers.
 * The setup response code is kept so callers can check it.
 */
package com.obvora.drdriving.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Connects to the billing client and passes its answers to the activity.
 */
public class BillingManager {
    public interface BillingListener {
        // billing is set up
        void initPurchases();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient billingClient;

    // the setup result: -1 until the connection answers
    private int billingClientResponseCode = -1;

    public BillingManager(Activity activity, final BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        billingClient = new BillingClient(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                // Failed updates and null lists are dropped, so the listener only ever gets a
                // non-null list from this path.
                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                    listener.onPurchasesUpdated(purchases);
                }
            }
        });

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Stored before the check, so a failed setup leaves its own code here rather than
                // -1.
                billingClientResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // initPurchases comes first so the listener is ready before the owned
                    // purchases arrive.
                    listener.initPurchases();
                    queryPurchases();
                }
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void queryPurchases() {
        // Passes the client's list straight on, with no response-code filtering.
        listener.onPurchasesUpdated(billingClient.queryPurchases());
    }

    public void initiatePurchaseFlow(String sku, String type) {
        billingClient.launchBillingFlow(activity, sku, type);
    }

    public void consumeAsync(String token) {
        billingClient.consumeAsync(token, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // The arguments are swapped into the listener's token-first order.
                listener.onConsumeFinished(purchaseToken, responseCode);
            }
        });
    }

    public void destroy() {
        billingClient.endConnection();
        // Back to -1, the same value as before setup answered.
        billingClientResponseCode = -1;
    }
}
