/*
 * Shows one product passed in through the launching intent, loads its full description and variant
 * list in the background, and lets the user add it to a local cart or choose another product to
 * compare it with. Each resume and each LoadAPIEvent received over the default EventBus calls
 * loadProductDetails, which fills the header, renders the description HTML in a WebView and stores
 * the variants that the add-to-cart dialog later offers. Cart rows are read and written through
 * ActiveAndroid queries on CartModel, and the action-bar badge shows how many rows exist. Flurry
 * sessions follow onStart and onStop, and events are logged with the shared mParams map.
 */
package com.telrinia.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.adapter.ModelVariantSpinnerAdapter;
import com.telrinia.android.adapter.ProductCompareDialogAdapter;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.model.ModelVariant;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.task.GetProductModelDetailTask;
import com.telrinia.android.task.GetProductModelTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.view.CustomAlertDialog;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.Constant;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.UIUtils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailsActivity extends BaseActivity {

    /**
     * Intent extra key under which callers must put the parcelable ProductModel; onCreate reads it
     * without a null check, so starting this activity without it fails.
     */
    public static final String PRODUCT_PARCEL_KEY = "prod_parcel_key";

    private TextView mTitleText;
    /**
     * Product summary from the intent; its model ID drives both background tasks, and its
     * thumbnail URL and background colour style the header.
     */
    private ProductModel mProductModel;
    /**
     * Variants from the last successful detail load; it stays null until loadProductDetails
     * succeeds and is replaced on each reload.
     */
    private ArrayList<ModelVariant> mModelVariants;
    /**
     * Badge text inside the cart action view, assigned in onCreateOptionsMenu and updated after
     * each add-to-cart.
     */
    private TextView mBadgeDisplayView;
    /**
     * Analytics parameters reused for every event this screen logs, so once CART_COUNT is put,
     * later events carry both the product name and the last cart count.
     */
    private HashMap<String, String> mParams;
    /**
     * Header block that stays hidden while details load and is shown only when the loaded product
     * has textual content.
     */
    private LinearLayout mContainer;

    private ImageView mThumbImage;
    private WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so LoadAPIEvent reloads reach this
        // activity for its whole lifetime, not just while visible.
        EventBus.getDefault().register(this);

        mThumbImage = (ImageView) findViewById(R.id.product_tour_detail_image_view);

        mTitleText = (TextView) findViewById(R.id.fragment_product_tour_detail_model_name_text_view);

        Button productCompareButton = (Button) findViewById(R.id.fragment_product_tour_detail_button_product_compare);


        Button addToCartButton = (Button) findViewById(R.id.fragment_product_tour_detail_button_add_to_cart);

        mWebView = (WebView) findViewById(R.id.web_view_product_tour_detail);

        mContainer = (LinearLayout) findViewById(R.id.linear_top);

        addToCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onAddToCartClick();
            }
        });


        productCompareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onCompareClick();
            }
        });


        mThumbImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads mProductModel when clicked, which is safe here because the model is
                // assigned later in onCreate before any click can arrive.
                ActivityUtils.startImageActivity(ProductDetailsActivity.this, mProductModel.getImageUrl(), mProductModel.getModelName(), mProductModel.getBackgroundColor());
            }
        });


        mProductModel = getIntent().getExtras().getParcelable(PRODUCT_PARCEL_KEY);

        mParams = new HashMap<String, String>();
        // Seeds the analytics map with the product name, which every later event from this screen
        // keeps.
        mParams.put(Constant.PRODUCT_DETAIL_NAME_MAP_KEY, mProductModel.getModelName());

        FlurryAgent.logEvent(Constant.PRODUCT_DETAIL_MAIN_KEY, mParams);

        FontHelper.setFont(addToCartButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mTitleText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(productCompareButton, FontHelper.Font.ROBOTO_CONDENSED);


        // Both buttons take the product's background colour as their text colour, matching the
        // header tinted in loadProductDetails.
        addToCartButton.setTextColor(mProductModel.getBackgroundColor());

        productCompareButton.setTextColor(mProductModel.getBackgroundColor());


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_details;
    }


    @Override
    protected String getActionBarTitle() {
        return getString(R.string.action_bar_title_product_details);
    }


    @Override
    protected boolean hasDrawer() {
        // No navigation drawer on this detail screen.
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        // Id of the progress bar in this layout that startProgressBar and hideProgressBar act on.
        return R.id.fragment_product_details_progress_bar;
    }


    /**
     * Builds and shows the add-to-cart dialog with a variant spinner and a quantity field, and on
     * confirm inserts or updates one cart row.
     */
    public void onAddToCartClick() {
        final CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setTitle(getString(R.string.fragment_product_details_add_cart_dialog_titles));
        dialog.setPositiveButton(getString(R.string.dialog_option_add_to_cart));
        dialog.setNegativeButton(getString(R.string.dialog_cancel_option));

        View inputView = LayoutInflater.from(this).inflate(R.layout.dialog_add_to_cart, null);

        final Spinner modelVarSpinner = (Spinner) inputView.findViewById(R.id.dialog_add_to_cart_spinner);

        TextView spinnerLabel = (TextView) inputView.findViewById(R.id.dialog_add_to_cart_item_id_label);

        FontHelper.setFont(spinnerLabel, FontHelper.Font.ROBOTO_CONDENSED);

        // With no variants the spinner gets no adapter and is hidden, so its selected item is null
        // and the serial number later falls back to the model name.
        if (mModelVariants.size() > 0) {
            ModelVariantSpinnerAdapter modelVariantAdapter = new ModelVariantSpinnerAdapter(this, mModelVariants);
            modelVarSpinner.setAdapter(modelVariantAdapter);
        } else {
            modelVarSpinner.setVisibility(View.GONE);
            spinnerLabel.setVisibility(View.GONE);
        }

        final EditText quantityEditText = (EditText) inputView.findViewById(R.id.dialog_add_to_cart_quantity_edit);

        EditText modelNumberEditText = (EditText) inputView.findViewById(R.id.dialog_add_to_cart_item_id);

        // dynamic spinner selection is used so setting visiblity to gone
        modelNumberEditText.setVisibility(View.GONE);

        FontHelper.setFont(quantityEditText, FontHelper.Font.ROBOTO_CONDENSED);


        dialog.setDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {


                // Empty text and a parsed value of zero each set a field error and keep focus
                // there; dismiss is called only on the success branch below.
                if (quantityEditText.getText().toString().isEmpty()) {
                    quantityEditText.setError(getString(R.string.text_blank_error_message));
                    quantityEditText.requestFocus();
                } else if (Integer.parseInt(quantityEditText.getText().toString()) == 0) {
                    quantityEditText.setError(getString(R.string.text_not_zero_error_message));
                    quantityEditText.requestFocus();
                } else {

                    quantityEditText.setError(null);

                    int qty = Integer.parseInt(quantityEditText.getText().toString());

                    ModelVariant variant = (ModelVariant) modelVarSpinner.getSelectedItem();

                    String serialNumber;

                    // Uses the chosen variant's name as the serial number when it is non-empty,
                    // else the model name; for example a variant named "X200-B" gives "X200-B",
                    // while no variants gives the product's model name.
                    if (variant != null && variant.getName() != null && !variant.getName().isEmpty()) {
                        serialNumber = variant.getName();
                    } else {
                        serialNumber = mProductModel.getModelName();
                    }

                    // check if same item with same model variant already exists
                    CartModel existingCartItems = new Select().from(CartModel.class)
                            .where("type = ? and item_name = ? and item_id = ? and serial_number = ?", CartModel.TYPE_PRODUCT, mProductModel.getModelName(), mProductModel.getModelId(), serialNumber)
                            .executeSingle();

                    // A matching row has its quantity replaced, not increased: a row holding 3
                    // becomes 2 when the user enters 2.
                    if (existingCartItems != null) {
                        existingCartItems.quantity = qty;
                        existingCartItems.save();
                    } else {
                        CartModel cartModel = new CartModel();
                        cartModel.type = CartModel.TYPE_PRODUCT;
                        cartModel.itemName = mProductModel.getModelName();
                        cartModel.itemId = mProductModel.getModelId();
                        cartModel.quantity = qty;
                        cartModel.serialNo = serialNumber;
                        cartModel.save();
                    }

                    // The badge counts rows, not units, so two rows with quantity 5 each show "2".
                    ArrayList<CartModel> cartItemList = new Select().from(CartModel.class).execute();
                    mBadgeDisplayView.setVisibility(View.VISIBLE);
                    mBadgeDisplayView.setText(Integer.toString(cartItemList.size()));

                    // The count is added to the shared map, so the same event key is logged again
                    // now carrying the cart size.
                    mParams.put(Constant.CART_COUNT, String.valueOf(cartItemList.size()));

                    FlurryAgent.logEvent(Constant.PRODUCT_DETAIL_MAIN_KEY, mParams);

                    SuperActivityToast superActivityToast = new SuperActivityToast(ProductDetailsActivity.this);
                    superActivityToast.setText(getString(R.string.toast_message_product_added_to_cart));
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(R.drawable.background_super_toast_blue);
                    superActivityToast.show();
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                dialog.dismiss();
            }

            @Override
            public void onNeutralButtonClicked(int requestCode) {

            }
        });

        dialog.showDialog(getSupportFragmentManager(), "ADD_CART_DIALOG", inputView);
    }


    /**
     * Opens a dialog listing other products to compare with; the list is fetched in the background
     * while the dialog is already showing.
     */
    public void onCompareClick() {
        final CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setTitle(getString(R.string.dialog_compare_dialog_title));
        dialog.setNegativeButton(getString(R.string.dialog_cancel_option));


        View view = LayoutInflater.from(this).inflate(R.layout.fragment_product_compare_option_selector, null);

        final ListView listViewCompareList = (ListView) view.findViewById(R.id.dialog_compare_list_view);
        final GetProductModelTask getProductModelTask = new GetProductModelTask(this);
        getProductModelTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {

            }

            @Override
            public void onPostExec(String response) {
                // Both tasks treat a null response as success and any other value as an error
                // message to show the user.
                if (response == null) {

                    final ArrayList<ProductModel> models = getProductModelTask.getModels();
                    // Finds the current product by model ID so it is dropped from the list and
                    // cannot be compared with itself; the loop stops at the first match.
                    int removeIndex = -1;
                    for (ProductModel model : models) {
                        if (mProductModel.getModelId().equals(model.getModelId())) {
                            removeIndex = models.indexOf(model);
                            break;
                        }
                    }
                    if (removeIndex >= 0) {
                        models.remove(removeIndex);
                    }

                    // The adapter gets the same list the click handler indexes, so a clicked
                    // position maps to the right product after the removal.
                    final ProductCompareDialogAdapter productCompareDialogAdapter = new ProductCompareDialogAdapter(ProductDetailsActivity.this, models);

                    listViewCompareList.setVisibility(View.VISIBLE);
                    listViewCompareList.setAdapter(productCompareDialogAdapter);

                    listViewCompareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Starts the comparison with the current product's ID first and the
                            // chosen one second, then closes the dialog.
                            ActivityUtils.startProductComparison(ProductDetailsActivity.this, mProductModel.getModelId(), models.get(position).getModelId());
                            dialog.dismiss();
                        }
                    });
                } else {
                    // On failure the list is never made visible and the task's message is shown in
                    // a red toast.
                    SuperActivityToast superActivityToast = new SuperActivityToast(ProductDetailsActivity.this);
                    superActivityToast.setText(response);
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(SuperToast.Background.RED);
                    superActivityToast.show();

                }
            }
        });
        // Runs on the thread pool executor so this fetch does not wait behind other AsyncTasks on
        // the default serial executor.
        getProductModelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        dialog.setDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {

            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                dialog.dismiss();
            }

            @Override
            public void onNeutralButtonClicked(int requestCode) {

            }
        });

        dialog.showDialog(getSupportFragmentManager(), "COMPARE LIST", view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Session starts here and ends in onStop, so each visible period of the screen forms one
        // Flurry session.
        FlurryAgent.onStartSession(this, Constant.FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu so the cart badge recounts rows changed on other screens, such as
        // CartActivity.
        supportInvalidateOptionsMenu();

        // Details reload on every resume, not just the first, so variants and content stay current
        // after returning.
        loadProductDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_cart, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_show_cart);
        View actionView = menuItem.getActionView();

        // Kept in a field so the add-to-cart dialog can update the count without rebuilding the
        // menu.
        mBadgeDisplayView = (TextView) actionView.findViewById(R.id.menu_badge_text);
        UIUtils.setBackgroundDrawable(mBadgeDisplayView, UIUtils.getBadgeBackground(this));

        final ArrayList<CartModel> cartItemList = new Select().from(CartModel.class).execute();
        if (cartItemList.size() > 0) {

            mBadgeDisplayView.setVisibility(View.VISIBLE);
            mBadgeDisplayView.setText(String.valueOf(cartItemList.size()));
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the action view when the cart
            // is empty.
            mBadgeDisplayView.setVisibility(View.INVISIBLE);
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries the cart again at click time, since rows may have changed after the menu
                // was built.
                ArrayList<CartModel> cartList = new Select().from(CartModel.class).execute();
                if (cartList.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsActivity.this);
                    builder.setCancelable(true);
                    builder.setMessage(getString(R.string.fragment_cart_no_item_to_enquire_message));

                    builder.setInverseBackgroundForced(true);

                    builder.setPositiveButton(getString(R.string.app_ok_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    if (!alert.isShowing())
                        alert.show();
                } else {
                    // Opens the cart only when at least one row exists; an empty cart gets the
                    // alert above instead.
                    startActivity(new Intent(ProductDetailsActivity.this, CartActivity.class));
                }

            }
        });


        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; after this no further LoadAPIEvent reloads
        // reach the activity.
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus delivers LoadAPIEvent here by method name, triggering the same reload as onResume.
     */
    public void onEvent(LoadAPIEvent event) {

        loadProductDetails();
    }

    /**
     * Fetches the product's details and variants by model ID, hides the header and shows progress
     * while loading, then fills the view or shows the error toast.
     */
    private void loadProductDetails() {

        final GetProductModelDetailTask task = new GetProductModelDetailTask(this, mProductModel.getModelId());
        task.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {
                startProgressBar();
                mContainer.setVisibility(View.GONE);
            }

            @Override
            public void onPostExec(String response) {
                hideProgressBar();

                if (response == null) {

                    // Stored for the add-to-cart dialog, which builds its spinner from this list.
                    mModelVariants = task.getModelVariants();
                    ProductModel productModelDetails = task.getProductModelDetails();

                    // Content is shown only when the description is non-null; otherwise the header
                    // stays hidden after the progress bar goes away.
                    if (productModelDetails.getTextualContent() != null) {
                        mContainer.setVisibility(View.VISIBLE);
                        mTitleText.setText(productModelDetails.getModelName());

                        // Thumbnail and background come from the intent's summary model, while the
                        // title comes from the freshly loaded details.
                        ImageLoader.getInstance().displayImage(mProductModel.getThumbnailUrl(), mThumbImage);

                        mContainer.setBackgroundColor(mProductModel.getBackgroundColor());

                        // Loaded with a base URL, so the HTML is taken as it is, with its percent and
                        // hash signs and non-ASCII text, not as URL-encoded data.
                        mWebView.loadDataWithBaseURL(null, getFinalResponse(productModelDetails.getTextualContent()), "text/html", "utf-8", null);
                    }
                } else {
                    SuperActivityToast superActivityToast = new SuperActivityToast(ProductDetailsActivity.this);
                    superActivityToast.setText(response);
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(SuperToast.Background.RED);
                    superActivityToast.show();

                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Wraps the description HTML in a page whose viewport matches the screen width and a fixed
     * zoom for the device's form factor; the body text goes in as is.
     */
    String getFinalResponse(String response) {
        //get the page width
        int width = UIUtils.getWidth(this);

        UIUtils.FORM_FACTOR type = UIUtils.getFormFactor(this);
        // Starts at 1 so any form factor not matched below keeps phone scaling.
        float scale = 1;

        switch (type) {
            case PHONE:
                scale = 1;
                break;
            case PHABLET:
                scale = 1.5f;
                break;
            case TABLET:
                scale = 2;
                break;
            default:
                break;
        }

        // For a tablet 800 wide this yields "width=800, initial-scale=2, maximum-scale=2"; since
        // the maximum equals the initial scale, the page cannot be zoomed in further.
        return "<html><meta name=\"viewport\" content=\"width=" + width + ", initial-scale=" + scale + ", " +
                "maximum-scale=" + scale + "\">" +
                "<body>" + response + "</body></html>";

    }

}
