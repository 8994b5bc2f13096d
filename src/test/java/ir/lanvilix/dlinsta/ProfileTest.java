/*
 * Drives profile picture downloads through the home tab, the auto-download service and the profile
 * list's row buttons, against pages and images put on the local server. serveProfile writes a page
 * whose script holds the HD picture address, the biography as a raw JSON value and the username,
 * and it serves the picture at that address. Results are read from the saved file in
 * InstaDownload, the static FragmentProfile.list1, the Profiles table counted by rows, toasts and
 * dialogs. The static download helper here is also used by DownloadsTest for post links.
 */
package ir.lanvilix.dlinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.Fragment.FragmentProfile;
import ir.lanvilix.dlinsta.Service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

public class ProfileTest extends AppTest {

    /**
     * Encodes an 8 by 8 black RGB image as JPEG. It is small but decodable, for wherever a served
     * image must be real.
     */
    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Serves a profile page for name whose picture is <name>_n.jpg. */
    void serveProfile(String name, String bio) throws Exception {
        // The picture address carries the query x=1, yet the file is saved as <name>_n.jpg, so the
        // query is left out of the file name. bio is pasted as a raw JSON value, so callers pass
        // either a quoted string with escapes or the bare word null.
        server.put("www.instagram.com/" + name + "/index.html", "<html><script>{\"profile_pic_url_hd\":\"http://cdn.example/" + name + "_n.jpg?x=1\","
                + " \"biography\": " + bio + ", \"blocked_by_viewer\": false} <a href=\"/?username=" + name + "\"></a></script></html>");
        server.put("cdn.example/" + name + "_n.jpg", jpeg());
    }

    /**
     * Types the link, presses download and waits until the latest dialog, the spinner, is closed.
     * It does not wait for the saved file.
     */
    static void download(MainActivity activity, String link) throws Exception {
        ((EditText) activity.findViewById(R.id.edt_link)).setText(link);
        activity.findViewById(R.id.btn_download).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savesServedProfileOnceAndListsIt() throws Exception {
        // The bio holds escaped quotes and a newline. The expected text shows each escaped quote
        // read as a space and the newline kept: "hi  you \nthere".
        serveProfile("ali", "\"hi \\\"you\\\"\\nthere\"");
        MainActivity activity = start();
        download(activity, "http://www.instagram.com/ali/");
        waitFor(() -> FragmentProfile.list1.size() == 1);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "InstaDownload/ali_n.jpg").length() > 0);
        assertEquals("ali", FragmentProfile.list1.get(0).getProfile_name());
        assertEquals("hi  you \nthere", FragmentProfile.list1.get(0).getBio());
        RecyclerView list = activity.findViewById(R.id.recyclerview1);
        assertEquals(1, list.getAdapter().getItemCount());

