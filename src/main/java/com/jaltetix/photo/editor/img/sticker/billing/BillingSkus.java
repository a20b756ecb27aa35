/*
 * Maps a billing type to the product ids to query: "inapp" gets an empty list, any other type gets
 * the one yearly subscription id; a null type throws.
 */
package com.jaltetix.photo.editor.img.sticker.billing;

import java.util.Arrays;
import java.util.List;

public final class BillingSkus {

    private static final String[] subscriptionSkus = new String[]{"yearly_19.99"};
    private static final String[] noSkus = new String[]{};

    public static final List<String> skusFor(String skuType) {
        if (skuType.equals("inapp")) {
            return Arrays.asList(noSkus);
        }
        return Arrays.asList(subscriptionSkus);
    }
}
