/*
 * Holds one Profiles row, copied out of a Cursor that is on that row, and cannot be changed once
 * built.
 */
package ir.lanvilix.dlinsta.DataModel;

import android.database.Cursor;

/**
 * One row of the Profiles table.
 */
public class DataModel2 {
    private int id;
    private String profile_name, profile, bio, image_link;

    public DataModel2(Cursor c) {
        id = c.getInt(c.getColumnIndex("id"));
        profile_name = c.getString(c.getColumnIndex("profile_name"));
        profile = c.getString(c.getColumnIndex("profile"));
        // The field bio is read from column profile_bio, and the table's profile_link column is
        // not read at all.
        bio = c.getString(c.getColumnIndex("profile_bio"));
        image_link = c.getString(c.getColumnIndex("image_link"));
    }

    public int getId() {
        return id;
    }

    public String getProfile_name() {
        return profile_name;
    }

    public String getProfile() {
        return profile;
    }

    public String getBio() {
        return bio;
    }

    public String getImage_link() {
        return image_link;
    }
}
