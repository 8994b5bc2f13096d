package ir.lanvilix.dlinsta;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Profiles holds the saved profile pictures, Downloads the saved posts. Each row's file lives at
 * <external storage>/InstaDownload/<profile or image>.
 */
public class Database extends SQLiteOpenHelper {

    public Database(Context context) {
        super(context, "dlinsta.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, profile_link TEXT, profile_name TEXT, profile TEXT, profile_bio TEXT, image_link TEXT)");
        db.execSQL("CREATE TABLE Downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, profile_name TEXT, profile_pic_link TEXT, image TEXT, type TEXT, image_link TEXT, post_link TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
