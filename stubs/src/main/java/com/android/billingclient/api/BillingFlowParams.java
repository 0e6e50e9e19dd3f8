// Stand-in for Google Play Billing's BillingFlowParams: the product to buy, its offer and the obfuscated account and profile ids.
package com.android.billingclient.api;

import java.util.List;

/**
 * Carries the chosen product, offer token and account and profile ids to the purchase flow,
 * building with no product set, where the library's build throws when no product details were
 * given.
 */
public class BillingFlowParams {
    final String productId, offerToken, accountId, profileId;

    private BillingFlowParams(String productId, String offerToken, String accountId, String profileId) {
        this.productId = productId;
        this.offerToken = offerToken;
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productId, offerToken, accountId, profileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            // Only the first entry of the list counts, and an empty list leaves the product and
            // offer null; the library takes the whole list.
            productId = list.isEmpty() ? null : list.get(0).details.getProductId();
            offerToken = list.isEmpty() ? null : list.get(0).offerToken;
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
            return new BillingFlowParams(productId, offerToken, accountId, profileId);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails details;
        final String offerToken;

        private ProductDetailsParams(ProductDetails details, String offerToken) {
            this.details = details;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private ProductDetails details;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                details = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(details, offerToken);
            }
        }
    }
}
