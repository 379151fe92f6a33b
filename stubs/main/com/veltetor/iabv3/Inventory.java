/*
 * Part of the billing stand-in (Google Play's billing service can't be had here): the items the
 * store held owned when the inventory was queried.
 */
package com.veltetor.iabv3;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> m_purchases;

    Inventory(Map<String, Purchase> purchases) {
        m_purchases = new HashMap<String, Purchase>(purchases);
    }

    public Purchase getPurchase(String sku) {
        return m_purchases.get(sku);
    }
}
