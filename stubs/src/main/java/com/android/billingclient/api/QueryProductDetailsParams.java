// Stand-in for Google Play Billing's QueryProductDetailsParams: the products (id and type) to query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the product list given to setProductList and builds without the library's checks, which
 * throw on an empty list or on mixed product types.
 */
public class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<Product> products = new ArrayList<>();

        public Builder setProductList(List<Product> productList) {
            products = new ArrayList<>(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(products);
        }
    }

    public static class Product {
        final String id, type;

        private Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String id, type;

            public Builder setProductId(String productId) {
                id = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                type = productType;
                return this;
            }

            public Product build() {
                return new Product(id, type);
            }
        }
    }
}
