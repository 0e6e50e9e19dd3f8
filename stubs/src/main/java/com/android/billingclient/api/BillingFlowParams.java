// Stand-in for Google Play Billing's BillingFlowParams: the product to buy and the obfuscated account and profile ids.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    final String productId, accountId, profileId;

    private BillingFlowParams(String productId, String accountId, String profileId) {
        this.productId = productId;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId, accountId, profileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            productId = list.isEmpty() ? null : list.get(0).details.getProductId();
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            productId = skuDetails.getSku();
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            profileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(productId, accountId, profileId);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;

        private ProductDetailsParams(ProductDetails details) {
            this.details = details;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;

            public Builder setProductDetails(ProductDetails productDetails) {
                details = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details);
            }
        }
    }
}
