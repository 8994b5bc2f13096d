package ir.lanvilix.dlinsta.Fragment;

import android.database.Cursor;

import ir.lanvilix.dlinsta.Adapter.Adapter_Recycler_Profiles;
import ir.lanvilix.dlinsta.DataModel.DataModel2;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved profiles, newest first. Shown beneath the link field of the home tab.
 */
public class FragmentProfile extends SavedListFragment {

    public static List<DataModel2> list1 = new ArrayList<>();

    /**
     * Reloads the Profiles rows into the list that is showing, if one is.
     */
    public static void addnew() {
        refresh(FragmentProfile.class);
    }

    @Override
    void refresh() {
        list1.clear();
        Cursor c = rows("Profiles");
        while (c.moveToNext()) {
            list1.add(new DataModel2(c));
        }
        c.close();
        show(new Adapter_Recycler_Profiles(getActivity(), list1, txt_help_downloads, txt_help_downloads2, img_no_image),
                "هنوز پروفایلی ذخیره نشده است", "لینک پروفایل را بالا وارد کنید و دانلود را بزنید");
    }
}
