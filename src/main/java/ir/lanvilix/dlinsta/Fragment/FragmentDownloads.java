package ir.lanvilix.dlinsta.Fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.Adapter.Adapter_Recycler_Downloads;
import ir.lanvilix.dlinsta.DataModel.DataModel;
import ir.lanvilix.dlinsta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved posts, newest first: the downloads tab.
 */
public class FragmentDownloads extends Fragment {

    public static List<DataModel> list1 = new ArrayList<>();
    /**
     * The instance whose views are up, so that DownloadFile can refresh it after a download.
     */
    private static FragmentDownloads shown;
    private RecyclerView recyclerView;
    private TextView txt_help_downloads, txt_help_downloads2;
    private ImageView img_no_image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txt_help_downloads = (TextView) view.findViewById(R.id.txt_help_downloads);
        txt_help_downloads2 = (TextView) view.findViewById(R.id.txt_help_downloads2);
        img_no_image = (ImageView) view.findViewById(R.id.img_no_image);
        txt_help_downloads.setText("هنوز پستی دانلود نشده است");
        txt_help_downloads2.setText("لینک پست را در خانه وارد کنید یا با دانلود خودکار کپی کنید");
        shown = this;
        addnew();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (shown == this) {
            shown = null;
        }
    }

    /**
     * Reloads the Downloads rows into list1 and shows them, or the empty state when there are none.
     */
    public static void addnew() {
        if (shown == null) {
            return;
        }
        list1.clear();
        Cursor c = MainActivity.database.getReadableDatabase().rawQuery("SELECT * FROM Downloads ORDER BY id DESC", null);
        while (c.moveToNext()) {
            list1.add(new DataModel(c));
        }
        c.close();
        shown.recyclerView.setAdapter(new Adapter_Recycler_Downloads(shown.getActivity(), list1, shown.txt_help_downloads, shown.txt_help_downloads2, shown.img_no_image));
        int empty = list1.isEmpty() ? View.VISIBLE : View.GONE;
        shown.txt_help_downloads.setVisibility(empty);
        shown.txt_help_downloads2.setVisibility(empty);
        shown.img_no_image.setVisibility(empty);
    }
}
