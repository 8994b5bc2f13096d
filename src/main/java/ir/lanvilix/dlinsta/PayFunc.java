/*
 * Static helpers for a purchase flow: an app id, three endpoint URLs, and checks on email input
 * and connectivity.
 */
package ir.lanvilix.dlinsta;

import android.content.Context;
import android.widget.Toast;

public class PayFunc {
    public static final int APP_ID = 3;
    public static final String PRE_BUY_URL = "https://pay.shop.example/android/buy.php";
    public static final String BUY_URL = "https://pay.shop.example/android/request.php";
    public static final String ACTIVE_URL = "https://pay.shop.example/android/active.php";

    public static boolean checkEmail(Context context, String email) {
        boolean validate = true;
        // An empty string fails before isValidEmail is called; a null email throws
        // NullPointerException.
        if (email.equals("") || !NetworkUtil.isValidEmail(email)) {
            validate = false;
        }

        return validate;
    }

    public static boolean checkInternet(Context context) {
        boolean validate = true;
        // Besides returning false, it shows a toast asking the user to connect.
        if (!NetworkUtil.isNetworkConnected(context)) {
            Toast.makeText(context, "لطفا به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            validate = false;
        }
        return validate;
    }

    public void threadDelay() {
        try {
            // Blocks the calling thread for 500 ms; an interrupt is printed and swallowed, so the
            // method then returns early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
