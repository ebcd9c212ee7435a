// Stand-in for OneStore's purchase record: a product bought for a developer payload (the game's order id).
package com.onestore.a.a;

public class f {
    final String productId;
    final String purchaseId;
    final String type;
    final String developerPayload;

    f(String productId, String purchaseId, String type, String developerPayload) {
        this.productId = productId;
        this.purchaseId = purchaseId;
        this.type = type;
        this.developerPayload = developerPayload;
    }

    /** The purchase id, which the store and the game's server know the purchase by. */
    @Override
    public String toString() {
        return purchaseId;
    }
}
