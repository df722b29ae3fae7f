/*
 * Shows a technical-support screen with four buttons that stay disabled until a background
 * TechSupportTask, keyed by the user's stored country, returns walk-through media, download-link
 * media and contact details. Only a technician user starts the load; for any other user type the
 * buttons are hidden and a not-allowed message is shown instead. The task callback stores the
 * returned lists in fields and enables each button whose lists are non-empty. On an error it shows
 * a red toast, and for an expired or missing session it clears the login and opens the login
 * screen. Clicks hand the stored lists to the activity each button opens, and a LoadAPIEvent
 * posted on the EventBus repeats the whole load.
 */
package com.telrinia.android.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.ContactDetailModel;
import com.telrinia.android.model.CountryModel;
import com.telrinia.android.model.MDocument;
import com.telrinia.android.model.MImage;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.task.TechSupportTask;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.ContactUsActivity;
import com.telrinia.android.ui.activity.ServiceRequestActivity;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class TechnicalSupportFragment extends Fragment implements View.OnClickListener {

    private Button                      mWalkThroughButton;
    private Button                      mDownloadLinkButton;
    private Button                      mServiceRequestButton;
    private Button                      mContactUsButton;
    private TextView                    mNotAllowedView;

    /**
     * Walk-through lists, assigned in onPostExec from the task's getters and null until the first
     * load finishes; the button that reads them stays disabled until then.
     */
    private ArrayList<MDocument>        mWTDocList;
    private ArrayList<MImage>           mWTImageList;
    private ArrayList<MVideo>           mWTVideoList;

    /**
     * The same three kinds of media for the download-link button, filled the same way.
     */
    private ArrayList<MDocument>        mDLDocList;
    private ArrayList<MImage>           mDLImageList;
    private ArrayList<MVideo>           mDLVideoList;

    /**
     * Passed to ContactUsActivity as a parcelable list extra; whether it is empty also decides if
     * the service-request and contact-us buttons get enabled.
     */
    private ArrayList<ContactDetailModel>
                                        mContactDetailList;

    public static TechnicalSupportFragment getInstance(){
        return new TechnicalSupportFragment();
    }

    public TechnicalSupportFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here so that a LoadAPIEvent can trigger a reload. It is unregistered in
        // onDestroy.
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_technical_support, container, false);

        mWalkThroughButton = (Button) rootView.findViewById(R.id.fragment_technical_support_product_walk_through_button);
        mDownloadLinkButton = (Button) rootView.findViewById(R.id.fragment_technical_support_download_link_button);
        mServiceRequestButton = (Button) rootView.findViewById(R.id.fragment_technical_support_service_request_button);
        mContactUsButton = (Button) rootView.findViewById(R.id.fragment_technical_support_contact_us_button);

        mNotAllowedView = (TextView) rootView.findViewById(R.id.fragment_technical_support_not_allowed_view);

        mWalkThroughButton.setOnClickListener(this);
        mDownloadLinkButton.setOnClickListener(this);
        mServiceRequestButton.setOnClickListener(this);
        mContactUsButton.setOnClickListener(this);

        // Disable all buttons by default
        mDownloadLinkButton.setEnabled(false);
        mWalkThroughButton.setEnabled(false);
        mServiceRequestButton.setEnabled(false);
        mContactUsButton.setEnabled(false);

        FontHelper.setFont(mDownloadLinkButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mContactUsButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mWalkThroughButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mServiceRequestButton, FontHelper.Font.ROBOTO_CONDENSED);

        // Runs after every view field is assigned, because both the user-type branch and the task
        // callbacks change these views.
        loadTechnicalSupportInformation();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // A customer gets the error dialog from every button, whatever was loaded; any other user
        // type falls through to the switch on the clicked view's id.
        if (DefaultPreferenceManager.get(getActivity()).getUserType() == DefaultPreferenceManager.USER_TYPE.CUSTOMER) {
            SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
                    .setTitle("Error")
                    .setPositiveButtonText("OK")
                    .setMessage(getString(R.string.technician_not_allowed_message)).show();
        } else {
            switch (view.getId()) {
                case R.id.fragment_technical_support_product_walk_through_button:
                    // The walk-through and download-link buttons open the same tab activity and
                    // differ only in the title and the three lists passed.
                    ActivityUtils.startTechSuppTabActivity(getActivity(), getString(R.string.action_bar_title_product_walk_through), mWTImageList,
                            mWTVideoList, mWTDocList);
                    break;

                case R.id.fragment_technical_support_download_link_button:
                    ActivityUtils.startTechSuppTabActivity(getActivity(), getString(R.string.action_bar_title_download_link), mDLImageList,
                            mDLVideoList, mDLDocList);
                    break;

                case R.id.fragment_technical_support_service_request_button:
                    Intent serviceRequest = new Intent(getActivity(), ServiceRequestActivity.class);
                    startActivity(serviceRequest);
                    break;

                case R.id.fragment_technical_support_contact_us_button:
                    Intent contactDetail = new Intent(getActivity(), ContactUsActivity.class);
                    // Sent under the key contactArrayList; the button is only enabled once a load
                    // has returned a non-empty list.
                    contactDetail.putParcelableArrayListExtra("contactArrayList", mContactDetailList);
                    startActivity(contactDetail);
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStartSession here is paired with the onEndSession in onStop, so every visible
        // period of the fragment counts as one session.
        FlurryAgent.onStartSession(getActivity(), Constant.FLURRY_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than when the view is destroyed keeps the registration
        // across view rebuilds, which is why onCreateView checks isRegistered first.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this for each posted LoadAPIEvent; it builds and runs a new task instead of
     * reusing the old one.
     */
    public void onEvent(LoadAPIEvent event){
        loadTechnicalSupportInformation();
    }

    private void loadTechnicalSupportInformation() {
        // Fetches the CountryModel row whose country_id equals the stored user country; its
        // countryId is what the task sends.
        CountryModel country = new Select()
                .from(CountryModel.class)
                .where("country_id = ?", DefaultPreferenceManager.get(getActivity()).getUserCountry())
                .executeSingle();
        // Declared final so the anonymous callback can read the task's getters after it finishes.
        final TechSupportTask techSuppTask = new TechSupportTask(getActivity(), country.countryId);

        techSuppTask.setAsyncCallback(new IAsyncTaskCallback<ServerResponse>() {
            @Override
            public void onPreExec() {
                // Reshows the buttons and hides the not-allowed text, undoing an earlier
                // non-technician branch, then posts a ProgressBarEvent so the progress bar
                // appears.
                mContactUsButton.setVisibility(View.VISIBLE);
                mDownloadLinkButton.setVisibility(View.VISIBLE);
                mWalkThroughButton.setVisibility(View.VISIBLE);
                mServiceRequestButton.setVisibility(View.VISIBLE);
                mNotAllowedView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ProgressBarEvent(true));
            }

            @Override
            public void onPostExec(ServerResponse result) {
                // The fragment may be detached when the task ends; getActivity() is then null and
                // the callback returns before it touches any views or strings.
                if (getActivity() == null) {
                    return;
                }
                EventBus.getDefault().post(new ProgressBarEvent(false));
                // The lists are assigned before result is checked, so on an error they still
                // replace the earlier values, though no button is enabled on that path.
                mWTDocList = techSuppTask.getWalkThroughDocs();
                mWTImageList = techSuppTask.getWalkThroughImages();
                mWTVideoList = techSuppTask.getWalkThroughVideos();

                mDLImageList = techSuppTask.getDownloadLinksImages();
                mDLVideoList = techSuppTask.getDownloadLinksVideos();
                mDLDocList = techSuppTask.getDownloadLinksDocs();

                mContactDetailList = techSuppTask.getContactDetailList();

                // A null result means success; a non-null ServerResponse carries an error message
                // and code. For example, 0 walk-through docs, 2 images and 0 videos enable the
                // walk-through button, while three empty download-link lists leave that button
                // disabled.
                if(result == null) {
                    if (mWTDocList.size() > 0 || mWTImageList.size() > 0 || mWTVideoList.size() > 0) {
                        mWalkThroughButton.setEnabled(true);
                    }

                    if (mDLDocList.size() > 0 || mDLImageList.size() > 0 || mDLVideoList.size() > 0) {
                        mDownloadLinkButton.setEnabled(true);
                    }

                    // Both buttons depend only on the contact list, not on the media lists.
                    if (mContactDetailList.size() > 0) {
                        mServiceRequestButton.setEnabled(true);
                        mContactUsButton.setEnabled(true);
                    }

                } else {
                    SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
                    superActivityToast.setText(result.getMessage());
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(SuperToast.Background.RED);
                    superActivityToast.show();
                    // Matches the message text against the network-error string; on a match only
                    // the two contact buttons are disabled, and the media buttons keep their
                    // state.
                    if (result.getMessage().equalsIgnoreCase(getString(R.string.http_manager_network_error))) {
                        mServiceRequestButton.setEnabled(false);
                        mContactUsButton.setEnabled(false);
                    }else if(result.getResponseCode() != null && (result.getResponseCode().equals(HttpManager.USER_EXPIRED) || result.getResponseCode().equals(HttpManager.NO_SESSION))) {
                        DefaultPreferenceManager.get(getActivity()).clearLogin();
                        ActivityUtils.startAccountActivity(getActivity(), getString(R.string.action_bar_title_login_tech_support), AccountActivity.ACCOUNT_PAGE.LOGIN, AccountActivity.LOGIN_TYPE.LOGIN_TECH_SUPPORT);
                    }
                }
            }
        });

        // The callback is attached in both branches, but the task runs only for a technician;
        // other users load nothing and see the not-allowed text in place of the buttons.
        if (DefaultPreferenceManager.get(getActivity()).getUserType() == DefaultPreferenceManager.USER_TYPE.TECHNICIAN) {
            mNotAllowedView.setVisibility(View.GONE);
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
            // queueing on the default serial executor.
            techSuppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mContactUsButton.setVisibility(View.GONE);
            mDownloadLinkButton.setVisibility(View.GONE);
            mWalkThroughButton.setVisibility(View.GONE);
            mServiceRequestButton.setVisibility(View.GONE);
            mNotAllowedView.setVisibility(View.VISIBLE);
        }
    }
}
