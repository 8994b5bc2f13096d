// Stand-in for the Pushe push-notification SDK, which no reachable registry serves: it keeps the
// one call the app makes and registers with no push service.
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
