/*
 * Shows a list of images handed in through the fragment arguments and opens a tapped one full
 * screen, unless the stored user type is customer. getInstance stores the list under IMG_ARRAY_KEY
 * and onCreateView reads it back under the same key to fill the adapter. A customer's tap only
 * shows an error dialog; a tap by any other user type logs the image title to Flurry and starts
 * the image activity.
 */
package com.telrinia.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.TechSupportImageAdapter;
import com.telrinia.android.model.MImage;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TechSupportImageFragment extends Fragment {

    /**
     * Shared by getInstance and onCreateView, so the list is written and read under one key.
     */
    private static final String IMG_ARRAY_KEY = "img_array_key";

    /**
     * Kept empty because the framework re-creates fragments through this no-argument constructor;
     * the list is only recovered through the arguments bundle.
     */
    public TechSupportImageFragment() {

    }

    public static TechSupportImageFragment getInstance(ArrayList<MImage> imageList) {
        TechSupportImageFragment fragment = new TechSupportImageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(IMG_ARRAY_KEY, imageList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_tech_support_tab, container, false);

        ListView listView = (ListView) view.findViewById(R.id.fragment_tech_support_tab_list_view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped image is read from the list view's adapter, since the adapter is only
                // a local in onCreateView.
                final MImage image = (MImage) parent.getAdapter().getItem(position);
                // The user type is checked at tap time, not when the list is built, so customers
                // still see the list but cannot open entries.
                if (DefaultPreferenceManager.get(getActivity()).getUserType() == DefaultPreferenceManager.USER_TYPE.CUSTOMER) {
                    SimpleDialogFragment.createBuilder(getActivity(), getActivity().
                            getSupportFragmentManager()).setTitle("Error").setPositiveButtonText("OK").setMessage(getString(R.string.technician_not_allowed_message)).show();
                } else {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put(Constant.IMAGE_VIEWED_MAP_KEY, image.getTitle());
                    FlurryAgent.logEvent(Constant.PRODUCT_TECH_SUPPORT_MAIN_KEY, parameters);
                    // The image URL and title go to the image activity together with the app
                    // color, resolved from resources at the moment of the tap.
                    ActivityUtils.startImageActivity(getActivity(), image.getUrl(), image.getTitle(),
                            getResources().getColor(R.color.app_color));
                }
            }
        });

        // The listener is set before the adapter, which is fine because no tap can arrive before
        // the view is returned and shown.
        ArrayList<MImage> imageList = getArguments().getParcelableArrayList(IMG_ARRAY_KEY);
        TechSupportImageAdapter imageAdapter = new TechSupportImageAdapter(getActivity(), imageList);
        listView.setAdapter(imageAdapter);

        return view;
    }
}
