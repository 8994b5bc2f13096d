package ir.lanvilix.dlinsta.Service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import dmax.dialog.SpotsDialog;

import ir.lanvilix.dlinsta.GetPost;
import ir.lanvilix.dlinsta.GetProfile;

/**
 * Auto download: while "power" is on, an Instagram link copied anywhere is downloaded with no
 * screen open, a post by GetPost and any other link by GetProfile, which then shows its preview.
 */
public class DownloadService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    private ClipboardManager clipboard;

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onPrimaryClipChanged() {
        // Unset reads as "on", as MainActivity reads it at start.
        ClipData clip = clipboard.getPrimaryClip();
        if (!getSharedPreferences("power", MODE_PRIVATE).getString("power", "on").equals("on") || clip == null || clip.getItemCount() == 0) {
            return;
        }
        String link = clip.getItemAt(0).coerceToText(this).toString().trim();
        if (!link.contains("instagram.com/")) {
            return;
        }
        // Never shown: there is no screen, but the downloaders dismiss it when they are done.
        SpotsDialog spot = new SpotsDialog(this);
        if (link.contains("/p/")) {
            new GetPost(this, link, spot).execute();
        } else {
            new GetProfile(this, link, spot, "service").execute();
        }
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