        // A second download of the same link must not add another row to the Profiles table.
        download(activity, "http://www.instagram.com/ali/");
        // The looper is idled so that any late insert would have happened before counting.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, rows());
    }

    @Test
    public void linkContainedInSavedOneIsStillSavedAndNullBioReadsNoBio() throws Exception {
        serveProfile("alireza", "\"x\"");
        serveProfile("ali", "null");
        MainActivity activity = start();
        // The longer name is downloaded twice and then the shorter name. The repeat is a
        // duplicate, but the shorter link is contained in a saved one and must still be saved,
        // giving two entries.
        download(activity, "http://www.instagram.com/alireza");
        download(activity, "http://www.instagram.com/alireza");
        download(activity, "http://www.instagram.com/ali");
        waitFor(() -> FragmentProfile.list1.size() == 2);
        // The list is newest first, so position 0 is the profile served with a null biography,
        // which reads No Bio.
        assertEquals("No Bio", FragmentProfile.list1.get(0).getBio());
    }

    @Test
    public void unknownAddressOrMissingPictureToastsAndDismissesSpinner() throws Exception {
        MainActivity activity = start();
        // No page exists for this name, so the wrong-address toast is shown.
        download(activity, "http://www.instagram.com/nobody/");
        assertEquals("آدرس پروفایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        // A page that is served but holds no profile data gives the same toast.
        server.put("www.instagram.com/accounts/login/index.html", "<html>login</html>");
        download(activity, "http://www.instagram.com/accounts/login/");
        assertEquals("آدرس پروفایل مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());
        serveProfile("nopic", "\"x\"");
        // The page is present but its picture is removed, so the save fails with the failure toast
        // and no row is stored.
        assertTrue(new File(server.root, "cdn.example/nopic_n.jpg").delete());
        download(activity, "http://www.instagram.com/nopic/");
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    @Test
    public void rowWithoutPictureOpensNoOtherFileAndItsFailedDownloadEnds() throws Exception {
        serveProfile("reza", "\"a\"");
        serveProfile("sam", "\"b\"");
        MainActivity activity = start();
        download(activity, "http://www.instagram.com/reza/");
        download(activity, "http://www.instagram.com/sam/");
        // The first profile loses both its saved picture and its served copy, so its redownload
        // cannot succeed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "InstaDownload/reza_n.jpg").delete());
        assertTrue(new File(server.root, "cdn.example/reza_n.jpg").delete());
        // The list is rebuilt so that rows reflect the deleted file.
        FragmentProfile.addnew();
        RecyclerView list = activity.findViewById(R.id.recyclerview1);
        // Both views come from the holder at position 0, the newer profile, before it is rebound.
        // The clicks below therefore act through whatever the rebind set.
        View again = DownloadsTest.row(list, 0, R.id.img_download_again_post);
        View picture = DownloadsTest.row(list, 0, R.id.img_profile_downloads);
        // Sam's row is bound to reza's, as when the list recycles it.
        DownloadsTest.bindAgain(list, 0, 1);
        shadowOf(activity).clearNextStartedActivities();
        // After rebinding, the row stands for the profile whose picture is gone, so clicking the
        // picture starts nothing even though the holder first showed a saved file.
        picture.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        again.performClick();
        // The redownload fails, and the spinner must still close.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowActionsCopyRedownloadAndDelete() throws Exception {
        serveProfile("ali", "\"bio of ali\"");
        MainActivity activity = start();
        download(activity, "http://www.instagram.com/ali/");
        File picture = new File(Environment.getExternalStorageDirectory(), "InstaDownload/ali_n.jpg");
        assertTrue(picture.delete());
        // Rebuilding the list lets the row see the deleted file and show its download-again icon.
        FragmentProfile.addnew();
        RecyclerView list = activity.findViewById(R.id.recyclerview1);
        DownloadsTest.row(list, 0, R.id.img_copy_post).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button places the biography on the clipboard.
        assertEquals("bio of ali", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        View again = DownloadsTest.row(list, 0, R.id.img_download_again_post);
        assertEquals(View.VISIBLE, again.getVisibility());
        again.performClick();
        // The picture is written again, and the icon hides once the row refreshes.
        waitFor(() -> picture.length() > 0 && again.getVisibility() == View.GONE);

        DownloadsTest.row(list, 0, R.id.img_delete_post).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> FragmentProfile.list1.isEmpty());
        assertEquals(0, rows());
        // After the last row goes, the help text shows as the empty state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_help_downloads).getVisibility());
    }

    /** Auto download: a profile link copied while power is on is saved and previewed. */
    @Test
    public void copiedLinkIsSavedAndPreviewedOnlyWhilePowerIsOn() throws Exception {
        serveProfile("ali", "\"hello\"");
        MainActivity activity = start();
        // The service is created by hand so that it reacts to the clips set below.
        Robolectric.buildService(DownloadService.class).create();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/ali/"));
        // With show_preview at its default, the save ends in an AlertDialog preview.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ali", ((TextView) preview.findViewById(R.id.txt_profile_post)).getText().toString());
        assertEquals("hello", ((TextView) preview.findViewById(R.id.txt_content_post)).getText().toString());
        // The profile is already stored when the preview shows. The preview's delete button
        // removes that row.
        assertEquals(1, rows());
        preview.findViewById(R.id.img_delete_post).performClick();
        assertEquals(0, rows());

        activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("show_preview", false).apply();
        // The dialog record is reset so that the null check below sees only this round.
        ShadowDialog.reset();
        // A query is appended so that each clip's text differs from the one before.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/ali/?again"));
        waitFor(() -> rows() == 1);
        assertNull(ShadowDialog.getLatestDialog());

        // With power set to off, the copied link is ignored: after a simulated second, the count
        // is unchanged.
        activity.getSharedPreferences("power", Context.MODE_PRIVATE).edit().putString("power", "off").apply();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/ali/?off"));
        shadowOf(activity.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, rows());
    }

    /**
     * Counts rows of the Profiles table through MainActivity's static database helper.
     */
    static int rows() {
        return (int) android.database.DatabaseUtils.queryNumEntries(MainActivity.database.getReadableDatabase(), "Profiles");
    }
}
