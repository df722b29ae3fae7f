/*
 * Shows a list of documents handed in through the fragment arguments and opens a tapped one in the
 * PDF viewer, unless the stored user type is customer. getInstance packs the list into the
 * argument bundle under the key dArray, and onCreateView reads it back under that same key to
 * build the adapter, so the two must stay in step. A customer's tap only shows an error dialog; a
 * tap by any other user type logs the document title to Flurry and then opens the document.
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
import com.telrinia.android.adapter.TechSupportDocumentAdapter;
import com.telrinia.android.model.MDocument;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TechSupportDocumentFragment extends Fragment {

    /**
     * Kept empty because the framework re-creates fragments through this no-argument constructor;
     * the list survives that only because it travels in the arguments bundle.
     */
    public TechSupportDocumentFragment() {

    }

    public static TechSupportDocumentFragment getInstance(ArrayList<MDocument> documentList) {
        TechSupportDocumentFragment fragment = new TechSupportDocumentFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("dArray", documentList);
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
                // The item comes from the view's own adapter, since the adapter exists only as a
                // local inside onCreateView.
                final MDocument document = (MDocument) parent.getAdapter().getItem(position);
                // The user type is read again on each tap, so a change of login applies without
                // rebuilding the list.
                if (DefaultPreferenceManager.get(getActivity()).getUserType() == DefaultPreferenceManager.USER_TYPE.CUSTOMER) {
                    SimpleDialogFragment.createBuilder(getActivity(), getActivity().
                            getSupportFragmentManager()).setTitle("Error").setPositiveButtonText("OK").setMessage(getString(R.string.technician_not_allowed_message)).show();
                } else {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put(Constant.DOC_VIEWED_MAP_KEY, document.getTitle());
                    FlurryAgent.logEvent(Constant.PRODUCT_TECH_SUPPORT_MAIN_KEY, parameters);
                    // The document URL is appended as the url value of the Google Docs embedded
                    // viewer link, and that link plus the title go to the PDF viewer.
                    ActivityUtils.startPDFViewer(getActivity(), "https://docs.google.com/gview?embedded=true&url="
                            + document.getUrl(), document.getTitle());
                }
            }
        });
        ArrayList<MDocument> documentList = getArguments().getParcelableArrayList("dArray");
        TechSupportDocumentAdapter documentAdapter = new TechSupportDocumentAdapter(getActivity(), documentList);
        listView.setAdapter(documentAdapter);

        return view;
    }
}
