/*
 * Part of the billing stand-in (Google Play's billing service can't be had here): an item bought
 * in the store, with the payload its purchase was launched with.
 */
package com.veltetor.iabv3;

public class Purchase {
    private final String m_sku;
    private final String m_developerPayload;

    Purchase(String sku, String developerPayload) {
        m_sku = sku;
        m_developerPayload = developerPayload;
    }

    public String getSku() {
        return m_sku;
    }

    public String getDeveloperPayload() {
        return m_developerPayload;
    }

    // 0: purchased
    public int getPurchaseState() {
        return 0;
    }

    @Override
    public String toString() {
        return "Purchase: " + m_sku;
    }
}
