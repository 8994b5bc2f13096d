/*
 * Checks for a newer app release. On a background thread it fetches JSON from the first URL given
 * to execute; on the main thread it checks whether app_id equals APP_ID and last_version is higher
 * than the installed versionCode. Only when both hold does it show a dialog with the remote title
 * and message, plus a button that opens the download link. With no network, or if the fetch yields
 * null, nothing is shown.
 */
package ir.lanvilix.dlinsta;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestVersion extends AsyncTask<String, Integer, JSONObject> {


    private Context mContext;
    /**
     * Must match the feed's app_id for the dialog to show; PayFunc.APP_ID holds the same value, 3.
     */
    private static final int APP_ID = 3;
    /**
     * Stays 0 if the package lookup fails, and then any last_version above 0 counts as newer.
     */
    private int currentVersionCode = 0;

    public LatestVersion(Context context) {
        mContext = context;

        PackageManager pm = mContext.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        JSONObject data = null;
        // The connectivity check comes first, so offline runs return null without building a
        // NetworkUtil.
        if (NetworkUtil.isNetworkConnected(mContext)) {
            NetworkUtil networkUtil = new NetworkUtil();
            // Only the first URL argument is used.
            data = networkUtil.getJsonFromUrl(strings[0]);
        }
        return data;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if (jsonObject != null) {

            String app_id = "";
            String last_version = "";

            String download_link = "";
            String message_text = "";
            String dialog_title = "";


            // A JSONException stops at the first missing key and leaves the rest empty.
            try {
                app_id = jsonObject.getString("app_id");
                last_version = jsonObject.getString("last_version");
                download_link = jsonObject.getString("download_link");
                message_text = jsonObject.getString("message_text");
                dialog_title = jsonObject.getString("dialog_title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Missing keys are logged as empty strings, which helps show where parsing stopped.
            Log.e("XXX app_id", app_id);
            Log.e("XXX last_version", last_version);
            Log.e("XXX download_link", download_link);
            Log.e("XXX message_text", message_text);
            Log.e("XXX dialog_title", dialog_title);

            // A missing or non-numeric app_id or last_version shows no dialog.
            int id, last;
            try {
                id = Integer.parseInt(app_id);
                last = Integer.parseInt(last_version);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            if (id == APP_ID) {
                // Example: with installed code 12, a last_version of "13" shows the dialog, while
                // "12" or "11" shows nothing.
                if (currentVersionCode < last) {
                    MyDialogPay myDialog = new MyDialogPay(mContext);
                    // Cancelable, and stretched to full width with content height.
                    myDialog.setConfig(R.layout.dialog_last_version, true, true);

                    Dialog dialogInstance = myDialog.getInstance();
                    TextView txtTitle = dialogInstance.findViewById(R.id.last_dialog_title);
                    txtTitle.setText(dialog_title);
                    TextView txtMessage = dialogInstance.findViewById(R.id.last_message_text);
                    txtMessage.setText(message_text);
                    Button btnDownload = dialogInstance.findViewById(R.id.last_btn_download);
                    // A final copy is needed because the anonymous listener can only capture final
                    // or effectively final locals.
                    final String finalDownload_link = download_link;
                    btnDownload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog stays open after the link is opened.
                            NetworkUtil.openBrowserLink(mContext, finalDownload_link);
                        }
                    });
                    myDialog.showDialog();
                }
            }

        }
    }
}
