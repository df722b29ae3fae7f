/*
 * Lists product models in a ListView and opens ProductDetailsActivity for the tapped one. A
 * GetProductModelTask on the thread pool loads the list each time the fragment resumes or a
 * LoadAPIEvent arrives. On success a new ProductTourListViewAdapter replaces the old one; on error
 * a red toast shows the message. onCreateView has to run first, since it registers with EventBus
 * and finds mProductTourListView, which the load callback uses. ProgressBarEvent true is posted
 * before each load and false after it.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.ProductTourListViewAdapter;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.task.GetProductModelTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.activity.ProductDetailsActivity;
import com.telrinia.android.utils.Constant;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

public class ProductTourFragment extends Fragment {

    /**
     * Held so the asynchronous load can set its adapter; it points to the list from the most
     * recent onCreateView.
     */
    private ListView mProductTourListView;

    public static ProductTourFragment getInstance() {
        return new ProductTourFragment();
    }

    public ProductTourFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration lasts until onDestroy, so reload events can run after the view is gone.
        // A view made again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        View rootView =
                inflater.inflate(R.layout.fragment_product_tour, container, false);

        mProductTourListView = (ListView) rootView.findViewById(R.id.fragment_product_tour_list_view);

        // Logged on every view creation, so a recreated view is counted again.
        FlurryAgent.logEvent(Constant.PRODUCT_TOUR_MAIN_KEY);

        mProductTourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Casts the adapter item to ProductModel; position i indexes the adapter directly,
                // since no header views are added here.
                ProductModel model = (ProductModel) adapterView.getAdapter().getItem(i);

                Intent productDetailIntent = new Intent(getActivity(), ProductDetailsActivity.class);
                // The model travels inside the Intent, so the details screen gets it without
                // another load.
                productDetailIntent.putExtra(ProductDetailsActivity.PRODUCT_PARCEL_KEY, model);

                startActivity(productDetailIntent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads each time the fragment comes to the front, so returning from the details screen
        // refreshes the list.
        loadModels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Each event starts a new task, so overlapping loads each replace the adapter when they
     * finish.
     */
    public void onEvent(LoadAPIEvent event) {
        loadModels();
    }

    private void loadModels() {
        final GetProductModelTask productModelTask = new GetProductModelTask(getActivity());
        productModelTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {
                EventBus.getDefault().post(new ProgressBarEvent(true));
            }

            @Override
            public void onPostExec(String errorMsg) {
                // Posted before the activity check, so the progress indicator is turned off even
                // when the fragment has been detached.
                EventBus.getDefault().post(new ProgressBarEvent(false));

                if (getActivity() != null) {
                    if (errorMsg == null) {
                        // A new adapter for each load replaces the whole list rather than merging
                        // with earlier results.
                        ProductTourListViewAdapter productTourListViewAdapter = new ProductTourListViewAdapter(getActivity(), productModelTask.getModels());
                        mProductTourListView.setAdapter(productTourListViewAdapter);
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
        // The thread pool executor runs this load alongside other AsyncTasks instead of queuing it
        // on the default serial executor.
        productModelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
