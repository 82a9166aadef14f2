/*
 * Stand-in for the app store's in-app billing service, which can't be had here. The app binds to
 * it with BIND_ACTION in STORE_PACKAGE; BillingServiceStandIn answers. Every answer is a Bundle
 * holding RESPONSE (one of the RESULT_ codes) and the keys named below.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    String STORE_PACKAGE = "com.android.vending";

    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;
    int RESULT_ITEM_UNAVAILABLE = 4;

    String RESPONSE = "response";
    /** PendingIntent of the store's purchase screen; its result carries RESPONSE and PURCHASE_DATA. */
    String BUY_INTENT = "buy_intent";
    /** JSON of one purchase, with its "productId". */
    String PURCHASE_DATA = "purchase_data";
    String SIGNATURE = "signature";
    String PURCHASE_DATA_LIST = "purchase_data_list";
    String SIGNATURE_LIST = "signature_list";
    String SKU_LIST = "sku_list";
    /** JSON of each requested product, with its "productId". */
    String DETAILS_LIST = "details_list";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** The items owned, under PURCHASE_DATA_LIST and SIGNATURE_LIST. */
    Bundle getPurchases(int apiVersion, String packageName, String type) throws RemoteException;

    /** Details of the products named under SKU_LIST of the query, under DETAILS_LIST. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle query) throws RemoteException;

    /** A BUY_INTENT for the product. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type) throws RemoteException;

    /** Base of the binder the store hands out. Calls stay in this process, so nothing is marshalled. */
    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, BIND_ACTION);
        }

        /** The service behind the binder, or null when the binder is not a billing service. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(BIND_ACTION);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
