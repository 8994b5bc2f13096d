/*
 * Binds saved download records into list cards that show the poster's name and picture, the
 * caption, and the media file kept under the InstaDownload folder on external storage. Images are
 * decoded from the local file; when it is missing, a re-download button fetches the image URL
 * through Glide and writes it back as a JPEG. Videos whose file is missing get a re-download that
 * loads the thumbnail, then fetches the post page with Volley, pulls the og:video URL out of it
 * and hands that to DownloadFile, sharing the static dialog and the "downloadagain" preferences
 * with it. Each card also offers share, copy-caption and delete, where delete removes the database
 * row and the entry in FragmentDownloads.list1 and shows the empty-state views once that list is
 * empty. Fonts and the database come from static fields of MainActivity.
 */
package ir.lanvilix.dlinsta.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import ir.lanvilix.dlinsta.DataModel.DataModel;
import ir.lanvilix.dlinsta.DownloadFile;
import ir.lanvilix.dlinsta.Fragment.FragmentDownloads;
import ir.lanvilix.dlinsta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class Adapter_Recycler_Downloads extends RecyclerView.Adapter<Adapter_Recycler_Downloads.ViewHolder> {
    private Context context;
    private List<DataModel> list;
    /**
     * Empty-state views owned by the hosting screen; they are made visible after the last row is
     * deleted, and each new ViewHolder sets their font.
     */
    private TextView txt_help_downloads;
    private TextView txt_help_downloads2;
    private ImageView img_no_image;

    public static SpotsDialog spotagain;

    /**
     * The offline toast is shown only when there are rows to display, because an empty list loads
     * nothing from the network.
     */
    public Adapter_Recycler_Downloads(Context context, List<DataModel> list, TextView txt_help, TextView txt_help2, ImageView img_no_image) {
        this.context = context;
        this.list = list;
        this.txt_help_downloads = txt_help;
        this.txt_help_downloads2 = txt_help2;
        this.img_no_image = img_no_image;

        if (!isNetworkConnect() && list.size() != 0) {
            Toast.makeText(context, "اینترنت شما وصل نمی باشد", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Adapter_Recycler_Downloads.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the item layout params from the
        // RecyclerView, which then attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_items_downloads, parent, false);
        return new Adapter_Recycler_Downloads.ViewHolder(view);
    }

    /**
     * A null active network means no connection at all, so the null check comes first and the
     * result is false in that case.
     */
    private boolean isNetworkConnect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    @Override
    public void onBindViewHolder(final Adapter_Recycler_Downloads.ViewHolder holder, final int position) {
        // Every visible element is set on each bind because holders are recycled: a holder can
        // still carry the bitmap, overlay visibility and listeners of the row it showed before.
        final DataModel data = list.get(position);

        holder.txt_profile.setText(data.getProfile_name());
        Glide.with(context).load(data.getProfile_pic_link()).centerCrop().fitCenter().into(holder.img_profile);

        // The local file name is data.getImage(); the same folder and name are rebuilt below for
        // viewing, sharing, saving and the existence check.
        final String path = Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/" + data.getImage();
        if (data.getType().equals("image")) {

            // decodeFile returns null when the file is missing or cannot be decoded, and hasImage
            // below then reports no image, which is how a deleted image file is detected.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            holder.img_post.setImageBitmap(bitmap);
            // Both overlays are hidden first so a recycled holder does not keep the play or
            // re-download button of a video row.
            holder.img_play.setVisibility(View.GONE);
            holder.img_download_again.setVisibility(View.GONE);

            // A view given a null bitmap can still hold a BitmapDrawable whose bitmap is null,
            // which hasImage treats as empty.
            if (!hasImage(holder.img_post)) {
                holder.img_download_again.setVisibility(View.VISIBLE);
                holder.img_download_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This dialog is local to the click, unlike the static one used for
                        // videos, because only the Glide callbacks here need to close it.
                        final SpotsDialog spot = new SpotsDialog(context, "در حال دانلود ...");
                        spot.show();
                        TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
                        if (txttitle != null) {
                            txttitle.setTypeface(MainActivity.fontLight);
                        }

                        // Glide downloads the original image URL and delivers a Bitmap instead of
                        // loading straight into the view, so the same bitmap can be both shown and
                        // written to disk.
                        Glide.with(context)
                                .load(data.getImage_link())
                                .asBitmap()
                                .fitCenter()
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // The dialog is dismissed before the file is written, so a
                                        // write failure is reported only through the toast in the
                                        // catch block.
                                        spot.dismiss();
                                        holder.img_post.setImageBitmap(resource);
                                        holder.img_download_again.setVisibility(View.GONE);

                                        File sdcardpath = Environment.getExternalStorageDirectory();
                                        // mkdir creates just the one folder level, which is enough
                                        // here because the external storage root already exists.
                                        final File folder = new File(sdcardpath.getAbsolutePath() + "/InstaDownload/");
                                        if (!folder.exists()) {
                                            folder.mkdir();
                                        }
                                        File dest = new File(folder, data.getImage());
                                        FileOutputStream out = null;
                                        try {
                                            out = new FileOutputStream(dest);
                                            // The saved file is the decoded bitmap re-encoded as
                                            // JPEG at quality 100 under the original name, so a
                                            // later bind finds it through decodeFile.
                                            resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            out.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // The "save_gallery" setting defaults to true, so without
                                        // a stored value the new file is announced to the media
                                        // scanner and appears in gallery apps.
                                        boolean save = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("save_gallery", true);
                                        if (save) {
                                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            Uri contentUri = Uri.fromFile(dest);
                                            mediaScanIntent.setData(contentUri);
                                            context.sendBroadcast(mediaScanIntent);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        spot.dismiss();
                                        Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
            } else {
                // The viewer opens only for rows whose local image decoded; the chooser lets the
                // user pick the app.
                holder.img_post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
                        intent.setDataAndType(Uri.parse("file://" + file), "image/jpg");
                        context.startActivity(Intent.createChooser(intent, "باز کردن با ..."));
                    }
                });
            }

        } else {
            // A missing video file is detected by existence only. The thumbnail always comes from
            // getImage_link(), not from the local file. Both overlays are reset, as for images.
            holder.img_play.setVisibility(View.GONE);
            holder.img_download_again.setVisibility(View.GONE);
            // Existence is checked against the same folder and name that DownloadFile is expected
            // to write to during a re-download.
            final File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
            if (!file2.exists()) {
                // Clearing the bitmap removes a thumbnail left over from the row this holder
                // showed before.
                holder.img_post.setImageBitmap(null);
                holder.img_download_again.setVisibility(View.VISIBLE);
                holder.img_download_again.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // These entries are written before any network work; the "type" entry is
                        // removed again on every failure path through downloadAgainFailed.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("downloadagain", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("type", "again");
                        editor.putString("name", data.getImage());
                        editor.apply();


                        // Kept in a public static field instead of a local, so that DownloadFile
                        // can close it once the video is saved. A failure below closes it here.
                        spotagain = new SpotsDialog(context, "در حال دانلود ...");
                        spotagain.show();
                        TextView txttitle = spotagain.findViewById(R.id.dmax_spots_title);
                        if (txttitle != null) {
                            txttitle.setTypeface(MainActivity.fontLight);
                        }

                        // The page request is made only after the thumbnail arrives, so a
                        // thumbnail failure ends the whole re-download before the post page is
                        // fetched.
                        Glide.with(context).load(data.getImage_link()).asBitmap().fitCenter().centerCrop().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                downloadAgainFailed("دانلود فایل انجام نشد");
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                holder.img_post.setImageBitmap(resource);
                                holder.img_download_again.setVisibility(View.GONE);
                                holder.img_play.setVisibility(View.VISIBLE);

                                // A new request queue is created for each re-download click.
                                RequestQueue queue = Volley.newRequestQueue(context);
                                StringRequest stringRequest = new StringRequest(Request.Method.GET, data.getPost_link(), new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        // StringRequest decodes the body with the charset from the
                                        // response headers, falling back to ISO-8859-1. Encoding
                                        // back to ISO-8859-1 recovers the raw bytes, which are
                                        // then read as UTF-8. If either step throws, str stays ""
                                        // and the split below has no second part, as in a page
                                        // without og:video.
                                        byte bt[] = new byte[0];
                                        try {
                                            // If the ISO-8859-1 step throws, bt stays empty, str
                                            // becomes "" and the parse below fails into the catch.
                                            bt = response.getBytes("ISO-8859-1");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String str = "";
                                        try {
                                            str = new String(bt, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // Pull the video URL out of the page's og:video meta tag
                                        String str4[];
                                        try {
                                            String str1[] = str.split("og:video");
                                            String str2[] = str1[1].split("/>");
                                            String str3[] = str2[0].split("https://");
                                            str4 = str3[1].split("\"");
                                        } catch (ArrayIndexOutOfBoundsException e) {
                                            downloadAgainFailed("دانلود فایل انجام نشد");
                                            return;
                                        }
                                        // The dialog stays open at this point; DownloadFile is
                                        // left to dismiss spotagain once it finishes.
                                        new DownloadFile(context, "https://" + str4[0]);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // The Volley error text is shown in the toast after the
                                        // dialog is closed.
                                        downloadAgainFailed("error : " + error);
                                    }
                                });
                                queue.add(stringRequest);

                                // The play listener is attached only once the thumbnail has
                                // arrived, and it opens the local file by the same path.
                                holder.img_play.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
                                        intent.setDataAndType(Uri.parse("file://" + file), "video/*");
                                        context.startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // For a saved video the thumbnail still comes from the remote image link, and the
                // play button appears only once it loads.
                Glide.with(context).load(data.getImage_link()).asBitmap().fitCenter().centerCrop().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A holder rebound to another row meanwhile keeps that row's thumbnail.
                        if (holder.getAdapterPosition() != position) {
                            return;
                        }
                        holder.img_post.setImageBitmap(resource);
                        holder.img_play.setVisibility(View.VISIBLE);

                        holder.img_play.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage());
                                intent.setDataAndType(Uri.parse("file://" + file), "video/*");
                                context.startActivity(intent);
                            }
                        });
                    }
                });
            }
        }

        holder.txt_content.setText(data.getContent());

        // The MIME type follows the row type, and the stream is a file URI for the local copy
        // under InstaDownload.
        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (data.getType().equals("image"))
                    intent.setType("image/jpg");
                else intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", data.getImage())));
                context.startActivity(Intent.createChooser(intent, "اشتراک با ..."));
            }
        });
        holder.img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClipboard copies the caption and confirms with a toast.
                setClipboard(context, data.getContent());
            }
        });
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion waits for confirmation in a themed dialog; the negative button does
                // nothing and just lets the dialog close.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.mydialogtheme);
                dialogBuilder.setTitle("حذف پست");
                dialogBuilder.setMessage("آیا مایل به حذف این پست هستید ؟");
                dialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row is removed from the Downloads table by its id, then from the
                        // shared list, then from the view.
                        final SQLiteDatabase sql = MainActivity.database.getWritableDatabase();
                        sql.execSQL("DELETE FROM Downloads WHERE id=?", new Object[]{data.getId()});
                        // The position used is the one captured at bind time;
                        // notifyItemRangeChanged rebinds the rows after it so their listeners
                        // capture their new, shifted positions.
                        FragmentDownloads.list1.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, FragmentDownloads.list1.size());
                        // When the last row goes, the empty-state views passed to the constructor
                        // are shown.
                        if (FragmentDownloads.list1.size() == 0) {
                            txt_help_downloads.setVisibility(View.VISIBLE);
                            txt_help_downloads2.setVisibility(View.VISIBLE);
                            img_no_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
                dialogBuilder.setNegativeButton("نه", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

                // The dialog is shown before its views are looked up, so they exist when the font
                // is applied; each lookup is null-checked before use.
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
                TextView txtmessage = dialog.findViewById(android.R.id.message);
                if (txtmessage != null) {
                    txtmessage.setTypeface(MainActivity.fontLight);
                }
                TextView txttitle = dialog.findViewById(R.id.alertTitle);
                if (txttitle != null) {
                    txttitle.setTypeface(MainActivity.fontLight);
                }
                Button btn1 = dialog.findViewById(android.R.id.button1);
                if (btn1 != null) {
                    btn1.setTypeface(MainActivity.fontLight);
                }
                Button btn2 = dialog.findViewById(android.R.id.button2);
                if (btn2 != null) {
                    btn2.setTypeface(MainActivity.fontLight);
                }
                Button btn3 = dialog.findViewById(android.R.id.button3);
                if (btn3 != null) {
                    btn3.setTypeface(MainActivity.fontLight);
                }
            }
        });
    }

    /**
     * Closes the re-download dialog after a video re-download failed, and names the next download
     * by its url again.
     */
    private void downloadAgainFailed(String message) {
        // spotagain is assigned before the Glide and Volley callbacks that call this method can
        // run, so it refers to the dialog of the current re-download.
        spotagain.dismiss();
        // Removing "type" drops the "again" marker written on click while leaving "name" in place.
        context.getSharedPreferences("downloadagain", Context.MODE_PRIVATE).edit().remove("type").apply();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * An ImageView counts as holding an image when it has a drawable and, for a BitmapDrawable,
     * when that drawable's bitmap is not null.
     */
    private boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        // Drawables of other kinds are treated as an image once they are non-null.
        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }
        return hasImage;
    }

    @SuppressWarnings("deprecation")
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "متن در حافظه ذخیره شد", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up every card view once per inflated item, so binds only set content and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_profile;
        ImageView img_post;
        ImageView img_share;
        ImageView img_copy;
        ImageView img_delete;
        ImageView img_play;
        ImageView img_download_again;

        TextView txt_profile;
        TextView txt_content;

        CardView card_post;
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.card_post = itemView.findViewById(R.id.card_item_downloads);
            this.img_profile = itemView.findViewById(R.id.img_profile_downloads);
            this.img_post = itemView.findViewById(R.id.image_post_download);
            this.txt_profile = itemView.findViewById(R.id.txt_profile_post);
            this.txt_content = itemView.findViewById(R.id.txt_content_post);
            this.img_share = itemView.findViewById(R.id.img_share_post);
            this.img_copy = itemView.findViewById(R.id.img_copy_post);
            this.img_delete = itemView.findViewById(R.id.img_delete_post);
            this.img_play = itemView.findViewById(R.id.img_play_post);
            this.img_download_again = itemView.findViewById(R.id.img_download_again_post);
            this.recyclerView = itemView.findViewById(R.id.recyclerview1);

            this.txt_content.setTypeface(MainActivity.fontLight);
            this.txt_profile.setTypeface(MainActivity.fontLight);

            // Both overlays start hidden; onBindViewHolder shows them only for rows that need
            // them.
            this.img_play.setVisibility(View.GONE);
            this.img_download_again.setVisibility(View.GONE);

            // These are the adapter's empty-state views, not part of the item, so their font is
            // set again for every holder created.
            txt_help_downloads.setTypeface(MainActivity.fontLight);
            txt_help_downloads2.setTypeface(MainActivity.fontLight);
        }
    }
}
