/*
 * Billing helper for the Myket store (in-app billing, API version 3). startSetup connects to the
 * store: through its bound billing service (ServiceIab) or, where that cannot be bound but the
 * store is installed, through broadcasts (BroadcastIab); then it asks whether billing is
 * supported. Afterwards queryInventoryAsync lists owned, unconsumed purchases, launchPurchaseFlow
 * opens the store's buy page for a product (its result must be passed to handleActivityResult
 * from the host activity's onActivityResult), and consumeAsync consumes a purchase so it can be
 * bought again. Purchases whose signature does not verify against the app's public key are
 * refused. Every listener is called on the main thread. Response codes are the store's
 * BILLING_RESPONSE_* codes, or IABHELPER_* codes for errors found here.
 */
package com.branelin.sdk.purchase.my_ket.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Base64;

import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.purchase.my_ket.util.communication.BillingSupportCommunication;
import com.branelin.sdk.purchase.my_ket.util.communication.BroadcastIab;
import com.branelin.sdk.purchase.my_ket.util.communication.IabConnection;
import com.branelin.sdk.purchase.my_ket.util.communication.OnBroadCastConnectListener;
import com.branelin.sdk.purchase.my_ket.util.communication.OnServiceConnectListener;
import com.branelin.sdk.purchase.my_ket.util.communication.ServiceIab;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Wraps a Myket billing connection in callback-style calls that all share two pieces of state.
 * mConnection is set only when the billing-support check answers OK, and every store command goes
 * through request, which refuses to run until it is set. mRequestCode and mPurchaseListener pair
 * one pending buy page with its result, so handleActivityResult can claim that result once and
 * then clear it. Signature checks run against the key given to the constructor, both for the
 * inventory list and for a fresh purchase. Failures found before or while sending a command go to
 * each caller's own listener through the private Failure interface.
 */
public class IabHelper {
    private static final String TAG = "MyketIabHelper";
    /**
     * Package name looked up to decide whether the broadcast fallback is worth trying when the
     * billing service cannot be bound.
     */
    public static final String MYKET_PACKAGE = "ir.mservices.market";
    /**
     * Sent as itemType with getPurchases and getBuyIntent; consumePurchase sends no item type.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";

    // Codes the store answers with.
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // Codes for errors found on this side.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Every helper code is -1001 or lower, so getResponseDesc can tell them apart from the store's
     * non-negative codes; -1000 minus the code gives the table index, e.g. -1002 gives 2.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    // Keys of the store's answers.
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * The store's PendingIntent for its buy page; launchPurchaseFlow treats its absence as a bad
     * response even when the code is OK.
     */
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mDebugLog;
    /**
     * The connection that passed the billing-support check; null until setup succeeded.
     */
    private IabConnection mConnection;
    /**
     * Request code of the last launched buy page; handleActivityResult ignores results with any
     * other code.
     */
    private int mRequestCode;
    /**
     * Listener of the pending purchase, or null when none is pending; a second launchPurchaseFlow
     * replaces it, so only the latest flow is reported.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper does not hold on to whichever activity
        // created it.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogUtil.d(TAG, msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The bound billing service is tried first; the broadcast connection is built only if this
        // one cannot connect.
        final ServiceIab serviceIab = new ServiceIab(mContext);
        serviceIab.connect(new OnServiceConnectListener() {
            @Override
            public void connected() {
                checkBillingSupported(serviceIab, listener);
            }

            @Override
            public void couldNotConnect() {
                // The failed service connection is released before the fallback, so only one
                // connection stays alive.
                serviceIab.dispose();
                if (!isMyketInstalled()) {
                    // With the store absent, setup ends with code 3 (billing unavailable) and no
                    // broadcast attempt is made.
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Myket is not installed."));
                    return;
                }
                final BroadcastIab broadcastIab = new BroadcastIab(mContext);
                broadcastIab.connect(new OnBroadCastConnectListener() {
                    @Override
                    public void connected() {
                        checkBillingSupported(broadcastIab, listener);
                    }
                });
            }
        });
    }

    private boolean isMyketInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(MYKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void checkBillingSupported(final IabConnection connection, final OnIabSetupFinishedListener listener) {
        // The 3 asks whether billing API version 3 is supported for this app's package.
        connection.isBillingSupported(3, mContext.getPackageName(), new BillingSupportCommunication() {
            @Override
            public void onBillingSupportResult(int response) {
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    // Only here does a connection become usable; until then request fails every
                    // command with code 3.
                    mConnection = connection;
                    logDebug("In-app billing version 3 supported.");
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } else {
                    // A connection that cannot bill is disposed and never stored, so a later
                    // startSetup starts fresh.
                    connection.dispose();
                    listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                }
            }

            @Override
            public void remoteExceptionHappened(IabResult result) {
                connection.dispose();
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Lists the owned purchases; those whose signature does not verify are left out.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        Bundle args = new Bundle();
        args.putString("itemType", ITEM_TYPE_INAPP);
        args.putString("packageName", mContext.getPackageName());
        request("getPurchases", args, new IabConnection.ResponseListener() {
            @Override
            public void onResponse(Bundle response) {
                int code = getResponseCodeFromBundle(response);
                if (code != BILLING_RESPONSE_RESULT_OK) {
                    listener.onQueryInventoryFinished(new IabResult(code, "Error refreshing inventory."), null);
                    return;
                }
                // The two lists are parallel: entry i of the data list is signed by entry i of the
                // signature list.
                ArrayList<String> dataList = response.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = response.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                Inventory inventory = new Inventory();
                // Stops at the shorter list; if either list is null, the loop never runs and an
                // empty inventory is reported with OK.
                for (int i = 0; dataList != null && signatureList != null && i < dataList.size() && i < signatureList.size(); i++) {
                    try {
                        if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                            inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                        } else {
                            LogUtil.e(TAG, "Purchase signature verification FAILED: " + dataList.get(i));
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "Bad purchase data: " + e);
                    }
                }
                // Reported as OK even when entries were dropped for a failed signature or bad
                // data.
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        }, new Failure() {
            @Override
            public void fail(IabResult result) {
                listener.onQueryInventoryFinished(result, null);
            }
        });
    }

    /**
     * Asks the store for the buy page of sku and opens it for result with requestCode; the store's
     * answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(final Activity activity, String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle args = new Bundle();
        args.putString("itemType", ITEM_TYPE_INAPP);
        args.putString("packageName", mContext.getPackageName());
        args.putString("sku", sku);
        args.putString("developerPayload", extraData);
        request("getBuyIntent", args, new IabConnection.ResponseListener() {
            @Override
            public void onResponse(Bundle response) {
                int code = getResponseCodeFromBundle(response);
                PendingIntent buyIntent = response.getParcelable(RESPONSE_BUY_INTENT);
                if (code != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
                    // An OK code without a buy intent becomes -1002; any other store code is
                    // passed through as is, e.g. 7 for an item already owned.
                    listener.onIabPurchaseFinished(new IabResult(code == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : code,
                            "Unable to buy item"), null);
                    return;
                }
                // Stored before the buy page opens so handleActivityResult can match the result;
                // if opening fails, the listener is cleared again below.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                try {
                    // The request code returns in the host activity's onActivityResult, which must
                    // pass it on to handleActivityResult.
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                } catch (Exception e) {
                    mPurchaseListener = null;
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
                }
            }
        }, new Failure() {
            @Override
            public void fail(IabResult result) {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * Returns true when the result belonged to the purchase flow started last, and then reports
     * it: the store's purchase with a verified signature, the store's error code, or a cancel.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves the result to the caller, e.g. when it belongs to another screen
        // or no purchase is pending.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before reporting, so a repeated delivery of the same result returns false
        // instead of reporting twice.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // If the Intent has no extras, the null bundle reads as OK, so the result code alone
        // decides below.
        int code = getResponseCodeFromBundle(data.getExtras());
        // Both must agree: Activity.RESULT_OK (-1) from the page and response code 0 from the
        // store.
        if (resultCode == Activity.RESULT_OK && code == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            try {
                if (!verifyPurchase(purchaseData, signature)) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                    return true;
                }
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The page returned normally but the store sent an error code, which is passed through
            // unchanged.
            listener.onIabPurchaseFinished(new IabResult(code, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled page becomes -1005, the helper's code, not the store's user-canceled
            // code 1.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // With no token there is nothing to send, so the store is not contacted and the listener
        // gets -1007 at once.
        if (purchase.getToken() == null || purchase.getToken().isEmpty()) {
            listener.onConsumeFinished(purchase, new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku()));
            return;
        }
        Bundle args = new Bundle();
        args.putString("packageName", mContext.getPackageName());
        args.putString("token", purchase.getToken());
        request("consumePurchase", args, new IabConnection.ResponseListener() {
            @Override
            public void onResponse(Bundle response) {
                int code = getResponseCodeFromBundle(response);
                listener.onConsumeFinished(purchase, new IabResult(code, code == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
            }
        }, new Failure() {
            @Override
            public void fail(IabResult result) {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Lets each public method send a setup or remote failure to its own listener type.
     */
    private interface Failure {
        void fail(IabResult result);
    }

