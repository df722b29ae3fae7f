/*
 * Robolectric tests of the catalogue screens reached after a product family is chosen: the drawer
 * with its first-run tutorial, the product info tabs, the product tour list, product details, the
 * add-to-cart dialog with its rows in the ActiveAndroid cart table, and model comparison. The
 * private helpers build on each other: details opens a family, clicks a model's row in the list
 * that tour waits for, follows the started ProductDetailsActivity and waits for its content, and
 * addToCart then drives the dialog on that screen. Most screens load asynchronously, so each step
 * waits on a visible result before it asserts.
 */
package com.telrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.telrinia.android.adapter.ProductInfoFragmentAdapter;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.model.ModelVariant;
import com.telrinia.android.model.ProductModel;
import com.telrinia.android.ui.activity.BaseDrawerActivity;
import com.telrinia.android.ui.activity.CartActivity;
import com.telrinia.android.ui.activity.ProductCompareActivity;
import com.telrinia.android.ui.activity.ProductDetailsActivity;
import com.telrinia.android.ui.activity.ProductZoomActivity;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FragmentTag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class CatalogueTest extends AppTestBase {

    /** Whether the drawer is open once its slide has run (Robolectric draws no frames). */
    static boolean drawerOpen(BaseDrawerActivity drawer) {
        // Each computeScroll call steps the drawer's slide once, and each pass then idles 16 ms,
        // so the 40 passes let up to 640 ms of animation run before isDrawerOpen is read.
        DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 40; i++) {
            layout.computeScroll();
            idle(16);
        }
        return layout.isDrawerOpen(GravityCompat.START);
    }

    private static String title(BaseDrawerActivity drawer) {
        return drawer.getSupportActionBar().getTitle().toString();
    }

    /** The product tour's list, once loaded. */
    private static ListView tour(BaseDrawerActivity drawer) {
        // The item is chosen by the enum's ordinal, so this relies on the drawer list following
        // DRAWER_ITEM's order. The list and its adapter exist only after the fragment has loaded,
        // hence the wait on both before the cast.
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.PRODUCT_TOUR.ordinal());
        waitFor(() -> drawer.findViewById(R.id.fragment_product_tour_list_view) != null
                && ((ListView) drawer.findViewById(R.id.fragment_product_tour_list_view)).getAdapter() != null);
        return (ListView) drawer.findViewById(R.id.fragment_product_tour_list_view);
    }

    /** Product details of the first model, GX-5, opened from the product tour. */
    static ProductDetailsActivity details() {
        return details(0);
    }

    /**
     * model is a row position in the tour list, where 0 is GX-5 and 2 is GX-20. It is passed as
     * both position and id, with a null view. The method returns only once linear_top is visible,
     * which these tests treat as the loaded details.
     */
    static ProductDetailsActivity details(int model) {
        BaseDrawerActivity drawer = openFamily();
        ListView list = tour(drawer);
        list.performItemClick(null, model, model);
        ProductDetailsActivity details = follow(ProductDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.linear_top).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Fills the add-to-cart dialog and presses Add; returns the dialog's view. */
    static View addToCart(ProductDetailsActivity details, int variant, String quantity) {
        // variant is a spinner position and quantity is the raw text, including empty or zero. The
        // dialog's view is returned because a refused quantity leaves the dialog open, so callers
        // can read the field's error, type again and press Add once more.
        details.onAddToCartClick();
        View dialog = dialog(details, "ADD_CART_DIALOG");
        ((Spinner) dialog.findViewById(R.id.dialog_add_to_cart_spinner)).setSelection(variant);
        ((EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit)).setText(quantity);
        click(dialog, "Add");
        return dialog;
    }

    /** The tutorial showing in the window, or null. */
    private static ShowcaseView showcase(View root) {
        // Returns null when no showing tutorial is found, which is how later assertions check that
        // a tutorial did not come back.
        return (ShowcaseView) find(root, view -> view instanceof ShowcaseView && ((ShowcaseView) view).isShowing());
    }

    @Test
    public void drawerMenuWithItsFirstRunTutorial() {
        BaseDrawerActivity drawer = openFamily();
        ListView menu = (ListView) drawer.findViewById(R.id.activity_menu_left_drawer);
        // The menu has six entries, with Settings last at position 5.
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("Settings", menu.getAdapter().getItem(5));
        assertEquals("Product info", title(drawer));
        // The drawer starts closed even while its tutorial is up.
        assertFalse(drawerOpen(drawer));
        // Its circle and texts are drawn only when its centre, on the home button, lies within it.
        assertTrue(showcase(drawer.getWindow().getDecorView()).getShowcaseY() > 0);
        // The tutorial's OK hides it, opens the drawer and is not shown again.
        click(drawer.getWindow().getDecorView(), "OK");
        idle(500);
        assertTrue(drawerOpen(drawer));
        assertTrue(DefaultPreferenceManager.get(drawer).isTutorialShown());

        // Position 1 is the product tour, and choosing it sets the title and closes the drawer.
        menu.performItemClick(null, 1, 1);
        idle(500);
        assertEquals("Product tour", title(drawer));
        assertFalse(drawerOpen(drawer));
        // Back opens the drawer first, then leaves.
        drawer.onBackPressed();
        idle(500);
        assertTrue(drawerOpen(drawer));
        drawer.onBackPressed();
        assertTrue(drawer.isFinishing());

        // This fresh start comes after the tutorial was marked shown, so no tutorial appears, and
        // within a second the drawer opens by itself.
        BaseDrawerActivity again = start(BaseDrawerActivity.class, new Intent());
        assertNull(showcase(again.getWindow().getDecorView()));
        idle(1000);
        assertTrue(drawerOpen(again));
    }

    @Test
    public void productInfoShowsUpdatesAndNewDevelopmentsInTabs() {
        BaseDrawerActivity drawer = openFamily();
        ViewPager pager = (ViewPager) drawer.findViewById(R.id.fragment_product_info_pager);
        ProductInfoFragmentAdapter adapter = (ProductInfoFragmentAdapter) pager.getAdapter();
        // Tab 0 carries the updates and tab 1 the new developments, each as HTML under the
        // fragment argument web_view_data_key. The wait covers the asynchronous load that fills
        // them.
        waitFor(() -> adapter.getItem(0).getArguments().getString("web_view_data_key").contains("Firmware 2.4"));
        assertTrue(adapter.getItem(1).getArguments().getString("web_view_data_key").contains("A battery-assisted GX model"));
        click(drawer.findViewById(R.id.tabs), "New developments");
        assertEquals(1, pager.getCurrentItem());
        // Once the pager is on page 1, the tab strip marks its second child as selected.
        assertTrue(((TextView) ((android.view.ViewGroup) drawer.findViewById(R.id.tabs)).getChildAt(1)).isSelected());
        reattach(drawer, FragmentTag.PRODUCT_INFO);
    }

    @Test
    public void productTourListsTheModelsInOrderAndOpensTheirDetails() {
        BaseDrawerActivity drawer = openFamily();
        ListView list = tour(drawer);
        assertEquals(3, list.getAdapter().getCount());
        // Each row's colour is entry (position + 1) mod 4 of BackgroundColor: GX-5 gets entry 1,
        // GX-7 entry 2 and GX-20 entry 3, and a fourth model would wrap to entry 0.
        int[] colours = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.BackgroundColor);
        String[] names = {"GX-5", "GX-7", "GX-20"};
        for (int i = 0; i < 3; i++) {
            ProductModel model = (ProductModel) list.getAdapter().getItem(i);
            assertEquals(names[i], model.getModelName());
            assertEquals(colours[(i + 1) % 4], model.getBackgroundColor());
        }
        assertEquals("Compact 5 kW generator for homes and small sites.", ((ProductModel) list.getAdapter().getItem(0)).getTextualContent());
        // Tapping GX-7 at position 1 starts details with that model as a parcel, whose id is 102.
        list.performItemClick(null, 1, 1);
        Intent intent = nextStarted();
        assertEquals(ProductDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", ((ProductModel) intent.getParcelableExtra(ProductDetailsActivity.PRODUCT_PARCEL_KEY)).getModelId());
        reattach(drawer, FragmentTag.PRODUCT_TOUR);
    }

    @Test
    public void productDetailsShowTheModelItsVariantsAndTheZoomedImage() {
        ProductDetailsActivity details = details();
        assertEquals("GX-5", ((TextView) details.findViewById(R.id.fragment_product_tour_detail_model_name_text_view)).getText().toString());
        // GX-5 has two variants in the dialog's spinner, in the order asserted below.
        details.onAddToCartClick();
        Spinner variants = (Spinner) dialog(details, "ADD_CART_DIALOG").findViewById(R.id.dialog_add_to_cart_spinner);
        assertEquals(2, variants.getAdapter().getCount());
        assertEquals("GX-5 Standard", ((ModelVariant) variants.getAdapter().getItem(0)).getName());
        assertEquals("GX-5 Silent", ((ModelVariant) variants.getAdapter().getItem(1)).getName());

        details.findViewById(R.id.product_tour_detail_image_view).performClick();
        ProductZoomActivity zoom = follow(ProductZoomActivity.class);
        assertEquals("GX-5", zoom.getSupportActionBar().getTitle().toString());
        // Entry 1 is GX-5's tour colour, from (0 + 1) mod 4, so the zoom screen keeps the row's
        // background.
        int colour = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.BackgroundColor)[1];
        assertEquals(colour, ((ColorDrawable) zoom.findViewById(R.id.fragment_product_zoom_image_view).getBackground()).getColor());
        assertEquals("http://api.service.example/images/gx5.png", zoom.getIntent().getStringExtra(ProductZoomActivity.IMAGE_URL_KEY));
    }

    @Test
    public void aModelWithoutVariantsOpensAndGoesToTheCartUnderItsName() {
        ProductDetailsActivity details = details(2);
        assertEquals("GX-20", ((TextView) details.findViewById(R.id.fragment_product_tour_detail_model_name_text_view)).getText().toString());
        assertTrue(shadowOf((WebView) details.findViewById(R.id.web_view_product_tour_detail)).getLastLoadDataWithBaseURL().data.contains("runs three-phase tools"));
        details.onAddToCartClick();
        View dialog = dialog(details, "ADD_CART_DIALOG");
        // GX-20 has no variants, so the spinner is hidden and the saved row's serialNo is the
        // model name rather than a variant name.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_add_to_cart_spinner).getVisibility());
        ((EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit)).setText("3");
        click(dialog, "Add");
        idle(100);
        CartModel row = new Select().from(CartModel.class).executeSingle();
        assertEquals("GX-20", row.serialNo);
        assertEquals(3, row.quantity);
    }

    @Test
    public void addToCartRefusesEmptyOrZeroQuantityAndSavesOrUpdatesTheItem() {
        ProductDetailsActivity details = details();
        // The cart icon with an empty cart only says so.
        View cartIcon = (View) details.findViewById(R.id.menu_badge_text).getParent();
        cartIcon.performClick();
        assertEquals("Your cart is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty quantity gives the required error and zero gives the more-than-zero error.
        // Neither writes a row, as the empty-table check below shows.
        View dialog = addToCart(details, 0, "");
        assertEquals("This field is required",
                ((EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit)).getError().toString());
        ((EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit)).setText("0");
        click(dialog, "Add");
        assertEquals("Quantity must be more than zero",
                ((EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit)).getError().toString());
        assertTrue(new Select().from(CartModel.class).execute().isEmpty());

        ((EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit)).setText("2");
        click(dialog, "Add");
        idle(100);
        // The same variant is added again with 5 after 2, and the result is one row holding 5, so
        // the quantity is replaced rather than summed to 7.
        addToCart(details, 0, "5");
        idle(100);
        List<CartModel> cart = new Select().from(CartModel.class).execute();
        assertEquals(1, cart.size());
        assertEquals(5, cart.get(0).quantity);
        assertEquals("GX-5 Standard", cart.get(0).serialNo);
        assertEquals("101", cart.get(0).itemId);
        assertEquals(CartModel.TYPE_PRODUCT, cart.get(0).type);
        // A second variant makes a second row, and the badge counts rows (2) rather than units (5
        // + 1 = 6).
        addToCart(details, 1, "1");
        idle(100);
        assertEquals(2, new Select().from(CartModel.class).execute().size());
        assertEquals("2", ((TextView) details.findViewById(R.id.menu_badge_text)).getText().toString());

        cartIcon.performClick();
        assertEquals(CartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void compareListsTheOtherModelsAndShowsEverySpecificationOfBoth() {
        ProductDetailsActivity details = details();
        details.onCompareClick();
        View dialog = dialog(details, "COMPARE LIST");
        ListView others = (ListView) dialog.findViewById(R.id.dialog_compare_list_view);
        waitFor(() -> others.getAdapter() != null);
        // The list leaves out the model on screen, so of three models only GX-7 and GX-20 remain.
        assertEquals(2, others.getAdapter().getCount());
        assertEquals("GX-7", ((ProductModel) others.getAdapter().getItem(0)).getModelName());
        others.performItemClick(null, 0, 0);
        ProductCompareActivity compare = follow(ProductCompareActivity.class);
        ListView specs = (ListView) compare.findViewById(R.id.compare_product_list_view);
        waitFor(() -> specs.getAdapter() != null);
        assertEquals("GX-5", ((TextView) compare.findViewById(R.id.compare_product_one_name)).getText().toString());
        assertEquals("GX-7", ((TextView) compare.findViewById(R.id.compare_product_two_name)).getText().toString());
        // Each row is flattened to key=value1|value2 so the whole table can be compared as one
        // string. A side the model lacks shows as empty, as with Noise for GX-7 and Remote
        // monitoring for GX-5.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < specs.getAdapter().getCount(); i++) {
            com.telrinia.android.model.CompareSpecModel row = (com.telrinia.android.model.CompareSpecModel) specs.getAdapter().getItem(i);
            rows.add(row.getPropertyKey() + "=" + row.getValue1() + "|" + row.getValue2());
        }
        assertEquals("[Power=5 kW|7 kW, Fuel=Petrol|Petrol or diesel, Weight=68 kg|92 kg, Noise=64 dB|, Remote monitoring=|Yes]", rows.toString());
        int[] stripes = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.compare_items_color);
        // The row at position 1 takes entry 1 of compare_items_color as its background.
        View second = specs.getAdapter().getView(1, null, specs);
        assertEquals(stripes[1], ((ColorDrawable) second.findViewById(R.id.compare_list_item_layout).getBackground()).getColor());

        assertNotNull(showcase(compare.getWindow().getDecorView()));
        // The tutorial shows once; tapping product two swaps it for another model.
        click(compare.getWindow().getDecorView(), "OK");
        assertTrue(DefaultPreferenceManager.get(compare).isCompareTutorialShown());
        // Product two's choices leave out both models on screen, so GX-20 is the only one of the
        // three left.
        compare.findViewById(R.id.frame_product_two).performClick();
        ListView choices = (ListView) dialog(compare, "COMPARE_LIST").findViewById(R.id.dialog_compare_list_view);
        waitFor(() -> choices.getAdapter() != null);
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        waitFor(() -> "GX-20".contentEquals(((TextView) compare.findViewById(R.id.compare_product_two_name)).getText()));
        // The compare tutorial flag set earlier keeps the tutorial from returning after the swap.
        assertNull(showcase(compare.getWindow().getDecorView()));
    }
}
