/*
 * Holds one Downloads row, copied field by field out of a Cursor in the constructor. Because the
 * values are copied, the object stays usable after the cursor moves on or is closed. It has
 * getters only.
 */
package ir.lanvilix.dlinsta.DataModel;

import android.database.Cursor;

/**
 * One row of the Downloads table. type is "image" for a picture and "video" otherwise; for a
 * video image_link is its thumbnail.
 */
public class DataModel {
    private int id;
    /**
     * image is the saved file's name under InstaDownload, and image_link is the picture url, which
     * is the thumbnail for a video.
     */
    private String profile_name, profile_pic_link, image, type, image_link, post_link, content;

    /**
     * The cursor must already be on a row. Columns are found by name, so every column named here
     * must be in the result, which SELECT * gives.
     */
    public DataModel(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        profile_name = c.getString(c.getColumnIndex("profile_name"));
        profile_pic_link = c.getString(c.getColumnIndex("profile_pic_link"));
        image = c.getString(c.getColumnIndex("image"));
        type = c.getString(c.getColumnIndex("type"));
        image_link = c.getString(c.getColumnIndex("image_link"));
        post_link = c.getString(c.getColumnIndex("post_link"));
        content = c.getString(c.getColumnIndex("content"));
    }

    public int getId() {
        return id;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public String getProfile_pic_link() {
        return profile_pic_link;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getImage_link() {
        return image_link;
    }

    public String getPost_link() {
        return post_link;
    }

    public String getContent() {
        return content;
    }
}
