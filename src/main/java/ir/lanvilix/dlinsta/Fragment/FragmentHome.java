/*
 * The home tab's view. It inflates fragment_home, nests a FragmentProfile into frame_profiles
 * through the child fragment manager, and wires the download button. A press trims the field and
 * rejects an empty one with a toast. Otherwise it hides the keyboard and shows a progress dialog,
 * which the chosen downloader dismisses when its request ends.
 */
package ir.lanvilix.dlinsta.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dmax.dialog.SpotsDialog;

import ir.lanvilix.dlinsta.Activity.MainActivity;
import ir.lanvilix.dlinsta.GetPost;
import ir.lanvilix.dlinsta.GetProfile;
import ir.lanvilix.dlinsta.R;

/**
 * The home tab: a link field whose download button saves a post (…/p/…) or a profile picture,
 * with the saved profiles beneath.
 */
public class FragmentHome extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        final EditText edt_link = view.findViewById(R.id.edt_link);
        Button btn_download = view.findViewById(R.id.btn_download);
        edt_link.setTypeface(MainActivity.fontLight);
        btn_download.setTypeface(MainActivity.fontLight);

        // The child manager ties the nested list to this fragment. replace swaps out any
        // FragmentProfile already in the frame when the view is built again.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_profiles, new FragmentProfile()).commit();

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = edt_link.getText().toString().trim();
                if (link.equals("")) {
                    Toast.makeText(getActivity(), "لطفا لینک را وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }
                MainActivity.hideSoftKeyboard(getActivity());
                SpotsDialog spot = new SpotsDialog(getActivity(), "در حال دریافت ...");
                spot.show();
                // Any link containing /p/, such as …/p/abc/, is handled as a post. Every other
                // link, including a bare profile url, goes to GetProfile tagged "home".
                if (link.contains("/p/")) {
                    new GetPost(getActivity(), link, spot).execute();
                } else {
                    new GetProfile(getActivity(), link, spot, "home").execute();
                }
            }
        });
        return view;
    }
}
