/*
 * Base for the two saved-row lists. onCreateView inflates the shared layout, registers the
 * instance in SHOWN under its concrete class and calls the subclass's refresh. The subclass then
 * queries its rows, builds an adapter and passes it to show. The static refresh lets code with no
 * reference to the fragment, such as a finished download, reload whichever instance of a kind has
 * views, and onDestroyView unregisters it.
 */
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
import ir.lanvilix.dlinsta.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A list of saved rows on fragment_list, or its empty state (two help texts and an image) when
 * there are none. The instance of each kind whose views are up can be refreshed from elsewhere.
 */
public abstract class SavedListFragment extends Fragment {

    /**
     * Keyed by concrete class, so there is at most one entry per kind, and a later onCreateView of
     * the same kind replaces the earlier entry.
     */
    private static final Map<Class<?>, SavedListFragment> SHOWN = new HashMap<>();
    protected RecyclerView recyclerView;
    protected TextView txt_help_downloads, txt_help_downloads2;
    protected ImageView img_no_image;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerview1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txt_help_downloads = view.findViewById(R.id.txt_help_downloads);
        txt_help_downloads2 = view.findViewById(R.id.txt_help_downloads2);
        img_no_image = view.findViewById(R.id.img_no_image);
        // The instance is registered before the first refresh, so refreshes asked for from
        // elsewhere reach it from the moment its views exist.
        SHOWN.put(getClass(), this);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The two-argument remove drops the entry only while it still maps to this instance. A
        // newer fragment of the same kind that already registered therefore stays.
        SHOWN.remove(getClass(), this);
    }

    /**
     * Reloads the rows and shows them.
     */
    abstract void refresh();

    static void refresh(Class<? extends SavedListFragment> kind) {
        if (SHOWN.containsKey(kind)) {
            // Reaches the views, so callers must be on the main thread.
            SHOWN.get(kind).refresh();
        }
    }

    /**
     * Every row of table, newest first.
     */
    static Cursor rows(String table) {
        // Ids autoincrement, so ORDER BY id DESC puts the most recently inserted row first.
        return MainActivity.database.getReadableDatabase().rawQuery("SELECT * FROM " + table + " ORDER BY id DESC", null);
    }

    void show(RecyclerView.Adapter adapter, String help, String help2) {
        recyclerView.setAdapter(adapter);
        txt_help_downloads.setText(help);
        txt_help_downloads2.setText(help2);
        // Example: an adapter with 0 items makes the two help texts and the image VISIBLE. With 3
        // items they are GONE and take no space.
        int empty = adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE;
        txt_help_downloads.setVisibility(empty);
        txt_help_downloads2.setVisibility(empty);
        img_no_image.setVisibility(empty);
    }
}
