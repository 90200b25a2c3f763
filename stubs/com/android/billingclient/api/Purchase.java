// Stands in for the Play Billing library's Purchase (com.android.billingclient.api). The caller reads the product id
// through a() and the purchase token through b().
package com.android.billingclient.api;

public class Purchase {
    private final String productId;
    private final String purchaseToken;

    public Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String a() {
        return productId;
    }

    public String b() {
        return purchaseToken;
    }
}
