/*
 * Starts itself from its constructor: it picks the file name, clears the one-time re-download flag
 * and executes. doInBackground streams the url into the file on a worker thread. onPostExecute
 * then runs on the main thread: it dismisses a re-download's progress dialog and reports a
 * failure, or, when save_gallery is on (default true), asks the media scanner to index the file.
 * On success it also reloads the downloads list.
 */
package ir.lanvilix.dlinsta;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import ir.lanvilix.dlinsta.Adapter.Adapter_Recycler_Downloads;
import ir.lanvilix.dlinsta.Fragment.FragmentDownloads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a url off the main thread to <external storage>/InstaDownload/<name>. The name is the
 * last path segment of the url, or the file that a re-download asked for in the "downloadagain"
 * preferences.
 */
public class DownloadFile extends AsyncTask<String, Void, File> {

    private Context context;
    private boolean again;

    public DownloadFile(Context context, String url) {
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("downloadagain", Context.MODE_PRIVATE);
        // With default "", an unset type counts as a normal download.
        again = sharedPreferences.getString("type", "").equals("again");
        // Example: a url whose path ends in /a/pic.jpg?x=1 gives the name pic.jpg, because the
        // query is not part of the path.
        String name = again ? sharedPreferences.getString("name", "") : Uri.parse(url).getLastPathSegment();
        // Used once: the next download is named by its url again.
        sharedPreferences.edit().remove("type").apply();
        // AsyncTask.execute must be called on the main thread, so this constructor must be too.
        execute(url, name);
    }

    @Override
    protected File doInBackground(String... strings) {
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/");
        // The result of mkdirs is ignored. If the folder cannot be made, opening the output stream
        // fails and the IOException branch runs.
        folder.mkdirs();
        File file = new File(folder, strings[1]);
        // try-with-resources closes both streams, on success or failure, before the catch block
        // runs.
        try (InputStream in = new URL(strings[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Removing the partial file keeps a truncated copy out of the folder, and null tells
            // onPostExecute to report failure.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // The dialog is dismissed before the null check, so a failed re-download closes it too.
        if (again && Adapter_Recycler_Downloads.spotagain != null) {
            Adapter_Recycler_Downloads.spotagain.dismiss();
        }
        if (file == null) {
            Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
            return;
        }
        if (context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("save_gallery", true)) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(mediaScanIntent);
        }
        // addnew reloads only when a downloads list currently has its views.
        FragmentDownloads.addnew();
    }
}
