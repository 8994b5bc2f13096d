package ir.lanvilix.dlinsta;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dmax.dialog.SpotsDialog;

import ir.lanvilix.dlinsta.Activity.MainActivity;

import java.io.UnsupportedEncodingException;

/**
 * Fetches an Instagram post page, records the post in the Downloads table and saves its media
 * with DownloadFile: the og:video as a video with og:image as its thumbnail, else the og:image.
 */
public class GetPost {

    private Context context;
    private String link;
    private SpotsDialog spot;

    public GetPost(Context context, String link, SpotsDialog spot) {
        this.context = context;
        this.link = link;
        this.spot = spot;
    }

    public void execute() {
        StringRequest request = new StringRequest(Request.Method.GET, link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                spot.dismiss();
                // Same charset repair as GetProfile: Volley read the UTF-8 page as ISO-8859-1.
                String page = response;
                try {
                    page = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String video = meta(page, "og:video");
                String image = meta(page, "og:image");
                if (image == null) {
                    Toast.makeText(context, "آدرس پست مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                String media = video != null ? video : image;
                MainActivity.database.getWritableDatabase().execSQL("INSERT INTO Downloads (profile_name, profile_pic_link, image, type, image_link, post_link, content) VALUES (?,?,?,?,?,?,?)",
                        new Object[]{between(page, "\"username\":\""), between(page, "\"profile_pic_url\":\""), Uri.parse(media).getLastPathSegment(),
                                video != null ? "video" : "image", image, link, meta(page, "og:description")});
                new DownloadFile(context, media);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spot.dismiss();
                Toast.makeText(context, error instanceof NoConnectionError ? "اینترنت شما ضعیف یا وصل نمی باشد" : "آدرس پست مورد نظر اشتباه می باشد", Toast.LENGTH_SHORT).show();
            }
        });
        Volley.newRequestQueue(context).add(request);
    }

    /**
     * The content of the page's meta tag with this property, or null when it has none.
     */
    private static String meta(String page, String property) {
        int tag = page.indexOf("property=\"" + property + "\"");
        if (tag < 0) {
            return null;
        }
        return between(page.substring(tag), "content=\"");
    }

    /**
     * The text from after marker up to the next double quote, or "" when marker is missing.
     */
    private static String between(String page, String marker) {
        int start = page.indexOf(marker);
        if (start < 0) {
            return "";
        }
        start += marker.length();
        return page.substring(start, page.indexOf('"', start));
    }
}
