package com.inapp.util;

/**
 * Stand-in for an in-app purchase.
 *   b_2 = Purchase
 *   b = getSku()
 */
public class b_2 {
    private final String sku;

    public b_2(String sku) {
        this.sku = sku;
    }

    public String b() {
        return sku;
    }
}
