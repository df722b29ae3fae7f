/*
 * Shows two tabbed web pages, updates first and new developments second, inside a ViewPager. The
 * HTML for both pages is rebuilt each time the fragment resumes or a LoadAPIEvent arrives.
 * onCreateView has to run first, because it registers with EventBus and creates mPagerAdapter,
 * which the load callbacks write into. Each load runs a GetUpdateDevelopmentTask on the thread
 * pool and blanks both pages in onPreExec. On success it wraps each fetched string with
 * getFinalResponse and hands both to the adapter; on error it shows a red toast. ProgressBarEvent
 * true and false are posted so other listeners can show loading.
 */
package com.telrinia.android.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrinia.android.R;
import com.telrinia.android.adapter.ProductInfoFragmentAdapter;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.task.GetUpdateDevelopmentTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.view.PagerSlidingTabStrip;
import com.telrinia.android.utils.UIUtils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

public class ProductInfoFragment extends Fragment {

    public static ProductInfoFragment getInstance() {
        return new ProductInfoFragment();
    }

    /**
     * Set in each onCreateView, which the lifecycle runs before onResume, so the load callbacks
     * find it non-null.
     */
    private ProductInfoFragmentAdapter mPagerAdapter;

    public ProductInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lasts until onDestroy, not onDestroyView, so events can still arrive while
        // no view exists.
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        View rootView =
                inflater.inflate(R.layout.fragment_product_info, container, false);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);

        ViewPager pager = (ViewPager) rootView.findViewById(R.id.fragment_product_info_pager);

        // The title order matches the webViewData array built by the loads: index 0 is updates,
        // index 1 is developments.
        String[] tabTitles = {getString(R.string.fragment_product_info_update_tab_title),
                getString(R.string.fragment_product_info_new_development_tab_title)};

        tabStrip.setTabTitles(tabTitles);
        tabStrip.setTabTextSize((int) getResources().getDimension(R.dimen.util_pager_sliding_strip_tab_text_size));

        // ViewPager takes this gap in pixels, so it does not scale with screen density.
        pager.setPageMargin(10);

        // Starts with a two-slot array, one slot per tab; the content arrives later through
        // setWebViewData.
        mPagerAdapter = new ProductInfoFragmentAdapter(getChildFragmentManager(), new String[2]);

        pager.setAdapter(mPagerAdapter);

        tabStrip.setViewPager(pager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including a return from another activity, not only on first
        // display.
        loadUpdatesAndDevelopments();
    }

    /**
     * Wraps an HTML fragment in a page whose viewport tag fixes width and zoom by form factor. For
     * example, width 720 on a TABLET gives "width=720, initial-scale=2.0, maximum-scale=2.0",
     * followed by <body>response</body>. It needs an attached activity, since both UIUtils calls
     * take getActivity().
     */
    String getFinalResponse(String response) {
        // meta tag to set width
        int width = UIUtils.getWidth(getActivity());
        UIUtils.FORM_FACTOR formFactor = UIUtils.getFormFactor(getActivity());
        float scale = 1.0f;
        switch (formFactor) {
            case TABLET:
                scale = 2.0f;
                break;
            case PHABLET:
                scale = 1.5f;
                break;
            case PHONE:
            default:
                scale = 1.0f;
                break;
        }
        return "<html><meta name=\"viewport\" content=\"width="+width+", initial-scale="+scale+", maximum-scale="+scale+"\">"
                + "<body>" + response + "</body></html>";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; after this no LoadAPIEvent starts a load,
        // though a task already running still calls back.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Lets other components force a refresh; each event starts a new task, so several loads can
     * run at once.
     */
    public void onEvent(LoadAPIEvent event) {
        loadUpdatesAndDevelopments();
    }

    private void loadUpdatesAndDevelopments() {
        final GetUpdateDevelopmentTask getUpdateDevelopmentTask = new GetUpdateDevelopmentTask(getActivity());
        getUpdateDevelopmentTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {
                EventBus.getDefault().post(new ProgressBarEvent(true));

                // Blanks both tabs while loading so an earlier load's content is not left on
                // screen during the fetch.
                String[] webViewData = new String[] {getFinalResponse("<p> </p>"), getFinalResponse("<p> </p>")};

                mPagerAdapter.setWebViewData(webViewData);
                mPagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPostExec(String errorMsg) {
                // The task can finish after the fragment is detached. getFinalResponse and the
                // toast both need the activity, so in that case everything is skipped, including
                // hiding the progress bar.
                if (getActivity() != null) {
                    EventBus.getDefault().post(new ProgressBarEvent(false));

                    // A null errorMsg means success; any non-null string is shown to the user as
                    // is.
                    if (errorMsg == null) {
                        String[] webViewData = new String[] {getFinalResponse(getUpdateDevelopmentTask.getUpdates()), getFinalResponse(getUpdateDevelopmentTask.getDevelopments())};

                        mPagerAdapter.setWebViewData(webViewData);
                        mPagerAdapter.notifyDataSetChanged();
                    } else {
                        SuperActivityToast superActivityToast = new SuperActivityToast(getActivity());
                        superActivityToast.setText(errorMsg);
                        superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                        superActivityToast.setTextColor(Color.WHITE);
                        superActivityToast.setBackground(SuperToast.Background.RED);
                        superActivityToast.show();
                    }
                }
            }
        });
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        getUpdateDevelopmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
