/*
 * Shows saved profile entries as cards holding a bio, a profile name and an image that is read
 * from the InstaDownload folder on external storage. When that file cannot be decoded, the row
 * shows a re-download button instead. The button fetches the image link with Glide, shows the
 * result, writes it back as a JPEG under the same name and may trigger a media scan. Other row
 * buttons delete the entry from the Profiles table and the shared list, share the file, or copy
 * the bio. Deleting the last row reveals the empty-state views that were passed to the
 * constructor.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import dmax.dialog.SpotsDialog;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.DataModel.DataModel2;
import ir.lanvilix.dlinsta.Fragment.FragmentProfile;
import ir.lanvilix.dlinsta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Adapter_Recycler_Profiles extends RecyclerView.Adapter<Adapter_Recycler_Profiles.ViewHolder> {

    /**
     * The two help texts and the image below are empty-state views owned by the screen; this
     * adapter only gives them a font and makes them visible once the list becomes empty.
     */
    private Context context;
    private List<DataModel2> data;
    private TextView txt_help_downloads, txt_help_downloads2;
    private ImageView img_no_image;

    /**
     * The offline toast appears only when the list is non-empty, since an empty list has nothing
     * that could need downloading.
     */
    public Adapter_Recycler_Profiles(Context context, List<DataModel2> list , TextView txt_help_downloads , TextView txt_help_downloads2 ,ImageView img_no_image) {

        this.context = context;
        this.data = list;
        this.txt_help_downloads = txt_help_downloads;
        this.txt_help_downloads2 = txt_help_downloads2;
        this.img_no_image = img_no_image;
        if (!isNetworkConnect()) {
            if (list.size() != 0) {
                Toast.makeText(context, "اینترنت شما وصل نمی باشد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_items_profiles, parent,false);
        return new ViewHolder(view);
    }

    private boolean isNetworkConnect()
    {
        // Reports a connection only when an active network exists and is connected; a null active
        // network counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final DataModel2 dataModel2 = this.data.get(position);
        holder.txt_content.setText(dataModel2.getBio());
        holder.txt_profile.setText(dataModel2.getProfile_name());

        // For example, a profile value of "a.jpg" gives the external storage root followed by
        // /InstaDownload/a.jpg; the download path and the open and share handlers build the same
        // file name.
        String path = Environment.getExternalStorageDirectory().getPath()+"/InstaDownload/"+dataModel2.getProfile();
        // decodeFile returns null for a missing or unreadable file, so the view can end up with no
        // drawable or with a BitmapDrawable holding no bitmap; hasImage accepts neither.
        holder.img_profile.setImageBitmap(BitmapFactory.decodeFile(path));
        // Reset on every bind, because a recycled holder may still show the button from an earlier
        // row.
        holder.img_download_again.setVisibility(View.GONE);
        if (!hasImage(holder.img_profile)) {
            holder.img_download_again.setVisibility(View.VISIBLE);
            // A recycled holder may still open an earlier row's file.
            holder.img_profile.setOnClickListener(null);

            holder.img_download_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog stays open until one of the Glide callbacks below
                    // dismisses it.
                    final SpotsDialog spot = new SpotsDialog(context, "در حال دانلود ...");
                    spot.show();
                    //set font
                    TextView txttitle = spot.findViewById(R.id.dmax_spots_title);
                    if (txttitle != null)
                        txttitle.setTypeface(MainActivity.fontLight);

                    Glide.with(context)
                            .load(dataModel2.getImage_link())
                            .asBitmap()
                            .fitCenter()
                            .centerCrop()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // On failure nothing is written and the re-download button
                                    // stays visible, so the user can retry.
                                    spot.dismiss();
                                    Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResourceReady(Bitmap resources, GlideAnimation<? super Bitmap> arg1) {
                                    // The image is shown and the button hidden before the write,
                                    // so the row looks downloaded even if saving fails.
                                    spot.dismiss();
                                    holder.img_profile.setImageBitmap(resources);
                                    holder.img_download_again.setVisibility(View.GONE);
                                    File sdcardpath = Environment.getExternalStorageDirectory();
                                    File folder = new File(sdcardpath.getAbsolutePath() + "/InstaDownload/");
                                    // mkdir creates only this one folder level under the storage
                                    // root.
                                    if (!folder.exists()) {
                                        folder.mkdir();
                                    }

                                    // Uses the same name that onBindViewHolder decodes, so a later
                                    // bind finds the file and takes the open-file branch.
                                    final File file = new File(folder, dataModel2.getProfile());
                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream(file);
                                        resources.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, "دانلود فایل انجام نشد", Toast.LENGTH_SHORT).show();
                                        // Returning here skips the gallery scan when no file was
                                        // written.
                                        return;
                                    }
                                    //for save gallery
                                    SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
                                    // Defaults to true, so gallery scanning is on until the
                                    // setting is saved as false.
                                    boolean gallery = sharedPreferences.getBoolean("save_gallery", true);

                                    if (gallery) {
                                        // The scanner broadcast lets gallery apps index the new
                                        // file.
                                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri contentUri = Uri.fromFile(file);
                                        mediaScanIntent.setData(contentUri);
                                        context.sendBroadcast(mediaScanIntent);
                                    }
                                }
                            });
                }
            });
        }else {
            holder.img_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", dataModel2.getProfile());
                    intent.setDataAndType(Uri.parse("file://" + file), "image/jpg");
                    context.startActivity(Intent.createChooser(intent, "باز کردن با ..."));
                }
            });
        }

        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.mydialogtheme);
                dialogBuilder.setTitle("حذف پست");
                dialogBuilder.setMessage("آیا مایل به حذف این پست هستید ؟");
                dialogBuilder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The database helper is a static field on MainActivity, shared with the
                        // rest of the app.
                        SQLiteDatabase sql = MainActivity.database.getWritableDatabase();
                        sql.execSQL("DELETE FROM Profiles WHERE id=" + dataModel2.getId());
                        // getItemCount reads the list given to the constructor, while this removes
                        // from FragmentProfile.list1, so the row count only drops if both are the
                        // same list; the position is the one captured when this row was bound.
                        FragmentProfile.list1.remove(position);
                        notifyItemRemoved(position);
                        // Rebinds the rows after the removed one so their handlers capture their
                        // new positions; for example, removing index 1 from five items rebinds
                        // from index 1 over the four that remain.
                        notifyItemRangeChanged(position, FragmentProfile.list1.size());
                        if (FragmentProfile.list1.size() == 0)
                        {
                            txt_help_downloads.setVisibility(View.VISIBLE);
                            txt_help_downloads2.setVisibility(View.VISIBLE);
                            img_no_image.setVisibility(View.VISIBLE);

                        }
                    }
                });
                // The negative button only closes the dialog.
                dialogBuilder.setNegativeButton("نه", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                // Fonts are applied after show(), and each lookup below may return null, hence the
                // checks.
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

                //set font
                TextView txtmessage = dialog.findViewById(android.R.id.message);
                if(txtmessage!=null)
                    txtmessage.setTypeface(MainActivity.fontLight);

                TextView txttitle = dialog.findViewById(R.id.alertTitle);
                if(txttitle!=null)
                    txttitle.setTypeface(MainActivity.fontLight);

                Button btn1 = dialog.findViewById(android.R.id.button1);
                if(btn1!=null)
                    btn1.setTypeface(MainActivity.fontLight);

                Button btn2 = dialog.findViewById(android.R.id.button2);
                if(btn2!=null)
                    btn2.setTypeface(MainActivity.fontLight);

                Button btn3 = dialog.findViewById(android.R.id.button3);
                if(btn3!=null)
                    btn3.setTypeface(MainActivity.fontLight);
            }
        });
        holder.img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the saved file by its file URI, using the same path the bind code reads.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/InstaDownload/", dataModel2.getProfile())));
                context.startActivity(Intent.createChooser(share, "اشتراک با ..."));
            }
        });
        holder.img_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the bio, the same text shown in txt_content.
                setClipboard(context , dataModel2.getBio());
            }
        });
    }

    // true when the view shows a drawable that is not an empty bitmap
    private boolean hasImage(ImageView view) {
        // A drawable that is not a BitmapDrawable counts as an image without further checks.
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
        }
        return hasImage;
    }

    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is fixed; only the text varies, and a toast confirms the copy.
        ClipData clip = ClipData.newPlainText("Copied text", text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "متن در حافظه ذخیره شد", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor.
        return this.data.size();
    }

    /**
     * An inner class rather than a static one, because it sets fonts on the adapter's help views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_profile , img_share , img_copy , img_delete,img_download_again;
        TextView txt_profile, txt_content;
        RecyclerView recyclerView;
        CardView card_post;

        public ViewHolder(View itemView) {
            super(itemView);

            card_post = itemView.findViewById(R.id.card_item_downloads);
             img_profile = itemView.findViewById(R.id.img_profile_downloads);
            txt_profile = itemView.findViewById(R.id.txt_profile_post);
            txt_content = itemView.findViewById(R.id.txt_content_post);
            img_share = itemView.findViewById(R.id.img_share_post);
            img_copy = itemView.findViewById(R.id.img_copy_post);
            img_delete = itemView.findViewById(R.id.img_delete_post);
            img_download_again = itemView.findViewById(R.id.img_download_again_post);
            recyclerView = itemView.findViewById(R.id.recyclerview1);

            //set font
            txt_content.setTypeface(MainActivity.fontLight);
            txt_profile.setTypeface(MainActivity.fontLight);

            // Hidden by default; onBindViewHolder shows it only when the image file fails to
            // decode.
            img_download_again.setVisibility(View.GONE);
            // These shared help views get their font again each time a holder is created.
            txt_help_downloads.setTypeface(MainActivity.fontLight);
            txt_help_downloads2.setTypeface(MainActivity.fontLight);



        }
    }


}
