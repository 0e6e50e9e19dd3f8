// Stand-in for Google Play Billing's QueryPurchasesParams: the product type to list.
package com.android.billingclient.api;

/**
 * Builds even with no product type set, where the library throws.
 */
public class QueryPurchasesParams {
    final String type;

    private QueryPurchasesParams(String type) {
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String type;

        public Builder setProductType(String productType) {
            type = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(type);
        }
    }
}
