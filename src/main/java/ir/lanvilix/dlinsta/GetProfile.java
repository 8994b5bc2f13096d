/*
 * Downloads a profile's picture from a page link: Volley fetches the page text, the picture link
 * is cut out of it, Glide loads that link as a bitmap, and the profile is stored in the Profiles
 * table and saved as a JPEG under InstaDownload on external storage. Control passes only through
 * async callbacks: execute's listener calls getprofileimage, its Glide target calls addtodb, which
 * calls saveImageFile, which ends by opening a preview dialog or refreshing FragmentProfile. The
 * fields res, imglink, filename and bit are filled along this chain and read by later steps, so
 * saving and previewing only work once the bitmap has arrived.
 */
package ir.lanvilix.dlinsta;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import dmax.dialog.SpotsDialog;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.Fragment.FragmentProfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetProfile {

    public String content;
    private Context context;
    private String link;
    private String imglink;
    /**
     * Set in Glide's onResourceReady before addtodb runs; saveImageFile and the preview dialog
     * both read it from here.
     */
    private Bitmap bit;

    private SpotsDialog spot;
    /**
     * The page this instance fetched and the name its image is saved under.
     */
    private String res, filename;
    /**
     * Compared with equals in saveImageFile, so it selects between the preview dialog and the
     * FragmentProfile refresh.
     */
    private String downloadType;


    /**
     * downloadType must not be null. "service" shows the preview dialog after saving, and any
     * other value refreshes FragmentProfile instead.
     */
    public GetProfile(Context context, String link, SpotsDialog spot, String downloadType) {

        this.context = context;
        this.link = link;
        this.spot = spot;
        this.downloadType=downloadType;




    }

    /**
     * Builds a new Volley queue on each call. The spinner is dismissed on a network error, on a
     * page without the picture, or once the image bitmap has loaded or failed to.
     */
    public void execute() {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(context);


        StringRequest sreq = new StringRequest(Request.Method.GET, link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                // Starts empty so that if an encoding were missing, res becomes an empty string
                // and getprofileimage reports a wrong address; Java requires both charsets, so the
                // catches do not run in practice.
                byte[] bt = new byte[0];
                try {
                    // Re-encoding as ISO-8859-1 gets back the raw body bytes when Volley decoded
                    // the body as Latin-1, and decoding them as UTF-8 restores multi-byte text;
                    // for example bytes C3 A9 read as "Ã©" come back as "é".
                    bt = response.getBytes("ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    res = new String(bt, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The returned link is not needed here; the work continues inside Glide's
                // callback.
                getprofileimage(res);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String err = error.toString();
                // The error is classed only by its string form: a NoConnectionError gets the
                // connection toast, and every other failure, such as an HTTP error status, gets
                // the wrong-address toast.
                if (err.contains("NoConnectionError")) {

                    Toast.makeText(context, "اینترنت شما ضعیف یا وصل نمی باشد", Toast.LENGTH_LONG).show();
                    spot.dismiss();
                } else {


                    Toast.makeText(context, "آدرس پروفایل مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
                    spot.dismiss();
                }


            }
        });

        // Queuing starts the request asynchronously, so execute returns before any callback runs.
        queue.add(sreq);
    }

    /**
     * The image is only written when a row is inserted; if an exact duplicate link is found, the
     * method returns early and there is no file, no dialog and no refresh.
     */
    private void addtodb(final String profile_link, final String profile_name, final String profile, final String bio,final String image_link) {



        SQLiteDatabase sql = MainActivity.database.getWritableDatabase();
        // The %...% pattern matches any stored link that contains this one, and any % or _ inside
        // the link also acts as a wildcard, which is why the rows are compared exactly below.
        Cursor c = sql.rawQuery("SELECT profile_link FROM Profiles WHERE profile_link LIKE ?", new String[]{"%" + profile_link + "%"});


        SharedPreferences sharedPreferences = context.getSharedPreferences("firstsave2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        try {
            // On the first save ever, while the "firstsave2" flag is still "no", the row is
            // inserted without the duplicate check, and the flag is then set to "yes" so later
            // saves go through the check.
            if (sharedPreferences.getString("save", "no").equals("no")) {
                sql.execSQL("INSERT INTO Profiles('profile_link','profile_name','profile','profile_bio','image_link') VALUES (?,?,?,?,?)", new Object[]{profile_link, profile_name, profile, bio, image_link});
                editor.putString("save", "yes");
                editor.apply();
               saveImageFile(bit);
                return;
            }

            // With no candidate row there can be no duplicate, so the insert goes ahead at once.
            if (!c.moveToNext()) {
                sql.execSQL("INSERT INTO Profiles('profile_link','profile_name','profile','profile_bio','image_link') VALUES (?,?,?,?,?)", new Object[]{profile_link, profile_name, profile, bio, image_link});
                saveImageFile(bit);
                return;
            }


            // Every matching row is compared exactly; one can be a longer link that merely
            // contains this one.
            do {
                // An exact match counts as already saved, so the method leaves without inserting
                // or writing the image.
                if (c.getString(c.getColumnIndex("profile_link")).equals(profile_link)) {
                    return;
                }
            } while (c.moveToNext());
            sql.execSQL("INSERT INTO Profiles('profile_link','profile_name','profile','profile_bio','image_link') VALUES (?,?,?,?,?)", new Object[]{profile_link, profile_name, profile, bio, image_link});
            saveImageFile(bit);


        } finally {
            // The finally block closes the cursor on each of the early returns as well.
            c.close();
        }


    }

    /**
     * Without the `profile_pic_url_hd":"` marker in the response (a login page, say) the address
     * counts as wrong and null is returned. Example: ".../abc/123_n.jpg?x=1" gives the link
     * ".../abc/123_n.jpg" and the file name "123_n.jpg".
     */
    private String getprofileimage(String res) {

        // b2[1] is everything after the first marker, so the link runs straight from that point.
        String[] b2 = res.split("profile_pic_url_hd\":\"");
        if (b2.length < 2) {
            Toast.makeText(context, "آدرس پروفایل مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
            spot.dismiss();
            return null;
        }
        // split takes a regex, so the dot matches any character; b3[0] is the text up to the first
        // "jpg" that has some character in front of it.
        String[] b3 = b2[1].split(".jpg");
        // The last piece after the final slash becomes the file name, so two links that end in the
        // same segment are saved to the same file.
        String[] b4 = b3[0].split("/");

        imglink = b3[0] + ".jpg";
        filename = b4[b4.length - 1] + ".jpg";


        // The load is asynchronous and its callbacks run later, so the method returns the link
        // before the bitmap exists.
        Glide.with(context).load(imglink).asBitmap().centerCrop().fitCenter().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                bit = resource;
                spot.dismiss();
            // The page link, not the image link, is what addtodb uses as the duplicate key.
            addtodb(link,getprofilename(res),filename,getprofilebio(res),imglink);



            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                spot.dismiss();
                Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
            }
        });


        return b3[0] + ".jpg";
    }



    /**
     * Writes bit to InstaDownload/filename and replaces any file of the same name; it returns the
     * file name, or null after a toast when writing fails, in which case no dialog or refresh
     * happens.
     */
    private String saveImageFile(Bitmap bitmap) {



        File sdcardpath = Environment.getExternalStorageDirectory();
        File mydir = new File(sdcardpath.getAbsolutePath() + "/InstaDownload/");

        if (!mydir.exists()) {
            // mkdir creates only this last level, which is enough because the storage root already
            // exists.
            mydir.mkdir();
        }

        File file = new File(mydir, filename);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, so it gives the least loss in the saved
            // copy.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
            return null;
        }

        SharedPreferences sharedPreferences=context.getSharedPreferences("setting",Context.MODE_PRIVATE);

        // A missing setting counts as true, so the file is scanned into the gallery by default.
        if (sharedPreferences.getBoolean("save_gallery",true)) {

            // The media scanner broadcast makes the new file appear to gallery apps without
            // waiting for a full rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        }
        if (downloadType.equals("service")) {
            showpostondialog();
        }else {
            FragmentProfile.addnew();
        }



        return filename;
    }


    /**
     * Returns the text after the first "username=" up to the next double quote; for example
     * 'username=abc"' gives "abc". With no "username=" in the page, r[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getprofilename(String res) {

        String[] r = res .split("username=");
        String[] r1 = r[1].split("\"");

        return r1[0];
    }


    private String getprofilebio(String res) {


        // Cuts out the biography value so that org.json can unescape it: '"biography":
        // "hi\nthere", "blocked_by_viewer"' is wrapped as '{"biography": "hi\nthere"}' and parses
        // to hi, a real line break, then there. Without either marker, the index access throws.
        String d1[] = res.split("\"biography\"");
        String[] bio = d1[1].split(", \"blocked_by_viewer\"");
        String content = "{\"biography\"" + bio[0] + "}";

        try {

            JSONObject json_data = new JSONObject(content);
            // On Android, getString returns the text "null" for a JSON null, which the check below
            // turns into "No Bio"; if parsing fails, the wrapped raw text is returned instead.
            content = json_data.getString("biography");

            if (content.contains("'") || content.contains("\"")) {

                // Single and double quotes are each replaced with a space, so the returned bio
                // contains neither character.
                content = content.replaceAll("'", " ");
                content = content.replaceAll("\"", " ");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (content.equals("null")) {
            content = "No Bio";
        }
        return content;

    }


    //showing if user enable it
    private void showpostondialog() {

        SharedPreferences sharedPreferences=context.getSharedPreferences("setting",Context.MODE_PRIVATE);
        // A missing setting counts as true, so the preview is shown by default.
        if (!sharedPreferences.getBoolean("show_preview",true)) {
            return;
        }
        AlertDialog.Builder dialogbuil = new AlertDialog.Builder(context, R.style.mydialogtheme2);
        dialogbuil.setView(R.layout.layout_items_profiles);
        dialogbuil.setNeutralButton("بستن",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final AlertDialog dialog = dialogbuil.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The window's current attributes are copied first, so only width, height and gravity
        // change.
        WindowManager.LayoutParams wlp2 = new WindowManager.LayoutParams();
        wlp2.copyFrom(wlp);
        wlp2.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp2.gravity = Gravity.CENTER;

        window.setAttributes( wlp2);






        // This runs after the WRAP_CONTENT width is applied and overrides it, so the dialog ends
        // up full width and as tall as its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        // A system alert window lets the dialog appear over other apps when context is not an
        // Activity; on Android this needs the draw-over-apps permission.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // requestFeature only takes effect if it runs before the content is installed, which is
        // why it comes before show.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // The AlertDialog builds its views during show, so every findViewById below has to come
        // after this call.
        dialog.show();

        TextView txtmessage = dialog.findViewById(android.R.id.message);
        if (txtmessage != null) {
            txtmessage.setTypeface(MainActivity.fontLight);
        }
        TextView txttitle = dialog.findViewById(R.id.alertTitle);
        if (txttitle != null) {
            txttitle.setTypeface(MainActivity.fontLight);
        }
        Button bu;

        // button1, button2 and button3 are the positive, negative and neutral slots; only the
        // neutral close button is set here, and the others are skipped by the null checks.
        bu = dialog.findViewById(android.R.id.button1);
        if (bu != null) {
            bu.setTypeface(MainActivity.fontLight);
        }

        bu = dialog.findViewById(android.R.id.button2);
        if (bu != null) {
            bu.setTypeface(MainActivity.fontLight);
        }

        bu = dialog.findViewById(android.R.id.button3);
        if (bu != null) {
            bu.setTypeface(MainActivity.fontLight);
        }


        CardView card_post = dialog.findViewById(R.id.card_item_downloads);
        ImageView img_profile = dialog.findViewById(R.id.img_profile_downloads);
        TextView txt_profile = dialog.findViewById(R.id.txt_profile_post);
        TextView txt_content = dialog.findViewById(R.id.txt_content_post);

        ImageView img_share = dialog.findViewById(R.id.img_share_post);
        ImageView img_copy = dialog.findViewById(R.id.img_copy_post);
        ImageView img_delete = dialog.findViewById(R.id.img_delete_post);


        if (card_post != null)
            card_post.setCardElevation(0);


        // Re-parses the bio from this fetch's response.
        if (txt_content!=null)
        txt_content.setText(getprofilebio(res));

        if (img_profile != null) {
            // Shows the bitmap already in memory rather than reading the saved file back.
            img_profile.setImageBitmap(bit);


            img_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Rebuilds the path that saveImageFile wrote to, so it depends on filename
                    // still holding this fetch's name.
                    File f2 = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", filename);

                    intent.setDataAndType(Uri.parse("file://" + f2), "image/jpg");
                    // NEW_TASK is needed because context may not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intent);

                }
            });

        }


        if (txt_profile!=null)
        txt_profile.setText(getprofilename(res));
        if (txt_content != null)
            txt_content.setTypeface(MainActivity.fontLight);
        if (txt_profile != null)
            txt_profile.setTypeface(MainActivity.fontLight);


        if (img_share != null)
            img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", filename)));
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                    dialog.dismiss();

                }
            });


        if (img_copy != null) {
            img_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);


                    ClipData clip = null;
                    if (txt_content!=null)
                    clip = ClipData.newPlainText("Copied text", txt_content.getText().toString());


                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, "متن کپی شد", Toast.LENGTH_SHORT).show();

                }
            });

        }


        if (img_delete != null) {
            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    SQLiteDatabase sql = MainActivity.database.getWritableDatabase();

                    // Deletes the row with the largest id, which is the one addtodb just inserted
                    // unless another insert came after it; the image file stays on disk.
                    sql.execSQL("DELETE FROM Profiles WHERE id =(SELECT MAX(id) FROM Profiles)");

                    dialog.dismiss();
                    Toast.makeText(context, "پست مورد نظر حذف شد", Toast.LENGTH_SHORT).show();


                }
            });

        }


    }

}
