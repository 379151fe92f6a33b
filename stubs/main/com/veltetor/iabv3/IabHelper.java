/*
 * Billing stand-in (Google Play's billing service can't be had here). It holds the store's state
 * and answers unpaid: setup succeeds, the inventory holds nothing, and a purchase opens the
 * store's screen, whose result ends it as cancelled by the user (response 1). Only a test's own
 * call to resetStore(true) lets purchases go through: an item bought then stays owned until
 * consumed. It verifies nothing in the caller's place.
 */
package com.veltetor.iabv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final String ACTION_PURCHASE = "com.veltetor.iabv3.PURCHASE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    // The store's side: whether payments go through, and the items owned, by sku
    private static boolean s_paymentsAccepted = false;
    private static final Map<String, Purchase> s_owned = new HashMap<String, Purchase>();

    private int m_requestCode;
    private OnIabPurchaseFinishedListener m_purchaseListener;
    private String m_purchaseSku;
    private String m_purchasePayload;

    /** For tests only: empties the store and sets whether its payments go through. */
    public static void resetStore(boolean paymentsAccepted) {
        s_paymentsAccepted = paymentsAccepted;
        s_owned.clear();
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        if (s_owned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item already owned"), null);
            return;
        }
        m_requestCode = requestCode;
        m_purchaseListener = listener;
        m_purchaseSku = sku;
        m_purchasePayload = payload;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /**
     * False when the result is not for the purchase in progress.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_purchaseListener == null || requestCode != m_requestCode) {
            return false;
        }

        OnIabPurchaseFinishedListener listener = m_purchaseListener;
        m_purchaseListener = null;

        if (s_paymentsAccepted && resultCode == Activity.RESULT_OK) {
            Purchase purchase = new Purchase(m_purchaseSku, m_purchasePayload);
            s_owned.put(m_purchaseSku, purchase);
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        s_owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(s_owned));
    }

    public void dispose() {
        m_purchaseListener = null;
    }
}
