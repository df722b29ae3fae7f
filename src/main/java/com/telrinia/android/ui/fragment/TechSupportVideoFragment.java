/*
 * Shows a list of videos handed in through the fragment arguments and hands a tapped one's URL to
 * the system, unless the stored user type is customer. getInstance stores the list under
 * VID_ARRAY_KEY and onCreateView reads it back under the same key to fill the adapter. A
 * customer's tap shows an error dialog built from string resources; a tap by any other user type
 * logs the video title to Flurry and fires a view intent for the URL.
 */
package com.telrinia.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.TechSupportVideoAdapter;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TechSupportVideoFragment extends Fragment {

    /**
     * Shared by getInstance and onCreateView, so the list is written and read under one key.
     */
    private static final String VID_ARRAY_KEY = "vid_array_key";

    /**
     * Kept empty because the framework re-creates fragments through this no-argument constructor;
     * the video list comes back only through the arguments bundle.
     */
    public TechSupportVideoFragment() {

    }

    public static TechSupportVideoFragment getInstance(ArrayList<MVideo> videoList) {
        TechSupportVideoFragment fragment = new TechSupportVideoFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(VID_ARRAY_KEY, videoList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_tech_support_tab, container, false);

        ListView listView = (ListView) view.findViewById(R.id.fragment_tech_support_tab_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The video is taken from the adapter attached to the clicked view, since the
                // adapter is only a local in onCreateView.
                final MVideo video = (MVideo) adapterView.getAdapter().getItem(i);

                // The user type is checked on each tap, so customers can browse the list but any
                // attempt to open a video is refused.
                if (DefaultPreferenceManager.get(getActivity()).getUserType() == DefaultPreferenceManager.USER_TYPE.CUSTOMER) {
                    SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                            .setTitle("Error").setPositiveButtonText(R.string.app_ok_text)
                            .setMessage(R.string.technician_not_allowed_message)
                            .show();
                } else {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put(Constant.VIDEO_VIEWED_MAP_KEY, video.getTitle());
                    FlurryAgent.logEvent(Constant.PRODUCT_TECH_SUPPORT_MAIN_KEY, parameters);
                    // An ACTION_VIEW intent on the parsed URL lets whichever installed app handles
                    // that address play the video, rather than an in-app screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getUrl())));
                }

            }
        });
        ArrayList<MVideo> videoList = getArguments().getParcelableArrayList(VID_ARRAY_KEY);
        TechSupportVideoAdapter videoListAdapter = new TechSupportVideoAdapter(getActivity(), videoList);
        listView.setAdapter(videoListAdapter);
        return view;
    }
}
