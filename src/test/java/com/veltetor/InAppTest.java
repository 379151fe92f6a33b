/*
 * Runs purchases and restores through the bridge, answering the store screen the activity starts
 * with a chosen result and waiting for the result string the engine gets for each call id. With
 * resetStore(true) a screen that returns OK ends in SUCCESS; with false, as each test starts, it
 * ends in CANCEL.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.veltetor.iabv3.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** In-app purchases, through the billing stand-in's store screen. */
public class InAppTest extends AppTestBase {

    @Before
    public void emptyStore() {
        IabHelper.resetStore(false);
        // The manager comes from getInstance, so setup left by an earlier test is torn down before
        // this one.
        InAppManager.getInstance().onDestroy();
    }

    @After
    public void finishRestores() throws InterruptedException {
        // Gives work the test started time to post, then runs it, so late results don't land in
        // the next test's record.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The store's screen closes with resultCode. */
    private void storeScreenReturns(int resultCode) {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only the purchase screen is expected here; any other started activity fails the test.
        assertEquals(IabHelper.ACTION_PURCHASE, screen.getAction());
        shadowOf(activity).receiveResult(screen, resultCode, null);
    }

    private void buy(String sku, int callId) {
        bridge.InAppPurchase_purchase(sku, callId);
        storeScreenReturns(Activity.RESULT_OK);
    }

    @Test
    public void unsupportedUnpaidAndBusyPurchases() throws InterruptedException {
        bridge.InAppPurchase_purchase("gold", 1);
        bridge.InAppPurchase_restore(2);
        // Without a public key, purchase and restore both answer NOT_SUPPORTED.
        await("callScriptFunctionString 1 NOT_SUPPORTED");
        await("callScriptFunctionString 2 NOT_SUPPORTED");

        bridge.Android_setPublicKeyBase64("key");
        bridge.InAppPurchase_load("gold", true);
        bridge.InAppPurchase_purchase("gold", 3);
        bridge.InAppPurchase_purchase("gold", 4);
        // A purchase asked while another waits on the store screen is answered CANCEL at once,
        // before the first one ends.
        await("callScriptFunctionString 4 CANCEL");
        storeScreenReturns(Activity.RESULT_OK);
        await("callScriptFunctionString 3 CANCEL");
    }

    @Test
    public void paidConsumableIsConsumed() throws InterruptedException {
        IabHelper.resetStore(true);
        bridge.Android_setPublicKeyBase64("key");
        bridge.InAppPurchase_load("gold", true);
        buy("gold", 1);
        await("callScriptFunctionString 1 SUCCESS");
        buy("gold", 2);
        // A consumable is consumed after each purchase, so buying it a second time succeeds too.
        await("callScriptFunctionString 2 SUCCESS");
    }

    @Test
    public void paidNonConsumableIsOwnedAndRestored() throws InterruptedException {
        IabHelper.resetStore(true);
        bridge.Android_setPublicKeyBase64("key");
        bridge.InAppPurchase_load("level2", false);
        buy("level2", 1);
        await("callScriptFunctionString 1 SUCCESS");
        // A bought non-consumable is written to saved data under its SKU as true.
        assertEquals("true", bridge.Save_readData("level2"));

        bridge.InAppPurchase_purchase("level2", 2);
        await("callScriptFunctionString 2 ITEM_ALREADY_OWNED");

        bridge.Save_resetData();
        // Restore writes the owned item back after saved data was cleared.
        bridge.InAppPurchase_restore(3);
        await("callScriptFunctionString 3 SUCCESS");
        assertEquals("true", bridge.Save_readData("level2"));

        // A new setup restores by itself.
        InAppManager.getInstance().onDestroy();
        bridge.Save_resetData();
        bridge.InAppPurchase_load("level2", false);
        // Here the item is loaded before the key is set; the new setup restores it with no restore
        // call, and the loop polls up to 5 seconds for the saved value.
        bridge.Android_setPublicKeyBase64("key");
        for (int i = 0; i < 500 && bridge.Save_readData("level2") == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("true", bridge.Save_readData("level2"));
    }

    @Test
    public void otherResultsAreNotPurchases() {
        // With no purchase pending, even the purchase request code is not handled.
        assertFalse(InAppManager.getInstance().handleActivityResult(InAppManager.RC_REQUEST, Activity.RESULT_OK, null));
        bridge.Android_setPublicKeyBase64("key");
        bridge.InAppPurchase_load("gold", true);
        bridge.InAppPurchase_purchase("gold", 1);
        // A result under another request code is left alone and saves nothing.
        assertFalse(InAppManager.getInstance().handleActivityResult(1, Activity.RESULT_OK, null));
        assertNull(bridge.Save_readData("gold"));
        // Closing the screen ends the pending purchase so none is left for the next test.
        storeScreenReturns(Activity.RESULT_CANCELED);
    }
}