    private void request(String command, Bundle args, IabConnection.ResponseListener listener, Failure failure) {
        // Any command issued before setup succeeded, or after it failed, ends here with code 3.
        if (mConnection == null) {
            failure.fail(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up."));
            return;
        }
        try {
            mConnection.send(command, args, listener);
        } catch (RemoteException e) {
            // Only a RemoteException from send is turned into -1001; exceptions thrown inside the
            // response listener are not caught here.
            failure.fail(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while " + command));
        }
    }

    /**
     * The purchase data must be signed (SHA1withRSA) by the key whose X.509 form, in Base64, the
     * app was given; no key or no signature never verifies.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // Without purchase data, a signature, or a public key, nothing can verify, so false is
        // returned without touching the crypto classes.
        if (purchaseData == null || signature == null || signature.isEmpty() || mSignatureBase64 == null || mSignatureBase64.isEmpty()) {
            return false;
        }
        try {
            // The key is decoded from Base64 on every call; a malformed key lands in the catch
            // below and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON text as the store
            // sent it.
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(TAG, "Signature verification error: " + e);
            return false;
        }
    }

    /**
     * The store sends RESPONSE_CODE as an int (or a long); a missing code means OK.
     */
    public static int getResponseCodeFromBundle(Bundle b) {
        // A null bundle and a missing key both lead to OK.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // Long values are narrowed to int; store codes are small, so the value is kept.
            return (int) ((Long) o).longValue();
        }
        // Any other type, e.g. a String, is treated as a bad response (-1002).
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * A readable description of a response code, e.g. 1 gives "1:User Canceled".
     */
    public static String getResponseDesc(int code) {
        // Split at each slash, so a store code 0 to 8 is its own index: 4 gives "4:Item
        // unavailable".
        String[] store = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token").split("/");
        // E.g. -1003 gives index 3, "-1003:Purchase signature verification failed"; -1008 gives
        // index 8, past the eight entries, so "-1008:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < helper.length ? helper[index] : code + ":Unknown IAB Helper Error";
        }
        // Codes from -999 to -1, and 9 or higher, fall outside the store table and read as e.g.
        // "9:Unknown".
        return code >= 0 && code < store.length ? store[code] : code + ":Unknown";
    }
}
