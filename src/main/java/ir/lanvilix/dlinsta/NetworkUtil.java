/*
 * Static helpers for connectivity, email format and opening links, plus one instance method that
 * fetches JSON. getJsonFromUrl reads the whole response into memory in 8 KB chunks, decodes it as
 * UTF-8 and parses one JSON object. AndroidAppRequestManager calls it from a background task, only
 * after isNetworkConnected reports a connection.
 */
package ir.lanvilix.dlinsta;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class NetworkUtil {

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the info is null and the result is false. isConnected reports
        // only a link, not that a server answers.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Blocks while it reads, so call it off the main thread. Returns null when the fetch or the
     * parse fails.
     */
    public JSONObject getJsonFromUrl(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once after all bytes are in keeps a multi-byte UTF-8 character intact when
            // it is split across two chunks.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void openBrowserLink(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK is what lets startActivity work from a context that is not an activity, such as
        // a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
