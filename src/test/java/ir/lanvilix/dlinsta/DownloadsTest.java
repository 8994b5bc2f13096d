/*
 * Drives post downloads end to end through the home tab, against pages and files put on the local
 * server. It then checks the saved files in the InstaDownload folder of external storage, the
 * static FragmentDownloads.list1, the Downloads table and the row views of the downloads tab.
 * servePost writes a post page whose og meta tags name the picture, an optional video and a
 * caption, and it also serves the files they point to. download, openDownloads and row go through
 * the same views a user would. Each step waits with waitFor, because fetching and saving finish on
 * other threads and report back through the main looper.
 */
package ir.lanvilix.dlinsta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.Adapter.Adapter_Recycler_Downloads;
import ir.lanvilix.dlinsta.Fragment.FragmentDownloads;
import ir.lanvilix.dlinsta.Service.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class DownloadsTest extends AppTest {

    /** Serves post id by sara; a video when video is set, with the picture as its thumbnail. */
    void servePost(String id, boolean video) throws Exception {
        // The og:video tag is added only for video posts. For a picture post, media stays empty
        // and the page carries only the image and caption tags.
        String media = video ? "<meta property=\"og:video\" content=\"https://video.example/" + id + ".mp4\" />" : "";
        // The page is stored as index.html under host and path, so the server answers the post
        // address with it. The body holds the profile picture and username as JSON, which the list
        // later reports as the profile name.
        server.put("www.instagram.com/p/" + id + "/index.html", "<html><head><meta property=\"og:image\" content=\"http://cdn.example/" + id + ".jpg\" />" + media
                + "<meta property=\"og:description\" content=\"caption " + id + "\" /></head><body>{\"profile_pic_url\":\"http://cdn.example/sara.jpg\",\"username\":\"sara\"}</body></html>");
        // The picture is a real JPEG from ProfileTest.jpeg, so image decoding gets valid bytes.
        // The video is plain text, so its saved content can be compared exactly.
        server.put("cdn.example/" + id + ".jpg", ProfileTest.jpeg());
        server.put("video.example/" + id + ".mp4", "video " + id);
    }

    /**
     * Saved media is looked up in the InstaDownload folder under the file name of its media
     * address, for example a1.jpg or v1.mp4.
     */
    static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "InstaDownload/" + name);
    }

    /** Downloads post id from the home tab and waits for its file. */
    static void download(MainActivity activity, String id, String file) throws Exception {
        // The helper types the link, presses download and waits only for the spinner to close. The
        // file may be written after that, which is why a second wait is needed.
        ProfileTest.download(activity, "http://www.instagram.com/p/" + id + "/");
        waitFor(() -> saved(file).exists());
    }

    /**
     * Position 3 of the bottom navigation holds FragmentDownloads, as MainActivityTest checks.
     */
    static RecyclerView openDownloads(MainActivity activity) {
        MainActivityTest.tab(activity, 3);
        return activity.findViewById(R.id.recyclerview1);
    }

    /**
     * A holder exists only once layout has bound that position, which can happen after the list
     * data loads. The lookup is therefore retried until it is non-null.
     */
    static View row(RecyclerView list, int position, int id) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void imageAndVideoPostsAreSavedAndListed() throws Exception {
        servePost("a1", false);
        servePost("v1", true);
        MainActivity activity = start();
        // The picture is saved first and the video second, so the video becomes the newest entry.
        download(activity, "a1", "a1.jpg");
        download(activity, "v1", "v1.mp4");
        openDownloads(activity);
        assertTrue(saved("a1.jpg").length() > 0);
        assertEquals("video v1", new String(java.nio.file.Files.readAllBytes(saved("v1.mp4").toPath())));
        // Both downloads are in the shared static list, newest first: the video at 0 and the
        // picture at 1.
        assertEquals(2, FragmentDownloads.list1.size());
        assertEquals("video", FragmentDownloads.list1.get(0).getType());
        assertEquals("image", FragmentDownloads.list1.get(1).getType());
        // The profile name comes from the body JSON and the content from og:description of the
        // served page.
        assertEquals("sara", FragmentDownloads.list1.get(1).getProfile_name());
        assertEquals("caption a1", FragmentDownloads.list1.get(1).getContent());
    }

    @Test
    public void missingImageIsDownloadedAgain() throws Exception {
        servePost("a1", false);
        MainActivity activity = start();
        download(activity, "a1", "a1.jpg");
        // Only the file is deleted; the database row stays, which is what makes the row offer its
        // download-again icon.
        assertTrue(saved("a1.jpg").delete());
        View again = row(openDownloads(activity), 0, R.id.img_download_again_post);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        // Both conditions are waited on: the file is written again, and the row refreshes and
        // hides the icon.
        waitFor(() -> saved("a1.jpg").exists() && again.getVisibility() == View.GONE);
    }

    @Test
    public void missingVideoIsFetchedAgainThroughItsPage() throws Exception {
        servePost("v1", true);
        MainActivity activity = start();
        download(activity, "v1", "v1.mp4");
        assertTrue(saved("v1.mp4").delete());
        // Changing the served video means the file that reappears on disk must have been fetched
        // again from the server.
        server.put("video.example/v1.mp4", "second copy");
        View again = row(openDownloads(activity), 0, R.id.img_download_again_post);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.performClick();
        // spotagain is the adapter's static progress dialog. Waiting for it to close ensures the
        // redownload has ended before the content is compared.
        waitFor(() -> saved("v1.mp4").exists() && !Adapter_Recycler_Downloads.spotagain.isShowing());
        assertEquals("second copy", new String(java.nio.file.Files.readAllBytes(saved("v1.mp4").toPath())));
    }

    /** Binds the holder of row from to row to, as when the list recycles it. */
    static void bindAgain(RecyclerView list, int from, int to) {
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(from), to);
    }

    @Test
    public void failedVideoRedownloadClosesItsDialogAndNamesNoLaterFile() throws Exception {
        servePost("v2", true);
        MainActivity activity = start();
        download(activity, "v2", "v2.mp4");
        assertTrue(saved("v2.mp4").delete());
        // With the page removed, the first redownload cannot fetch the post.
        assertTrue(new File(server.root, "www.instagram.com/p/v2/index.html").delete());
        RecyclerView list = openDownloads(activity);
        // The test runs two rounds: first with the page missing, then with a page that has no
        // og:video tag. Each round must close the dialog.
        for (int i = 0; i < 2; i++) {
            View again = row(list, 0, R.id.img_download_again_post);
            waitFor(() -> again.getVisibility() == View.VISIBLE);
            again.performClick();
            waitFor(() -> !Adapter_Recycler_Downloads.spotagain.isShowing());
            // The page comes back without its video.
            server.put("www.instagram.com/p/v2/index.html", "<html>no video</html>");
            // The downloads list is rebuilt before the next round reads row 0 again.
            FragmentDownloads.addnew();
        }
        // The latest toast is the same failure text that a failed picture download shows in
        // ProfileTest.
        assertEquals("دانلود فایل انجام نشد", ShadowToast.getTextOfLatestToast());
        servePost("a2", false);
        // Back on the home tab at position 4, a later picture post must still be saved under its
        // own name, a2.jpg, which the helper waits for.
        MainActivityTest.tab(activity, 4);
        download(activity, "a2", "a2.jpg");
    }

    @Test
    public void rowOfMissingVideoBoundToSavedOneHidesDownloadAgain() throws Exception {
        servePost("v4", true);
        servePost("v5", true);
        MainActivity activity = start();
        download(activity, "v4", "v4.mp4");
        // v5 is downloaded last, so it sits at position 0, and its file is the one removed.
        download(activity, "v5", "v5.mp4");
        assertTrue(saved("v5.mp4").delete());
        RecyclerView list = openDownloads(activity);
        View again = row(list, 0, R.id.img_download_again_post);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        // The holder that showed the missing v5 is rebound to position 1, the saved v4. Binding
        // must set the icon back to GONE, or the recycled holder would keep VISIBLE.
        bindAgain(list, 0, 1);
        assertEquals(View.GONE, again.getVisibility());
    }

    @Test
    public void deleteRemovesRowAndShowsEmptyStateAfterLast() throws Exception {
        servePost("a1", false);
        MainActivity activity = start();
        download(activity, "a1", "a1.jpg");
        RecyclerView list = openDownloads(activity);
        // While one download exists, the empty-state image stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.img_no_image).getVisibility());
        // The delete icon opens an AlertDialog, and its positive button confirms the removal.
        row(list, 0, R.id.img_delete_post).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> FragmentDownloads.list1.isEmpty());
        // The entry must be gone from the Downloads table as well as from the in-memory list.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(MainActivity.database.getReadableDatabase(), "Downloads"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_no_image).getVisibility());
    }

    @Test
    public void copiedPostLinkIsSavedByAutoDownload() throws Exception {
        servePost("a1", false);
        MainActivity activity = start();
        // The service is created by hand so that the clip set next is picked up and the post saved
        // without any button press.
        Robolectric.buildService(DownloadService.class).create();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", "http://www.instagram.com/p/a1/"));
        waitFor(() -> saved("a1.jpg").exists());
    }

    @Test
    public void unknownPostAddressToasts() throws Exception {
        MainActivity activity = start();
        // No page is served at this path, so the fetch fails and the wrong-address toast is shown.
        ProfileTest.download(activity, "http://www.instagram.com/p/none/");
        assertEquals("آدرس پست مورد نظر اشتباه می باشد", ShadowToast.getTextOfLatestToast());
    }
}
