/*
 * Declares only getSkuDetails of the real interface.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store billing service interface. No store serves products here, so
 * getSkuDetails knows none of the skus it is asked about.
 */
public interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    abstract class Stub implements IInAppBillingService {
        /** Any binder, null included (no store is bound here), gives the local stand-in. */
        public static IInAppBillingService asInterface(IBinder obj) {
            // Generated AIDL code returns null for a null binder and wraps a real one; here obj is
            // ignored.
            return new Stub() {
                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle answer = new Bundle();
                    ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
                    if (asked == null) {
                        // BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: the request names no skus.
                        answer.putInt("RESPONSE_CODE", 5);
                        return answer;
                    }
                    // BILLING_RESPONSE_RESULT_OK, with details for none of the asked skus.
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return answer;
                }
            };
        }
    }
}
