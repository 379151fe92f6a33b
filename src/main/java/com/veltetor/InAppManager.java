package com.veltetor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.veltetor.iabv3.IabHelper;
import com.veltetor.iabv3.IabResult;
import com.veltetor.iabv3.Inventory;
import com.veltetor.iabv3.Purchase;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide wrapper around IabHelper. Identifiers must be registered through load with their
 * consumable flag. Results reach script callbacks as NOT_SUPPORTED, CANCEL, FAIL, SUCCESS or
 * ITEM_ALREADY_OWNED.
 */
public class InAppManager {
	private HashMap<String, Boolean> m_identifiers = new HashMap<String, Boolean>();
	private IabHelper m_helper = null;
	private Handler m_threadHandler = null;
	/**
	 * Script callback ids, where 0 means none. A nonzero m_purchaseCallback marks a purchase in
	 * progress.
	 */
	private int m_restoreCallback = 0;
	private int m_purchaseCallback = 0;
	private String m_purchaseIdentifier;
	private String m_payloadString = "";
	
	static final int RC_REQUEST = 10001; // request code for the purchase flow
	
	/**
	 * Created eagerly. The constructor's Handler binds to the Looper of the thread that first
	 * touches this class, and later restores run on that thread.
	 */
	private static InAppManager s_instance = new InAppManager();
	
	public static InAppManager getInstance() {
		return s_instance;
	}
	
	public InAppManager() {
		m_restoreCallback = 0;
		m_purchaseCallback = 0;
		m_threadHandler = new Handler();
	}
	
	public void setPublicKeyAndInit(Context context, String base64EncodedPublicKey) {
		if (JniBridge.isDebug()) {
			devError("This is a DEBUG build\nYour IAP won't work! Make sure to build in retail, to sign and align your APK.");
		}
		assert (context != null) : "invalid context";
		m_helper = new IabHelper(context, base64EncodedPublicKey);
		m_helper.enableDebugLogging(JniBridge.isDebug());
		
		JniBridge.LOG("Starting setup.");
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				JniBridge.LOG("Setup finished.");
				
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					devError("Problem setting up in-app billing", result);
					// A null helper makes every later purchase and restore report NOT_SUPPORTED.
					m_helper = null;
					return;
				}
				
