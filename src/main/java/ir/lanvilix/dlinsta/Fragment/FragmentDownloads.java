package ir.lanvilix.dlinsta.Fragment;

import android.database.Cursor;

import ir.lanvilix.dlinsta.Adapter.Adapter_Recycler_Downloads;
import ir.lanvilix.dlinsta.DataModel.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved posts, newest first: the downloads tab.
 */
public class FragmentDownloads extends SavedListFragment {

    public static List<DataModel> list1 = new ArrayList<>();

    /**
     * Reloads the Downloads rows into the list that is showing, if one is.
     */
    public static void addnew() {
        refresh(FragmentDownloads.class);
    }

    @Override
    void refresh() {
        list1.clear();
        Cursor c = rows("Downloads");
        while (c.moveToNext()) {
            list1.add(new DataModel(c));
        }
        c.close();
        show(new Adapter_Recycler_Downloads(getActivity(), list1, txt_help_downloads, txt_help_downloads2, img_no_image),
                "هنوز پستی دانلود نشده است", "لینک پست را در خانه وارد کنید یا با دانلود خودکار کپی کنید");
    }
}
