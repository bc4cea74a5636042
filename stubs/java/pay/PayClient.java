/*
 * Stand-in for a payment service (billing SDK): it takes no payment. Every order is answered
 * unpaid with the local broadcast "PAY_COMPLETED_ACTION" carrying result "cancel".
 */
package pay;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class PayClient {

    public static void pay(Context context, String order) {
        Intent intent = new Intent("PAY_COMPLETED_ACTION");
        intent.putExtra("order", order);
        intent.putExtra("result", "cancel");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
