package com.inapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import p6.a_2;

/**
 * Stand-in for the in-app billing helper. There is no billing service here: setup succeeds, the
 * inventory is empty and every purchase comes back not paid (a failure result). Only a test's own
 * call to setPaysForTest(true) makes purchases succeed.
 *   g = enableDebugLogging(boolean)
 *   y = startSetup(listener)
 *   u = queryInventoryAsync(listener)
 *   n = launchPurchaseFlow(Activity, sku, requestCode, listener)
 *   d = consumeAsync(purchase, listener)
 *   m = handleActivityResult(requestCode, resultCode, data)
 *   f = dispose()
 *   d_2 = OnConsumeFinishedListener
 *   f_2 = OnIabPurchaseFinishedListener
 *   g_2 = OnIabSetupFinishedListener
 *   h_2 = QueryInventoryFinishedListener
 */
public class IabHelper {
    /** Billing response codes used here. */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final String TAG = "IabHelper";

    private static volatile boolean paysForTest;

    private boolean debugLog;
    private boolean disposed;

    public interface d_2 {
        void a(b_2 purchase, a_2 result);
    }

    public interface f_2 {
        void a(a_2 result, b_2 info);
    }

    public interface g_2 {
        void a(a_2 result);
    }

    public interface h_2 {
        void a(a_2 result, com.inapp.util.a_2 inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Never called by the app: a test switches purchases to paid (true) or back (false). */
    public static void setPaysForTest(boolean pays) {
        paysForTest = pays;
    }

    public void g(boolean enable) {
        debugLog = enable;
    }

    public void y(g_2 listener) {
        checkNotDisposed();
        logDebug("Setup done.");
        listener.a(new a_2(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void u(h_2 listener) {
        checkNotDisposed();
        listener.a(new a_2(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new com.inapp.util.a_2());
    }

    public void n(Activity activity, String sku, int requestCode, f_2 listener) {
        checkNotDisposed();
        logDebug("Purchase flow for " + sku + ", request " + requestCode);
        if (paysForTest) {
            listener.a(new a_2(BILLING_RESPONSE_RESULT_OK, "Success"), new b_2(sku));
        } else {
            listener.a(new a_2(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid: " + sku), null);
        }
    }

    public void d(b_2 purchase, d_2 listener) {
        checkNotDisposed();
        listener.a(purchase, new a_2(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.b()));
    }

    /** No purchase screen is ever started here, so no activity result is this helper's. */
    public boolean m(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void f() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