				if (m_helper != null) {
					// Automatic restore with no callback, which resyncs saved ownership after
					// setup.
					restore(0);
				}
			}
		});
	}
	
	public void callCallback(int callback, String value) {
		if (callback != 0) {
			JniBridge.getInstance().callScriptFunctionString(callback, value);
		}
	}
	
	/**
	 * Hands the store's result to the helper. False when it isn't a purchase result, so the
	 * activity passes it on.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_helper == null) {
			return false;
		}
		return m_helper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void onStart() {
	}
	
	public void onStop() {
	}
	
	public void onDestroy() {
		if (m_helper != null) {
			m_helper.dispose();
			m_helper = null;
		}
		
		m_identifiers.clear();
	}
	
	/**
	 * Must be called before restore or purchase for the identifier to be consumed or saved. A
	 * repeat call overwrites the consumable flag.
	 */
	public void load(String identifier, boolean consumable) {
		assert (identifier != null) : "Invalid IAP identifier";
		
		m_identifiers.put(identifier, consumable);
	}
	
	public void purchase(String identifier, int callback) {
		if (m_helper == null) {
			devError("Invalid IabHelper when trying to purchase a " + identifier + ". Maybe you device doesn't support IAB V3. Have you called Android_setPublicKeyBase64 function?");
			callCallback(callback, "NOT_SUPPORTED");
			return;
		} else if (m_purchaseCallback != 0) {
			devError("Please wait... Another purchase is still in progress.");
			callCallback(callback, "CANCEL");
			return;
		}
		
		m_purchaseIdentifier = identifier;
		m_purchaseCallback = callback;
		// A fresh random payload per purchase. The finished purchase must carry exactly this
		// string to count as successful.
		m_payloadString = generatePayload();
		m_helper.launchPurchaseFlow(MainActivity.getInstance(), identifier, RC_REQUEST, m_purchaseFinishedListener, m_payloadString);
	}
	
	/**
	 * Clears the in-progress state so the next purchase can start. Every path of the purchase
	 * listener ends here.
	 */
	private void finishPurchase(String result) {
		callCallback(m_purchaseCallback, result);
		m_purchaseCallback = 0;
		m_payloadString = "";
		m_purchaseIdentifier = null;
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener m_purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			JniBridge.LOG("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (m_helper == null) {
				finishPurchase("FAIL");
				return;
			}

			String purchaseResult = "FAIL";
			if (result.isFailure()) {
				// Handle error (5 = developer error)
				if (result.getResponse() == 5) {
					devError("BILLING_RESPONSE_RESULT_DEVELOPER_ERROR\nCheck if your app public key from Google Play matches the one set through Android_setPublicKeyBase64.\nCheck if your build is in retail, and your APK properly signed and aligned.\nCheck if the versionCode and versionName of the previous APK send to Google Play matches the one in your Manifest (this error can be normal if this is a new version of your app)");
				}
				
				switch (result.getResponse()) {
					// -1005 = cancelled in the helper, 1 = cancelled by the user
					case -1005 :
					case 1 :
						purchaseResult = "CANCEL";
						break;
					// 7 = item already owned
					case 7 :
						purchaseResult = "ITEM_ALREADY_OWNED";
						break;
					default :
						break;
				}
			} else if (!verifyDeveloperPayload(purchase)) {
				JniBridge.LOG("Error purchasing. Authenticity verification failed.");
				purchaseResult = "FAIL";
			} else {
				// Consume if that IAP is a consumable
				if (purchase != null && Boolean.TRUE.equals(m_identifiers.get(purchase.getSku()))) {
					m_helper.consumeAsync(purchase, m_consumeFinishedListener);
				}

				JniBridge.LOG("Purchase successful.");
				purchaseResult = "SUCCESS";
			}

			// Reference comparison holds only because purchaseResult is always assigned one of
			// these string literals.
			if (purchaseResult == "SUCCESS") {
				// Save purchase state in persistent data
				if (m_purchaseIdentifier == null) {
					devError("Invalid m_purchaseIdentifier string");
				} else {
					JniBridge.getInstance().Save_writeData(m_purchaseIdentifier, "true");
				}
			} else if (purchaseResult == "ITEM_ALREADY_OWNED") {
				// Ownership is taken from the signed purchases of the inventory query,
				// which also saves the purchase state in persistent data
				if (m_restoreCallback == 0) {
					restore(0);
				}
			}
			
			finishPurchase(purchaseResult);
		}
	};
	
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener m_consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			JniBridge.LOG("Consumption finished. Purchase: " + purchase + ", result: " + result);
		}
	};
	
	// Called when we get information of the user's inventory
	private IabHelper.QueryInventoryFinishedListener m_gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			JniBridge.LOG("Query inventory finished.");
			
			// have we been disposed of in the meantime? if so, quit.
			if (m_helper == null) {
				callCallback(m_restoreCallback, "FAIL");
				m_restoreCallback = 0;
				return;
			}

			// is it a failure?
			if (result.isFailure()) {
				callCallback(m_restoreCallback, "FAIL");
				m_restoreCallback = 0;
				devError("Failed to query inventory", result);
				return;
			}
			
			JniBridge.LOG("Query inventory was successful.");
			
			// Refresh local info about purchased items
			refreshLocalInfoAboutPurchasedItems(inventory);
			
			callCallback(m_restoreCallback, "SUCCESS");
			m_restoreCallback = 0;
		}
	};
	
	/**
	 * Replaces any pending restore callback, and the earlier caller then gets no result.
	 */
	public void restore(int callback) {
		if (m_helper == null) {
			devError("Invalid IabHelper when trying to restore IAP. Maybe you device doesn't support IAB V3. Have you called Android_setPublicKeyBase64 function?");
			callCallback(callback, "NOT_SUPPORTED");
			return;
		} else {
			JniBridge.LOG("Querying inventory.");
			m_restoreCallback = callback;

			assert (m_threadHandler != null) : "Invalid thread handler m_threadHandler";

			// The new thread only posts back, so queryInventoryAsync runs on m_threadHandler's
			// thread.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					m_threadHandler.post(new Runnable() {
						@Override
						public void run()
						{
							restorePrivate();
						}
					});
				}
			};
			new Thread(runnable).start();
		}
	}
	
	private void restorePrivate() {
		m_helper.queryInventoryAsync(m_gotInventoryListener);
	}
	
	private String getPayloadPrefix() {
		return "SGEPLP";
	}
	
	private String generatePayload() {
		return getPayloadPrefix() + UUID.randomUUID().toString();
	}
	
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		
		// A missing payload is compared as an empty string.
		if (payload == null) {
			payload = "";
		}
		
		JniBridge.LOG("verifyDeveloperPayload \"" + payload + "\" vs \"" + m_payloadString + "\"");
		return payload.equals(m_payloadString);
	}
	
	private void refreshLocalInfoAboutPurchasedItems(Inventory inventory) {
		for (Map.Entry<String, Boolean> pair : m_identifiers.entrySet()) {
			final String identifier = pair.getKey();
			// Never null, since load always stores a boolean.
			final boolean isConsumable = pair.getValue();
			Purchase purchase = inventory.getPurchase(identifier);
			
			if (purchase == null) { continue; }
			
			if (isConsumable) {
				// Item is consumable, that means it can be purchased multiple times.
				// If we purchase it and don't consume it, next time we will not be able to buy it anymore.
				m_helper.consumeAsync(purchase, m_consumeFinishedListener);
			} else {
				JniBridge.LOG("IAP " + identifier + " already purchased with state " + purchase.getPurchaseState());
				// Player is the owner of the level, this state should be stored on persistant datas
				JniBridge.getInstance().Save_writeData(identifier, "true");
			}
		}
	}
	
	private void devError(String message) {
		devError(message, null);
	}
	
	/**
	 * The message box appears only in debug builds. The message is always logged.
	 */
	private void devError(String message, IabResult result) {
		if (result != null) {
			message = message + " (" + result + ")";
		}
		
		if (JniBridge.isDebug()) {
			JniBridge.getInstance().System_messageBox(0, "IAPV3 DEV ERROR", message, 0);
		}
		
		JniBridge.LOG(message);
	}
}
