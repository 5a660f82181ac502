package com.inapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing inventory: the purchases owned, by sku. The helper here always
 * hands out an empty one.
 *   a_2 = Inventory
 *   d = getPurchase(sku)
 *   e = hasPurchase(sku)
 */
public class a_2 {
    private final Map<String, b_2> purchases = new HashMap<>();

    public b_2 d(String sku) {
        return purchases.get(sku);
    }

    public boolean e(String sku) {
        return purchases.containsKey(sku);
    }
}
