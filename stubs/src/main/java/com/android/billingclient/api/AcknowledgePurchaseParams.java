// Stand-in for Play Billing 3.0.x's AcknowledgePurchaseParams: nothing reads them here.
package com.android.billingclient.api;

/**
 * The purchase token is dropped, unlike Play Billing's params.
 */
public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
