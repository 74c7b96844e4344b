/*
 * Contract of one channel payment that runs inside a host activity: the host forwards its
 * lifecycle and activity results, and onPaymentParamsFetch asks the server for the payment's
 * parameters before the channel is started. The payment closes its host through PaymentUIAction.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface PaymentAction {
    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onActivityDestroy(Activity activity);

    /**
     * Fetches the server's payment parameters and starts the channel with them.
     */
    void onPaymentParamsFetch();

    /**
     * Implemented by the host activity.
     */
    interface PaymentUIAction {
        /**
         * Closes the host activity once the payment has reported its result.
         */
        void exit();
    }
}
