// Stand-in for Google Play Billing's ProductDetails: one catalogue product with its one-time offer or subscription offer.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads every value from one catalogue row, so a subscription has exactly one offer with one
 * pricing phase, where Play can return several.
 */
public class ProductDetails {
    /** id, type, name, description, price micros, formatted price, billing period (see BillingClient.CATALOGUE). */
    private final String[] row;

    ProductDetails(String[] row) {
        this.row = row;
    }

    public String getProductId() {
        return row[0];
    }

    public String getProductType() {
        return row[1];
    }

    public String getTitle() {
        return row[2];
    }

    public String getName() {
        return row[2];
    }

    public String getDescription() {
        return row[3];
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(row[1]) ? new OneTimePurchaseOfferDetails() : null;
    }

    /** One offer with one pricing phase for a subscription, null for an in-app product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(row[1]) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    @Override
    public String toString() {
        return "ProductDetails" + Arrays.toString(row);
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return row[5];
        }

        public long getPriceAmountMicros() {
            return Long.parseLong(row[4]);
        }

        public String getPriceCurrencyCode() {
            // Always USD here, whatever the row; the library gives the currency Play uses for the
            // user.
            return "USD";
        }
    }

    public class SubscriptionOfferDetails {
        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }

        public String getOfferToken() {
            // The token is the product id plus "-offer", so "gold" gives "gold-offer"; Play's
            // tokens are opaque strings.
            return row[0] + "-offer";
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() {
            return row[5];
        }

        public long getPriceAmountMicros() {
            return Long.parseLong(row[4]);
        }

        public String getPriceCurrencyCode() {
            return "USD";
        }

        public String getBillingPeriod() {
            return row[6];
        }
    }
}
