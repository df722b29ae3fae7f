/*
 * Shows a side-by-side comparison of two product models whose ids arrive as intent extras.
 * onCreate binds the views and calls getModelDetails, which runs GetCompareSpecTask on the thread
 * pool. When that task returns a null message, the callback fills in the titles, colours,
 * thumbnails and spec list, logs an analytics event and may show a one-time tutorial. Tapping the
 * second product's frame opens a dialog of other models fetched by GetProductModelTask, and
 * picking one replaces mModelId2 and reloads the comparison. mModelId1 and mModelId2 are the state
 * both paths share, and a non-null message from either task appears as a red toast.
 */
package com.telrinia.android.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.ProductCompareDialogAdapter;
import com.telrinia.android.adapter.ProductCompareListAdapter;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.task.GetCompareSpecTask;
import com.telrinia.android.task.GetProductModelTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.view.CustomAlertDialog;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.CustomTypefaceSpan;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductCompareActivity extends BaseActivity {

    /**
     * Intent extra keys that a caller puts the two model ids under; onCreate reads both once.
     */
    public static final String MODEL_ID_1 = "model_id_1";
    public static final String MODEL_ID_2 = "model_id_2";

    private ListView mCompareListView;
    private LinearLayout mFrameOne;
    private LinearLayout mFrameTwo;
    private ImageView mProductOneImage;
    private TextView mProductOneTitle;
    private TextView mProperties;
    private ImageView mProductTwoImage;
    private TextView mProductTwoTitle;

    /**
     * The pair currently compared, set from the intent and then overwritten by a selection in the
     * picker dialog.
     */
    private String mModelId1;
    private String mModelId2;
    /**
     * Replaced with a new adapter on every successful load, so old spec rows are never merged with
     * new ones.
     */
    private ProductCompareListAdapter mProductCompareListAdapter;

    /**
     * Kept in a field so the overridden button click can call hide on it.
     */
    private ShowcaseView mShowcaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        mProductOneImage = (ImageView) findViewById(R.id.compare_product_one_image);
        mProductOneTitle = (TextView) findViewById(R.id.compare_product_one_name);
        mProperties = (TextView) findViewById(R.id.text_view_properties);
        mProductTwoImage = (ImageView) findViewById(R.id.compare_product_two_image);
        mProductTwoTitle = (TextView) findViewById(R.id.compare_product_two_name);
        mCompareListView = (ListView) findViewById(R.id.compare_product_list_view);
        mFrameOne = (LinearLayout) findViewById(R.id.frame_product_one);
        mFrameTwo = (LinearLayout) findViewById(R.id.frame_product_two);

        mModelId1 = getIntent().getStringExtra(MODEL_ID_1);
        mModelId2 = getIntent().getStringExtra(MODEL_ID_2);

        FontHelper.setFont(mProductOneTitle, FontHelper.Font.ROBOTO_CONDENSED, Typeface.BOLD);
        FontHelper.setFont(mProperties, FontHelper.Font.ROBOTO_CONDENSED, Typeface.BOLD);
        FontHelper.setFont(mProductTwoTitle, FontHelper.Font.ROBOTO_CONDENSED, Typeface.BOLD);

        // Starts the first load asynchronously, so the views stay empty until the task's callback
        // fills them.
        getModelDetails(mModelId1, mModelId2);

        // Clears any row click handler so tapping a spec row does nothing.
        mCompareListView.setOnItemClickListener(null);

        // Only the second frame has a click handler, so from this screen only the second product
        // can be swapped.
        mFrameTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCompareProductList(2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the properties label again on every resume.
        mProperties.setText(R.string.activity_product_compare_properties);
    }

    /**
     * Opens a picker for a replacement model, where changedProduct 1 replaces mModelId1 and 2
     * replaces mModelId2; with any other value a pick only closes the dialog. The dialog is shown
     * at once while the model list loads in the background.
     */
    private void showCompareProductList(final int changedProduct) {
        final CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setTitle(getString(R.string.dialog_compare_dialog_title));
        dialog.setNegativeButton(getString(R.string.dialog_cancel_option));

        View view = LayoutInflater.from(this).inflate(R.layout.fragment_product_compare_option_selector, null);
        final ListView listViewCompareList = (ListView) view.findViewById(R.id.dialog_compare_list_view);

        final GetProductModelTask prodModelTask = new GetProductModelTask(this);
        prodModelTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {
                // Progress is signalled by posting an event on the default EventBus, not with a
                // dialog as getModelDetails does.
                EventBus.getDefault().post(new ProgressBarEvent(true));
            }

            @Override
            public void onPostExec(String message) {
                EventBus.getDefault().post(new ProgressBarEvent(false));
                if (message == null) {//success
                    final ArrayList<ProductModel> models = prodModelTask.getModels();
                    ProductModel removeProd1 = null;
                    ProductModel removeProd2 = null;
                    // Finds the two models already being compared so they can be left out of the
                    // choices.
                    for (ProductModel model : models) {
                        if (mModelId1.equals(model.getModelId())) {
                            removeProd1 = model;
                        }
                        if (mModelId2.equals(model.getModelId())) {
                            removeProd2 = model;
                        }
                    }

                    // Removing after the loop finishes, not inside it, avoids changing the list
                    // while the for-each iterator walks it.
                    if (removeProd1 != null) {
                        models.remove(removeProd1);
                    }
                    if (removeProd2 != null) {
                        models.remove(removeProd2);
                    }

                    ProductCompareDialogAdapter productCompareDialogAdapter = new ProductCompareDialogAdapter(ProductCompareActivity.this, models);
                    listViewCompareList.setVisibility(View.VISIBLE);
                    listViewCompareList.setAdapter(productCompareDialogAdapter);
                    // Position i indexes the filtered list that was given to the adapter. For
                    // example, if [A, B, C, D] loses A and B, it becomes [C, D], and tapping
                    // position 1 selects D.
                    listViewCompareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (changedProduct == 1) {
                                mModelId1 = models.get(i).getModelId();
                                getModelDetails(mModelId1, mModelId2);
                            } else if (changedProduct == 2) {
                                mModelId2 = models.get(i).getModelId();
                                getModelDetails(mModelId1, mModelId2);
                            }
                            // The dialog closes after any pick, even when changedProduct matches
                            // neither branch.
                            dialog.dismiss();
                        }
                    });
                } else {
                    // On failure the dialog stays open with no adapter set, and the message is
                    // shown as a red toast.
                    SuperActivityToast superActivityToast = new SuperActivityToast(ProductCompareActivity.this);
                    superActivityToast.setText(message);
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(SuperToast.Background.RED);
                    superActivityToast.show();
                }
            }
        });
        // Only the negative button does anything; the positive and neutral callbacks are left
        // empty.
        dialog.setDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int i) { }

            @Override
            public void onNegativeButtonClicked(int i) {
                dialog.dismiss();
            }

            @Override
            public void onNeutralButtonClicked(int i) { }
        });

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        prodModelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dialog.showDialog(getSupportFragmentManager(), "COMPARE_LIST", view);
    }

    /**
     * Loads specs for the given pair and redraws the whole screen. Each call builds its own
     * non-cancelable progress dialog, so the user cannot touch the screen mid-load.
     */
    void getModelDetails(String modelId1, String modelId2) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.fragment_login_login_button_loading));

        final GetCompareSpecTask task = new GetCompareSpecTask(this, modelId1, modelId2);
        task.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {
                // The isShowing guard keeps show from running on a dialog that is already visible.
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onPostExec(String message) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (message == null) {//success
                    // Called after every successful load; showTutorial itself checks the stored
                    // flag, so the tutorial appears only until it has been dismissed once.
                    showTutorial();

                    final ProductModel model1 = task.getModel1();
                    final ProductModel model2 = task.getModel2();

                    // Records the two compared model names under fixed keys for the analytics
                    // event.
                    HashMap<String,String> parameters = new HashMap<String, String>();
                    parameters.put(Constant.PRODUCT_ONE_MAP_KEY, model1.getModelName());
                    parameters.put(Constant.PRODUCT_TWO_MAP_KEY, model2.getModelName());
                    FlurryAgent.logEvent(Constant.PRODUCT_COMPARED_MAIN_KEY, parameters);

                    mProductOneTitle.setText(model1.getModelName());
                    mProductTwoTitle.setText(model2.getModelName());

                    // Each product frame takes its background colour from its model.
                    mFrameOne.setBackgroundColor(model1.getBackgroundColor());
                    mFrameTwo.setBackgroundColor(model2.getBackgroundColor());

                    ImageLoader.getInstance().displayImage(model1.getThumbnailUrl(), mProductOneImage);
                    ImageLoader.getInstance().displayImage(model2.getThumbnailUrl(), mProductTwoImage);

                    // The spec list is built from the task's result, and the new adapter replaces
                    // the previous one.
                    mProductCompareListAdapter = new ProductCompareListAdapter(ProductCompareActivity.this, task.getSpecList());
                    mCompareListView.setAdapter(mProductCompareListAdapter);
                } else {
                    SuperActivityToast superActivityToast = new SuperActivityToast(ProductCompareActivity.this);
                    superActivityToast.setText(message);
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(SuperToast.Background.RED);
                    superActivityToast.show();
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the analytics session here and closes it in onStop, so each visible period of the
        // activity is one session.
        FlurryAgent.onStartSession(this, Constant.FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * These four overrides are hooks for BaseActivity: the layout to inflate, no action bar title,
     * no drawer, and 0 for the progress bar.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_products_compare;
    }

    @Override
    protected String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean hasDrawer() {
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        return 0;
    }

    /**
     * Shows a showcase tutorial only while the preference flag is unset. The flag is written in
     * the hide callback, not when the view is built, so if the activity closes before it is
     * dismissed the tutorial shows again next time.
     */
    private void showTutorial() {
        if (!DefaultPreferenceManager.get(this).isCompareTutorialShown()) {
            SpannableString title = new SpannableString(getString(R.string.fragment_compare_tutorial_title));
            // The span covers the whole string, from 0 to its length, and applies the condensed
            // typeface to the title; the description below gets the same span.
            title.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT.toString(), FontHelper.get(this, FontHelper.Font.ROBOTO_CONDENSED.getPath())), 0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString description = new SpannableString(getString(R.string.fragment_compare_tutorial_message));
            description.setSpan(new CustomTypefaceSpan(Typeface.DEFAULT.toString(), FontHelper.get(this, FontHelper.Font.ROBOTO_CONDENSED.getPath())), 0, description.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Points at the second product image, the same area whose frame opens the picker.
            // Touching outside the showcase also hides it.
            mShowcaseView = new ShowcaseView.Builder(this)
                    .setTarget(new ViewTarget(findViewById(R.id.compare_product_two_image)))
                    .setContentTitle(title)
                    .setContentText(description)
                    .hideOnTouchOutside()
                    .build();
            mShowcaseView.setButtonText(getString(R.string.app_ok_text));
            mShowcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    // Persists that the tutorial was seen, so later successful loads skip building
                    // it.
                    DefaultPreferenceManager.get(ProductCompareActivity.this).setCompareTutorialShown();
                }

                @Override
                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                }

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {
                }
            });
            // Replaces the button's default action with a plain hide, which still runs the hide
            // callback that sets the flag.
            mShowcaseView.overrideButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowcaseView.hide();
                }
            });
        }
    }
}
