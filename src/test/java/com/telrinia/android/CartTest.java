/*
 * Covers the cart screen: the product and spare tabs, editing quantities and serials, deleting and
 * clearing with confirmation, leaving when the cart is empty, and sending an enquiry by e-mail.
 * Rows are written straight into the CartModel table with item before the screen opens, and
 * outcomes are checked by querying that table again. Both cart pages use the same list id, so list
 * tells them apart by the type of their adapter. item is package-visible, and AccountTest uses it
 * to fill a cart the same way.
 */
package com.telrinia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.telrinia.android.adapter.CartProductAdapter;
import com.telrinia.android.adapter.CartSpareAdapter;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.BaseDrawerActivity;
import com.telrinia.android.ui.activity.CartActivity;
import com.telrinia.android.ui.activity.ProductDetailsActivity;
import com.telrinia.android.utils.FragmentTag;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class CartTest extends AppTestBase {

    /**
     * The arguments are type, name, item id, serial and quantity. For products the serial field
     * holds the model, which the enquiry mails as "Model No".
     */
    static void item(String type, String name, String id, String serial, int quantity) {
        CartModel item = new CartModel();
        item.type = type;
        item.itemName = name;
        item.itemId = id;
        item.serialNo = serial;
        item.quantity = quantity;
        item.save();
    }

    /**
     * Two products and two spares. The spares go in as Air filter and then Spark plug, which is
     * the order the tests expect in the spare list.
     */
    private static void fillCart() {
        item(CartModel.TYPE_PRODUCT, "GX-5", "101", "GX-5 Standard", 2);
        item(CartModel.TYPE_PRODUCT, "GX-7", "102", "GX-7 Diesel", 1);
        item(CartModel.TYPE_SPARE, "Air filter", "S-11", "SN-100", 3);
        item(CartModel.TYPE_SPARE, "Spark plug", "S-12", "SN-200", 4);
    }

    /** The drawer's Cart entry, with the cart's two lists laid out. */
    private static BaseDrawerActivity openCart() {
        // Each call goes through the launcher to a new drawer, so the cart is read from the table
        // as it is now.
        BaseDrawerActivity drawer = openFamily();
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.CART.ordinal());
        // Waits only for spare rows to be laid out. Callers that use product rows rely on that
        // page having been built by then.
        waitFor(() -> list(drawer, CartSpareAdapter.class) != null && list(drawer, CartSpareAdapter.class).getChildCount() > 0);
        return drawer;
    }

    /** The cart list whose adapter is of the type. */
    private static ListView list(android.app.Activity activity, Class<?> adapterType) {
        // The pager's children are page views, and each must contain the list id, or the
        // getAdapter call fails.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.fragment_new_cart_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.fragment_new_cart_list_view);
            // isInstance returns false for a null adapter, so a page whose list isn't bound yet is
            // skipped.
            if (adapterType.isInstance(list.getAdapter())) {
                return list;
            }
        }
        // Null while the pager isn't shown yet, which openCart's waitFor allows for.
        return null;
    }

    private static boolean showsProductInfo(BaseDrawerActivity drawer) {
        // The idle call lets the drawer's fragment switch run before the lookup by tag.
        idle(100);
        return drawer.getSupportFragmentManager().findFragmentByTag(FragmentTag.PRODUCT_INFO) != null;
    }

    @Test
    public void cartOpensWithProductsAndSparesInTheirTabsAndSparesFirstWhenOnlySpares() {
        BaseDrawerActivity drawer = openFamily();
        // An empty cart shows an alert, and the drawer falls back to the product info screen.
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.CART.ordinal());
        assertEquals("Your cart is empty.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(showsProductInfo(drawer));

        fillCart();
        drawer = openCart();
        assertNotNull(find(drawer.findViewById(R.id.tabs), "Products"));
        assertNotNull(find(drawer.findViewById(R.id.tabs), "Spares"));
        // When there are products, the cart opens on the products page, page 0.
        assertEquals(0, ((ViewPager) drawer.findViewById(R.id.fragment_new_cart_pager)).getCurrentItem());
        assertEquals(2, list(drawer, CartProductAdapter.class).getAdapter().getCount());
        assertEquals(2, list(drawer, CartSpareAdapter.class).getAdapter().getCount());
        // Spares are listed in the order they were saved.
        assertEquals("Air filter", ((CartModel) list(drawer, CartSpareAdapter.class).getAdapter().getItem(0)).itemName);

        new Delete().from(CartModel.class).where("type = ?", CartModel.TYPE_PRODUCT).execute();
        BaseDrawerActivity spares = openCart();
        // With only spares left, the cart opens on page 1, the spares page.
        assertEquals(1, ((ViewPager) spares.findViewById(R.id.fragment_new_cart_pager)).getCurrentItem());
    }

    @Test
    public void editedQuantitiesAndSerialsAreSavedWhenTheCartGoes() {
        fillCart();
        BaseDrawerActivity drawer = openCart();
        View product = list(drawer, CartProductAdapter.class).getChildAt(0);
        EditText quantity = (EditText) product.findViewById(R.id.fragment_new_cart_list_item_quantity_text_view_product);
        quantity.requestFocus();
        quantity.setText("");
        // Emptying a quantity field sets it back to "1" at once.
        assertEquals("1", quantity.getText().toString());
        quantity.setText("7");
        // Row 1 of the spare list is Spark plug, item S-12.
        View spare = list(drawer, CartSpareAdapter.class).getChildAt(1);
        EditText serial = (EditText) spare.findViewById(R.id.fragment_new_cart_list_item_serial_text_View);
        serial.requestFocus();
        serial.setText("SN-999");
        EditText spareQuantity = (EditText) spare.findViewById(R.id.fragment_new_cart_list_item_quantity_text_view);
        spareQuantity.requestFocus();
        spareQuantity.setText("");
        assertEquals("1", spareQuantity.getText().toString());

        // A row that gained focus twice, or whose fields were edited, is filled for another item
        // without writing into the one it showed before.
        serial.requestFocus();
        // Moving focus back and forth makes each row's focus handling run more than once.
        quantity.requestFocus();
        ListView spares = list(drawer, CartSpareAdapter.class);
        // Rebinding spare row 1 to position 0 and product row 0 to position 1 is what list
        // recycling does. The checks below show that the typed values still belong to their first
        // items.
        spares.getAdapter().getView(0, spare, spares);
        ListView products = list(drawer, CartProductAdapter.class);
        products.getAdapter().getView(1, product, products);

        // Leaving the cart for product info is what saves the edits.
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.PRODUCT_INFO.ordinal());
        idle(100);
        CartModel gx5 = new Select().from(CartModel.class).where("item_id = ?", "101").executeSingle();
        assertEquals(7, gx5.quantity);
        CartModel plug = new Select().from(CartModel.class).where("item_id = ?", "S-12").executeSingle();
        assertEquals("SN-999", plug.serialNo);
        // The quantity is 1 from the emptied field, not the 4 it was saved with.
        assertEquals(1, plug.quantity);
    }

    @Test
    public void deletingAnItemAsksFirstAndAnEmptyCartLeaves() {
        item(CartModel.TYPE_PRODUCT, "GX-5", "101", "GX-5 Standard", 2);
        item(CartModel.TYPE_SPARE, "Air filter", "S-11", "SN-100", 3);
        item(CartModel.TYPE_SPARE, "Fuse", null, "SN-300", 1);
        BaseDrawerActivity drawer = openCart();
        // A spare without an item id goes from the database too.
        list(drawer, CartSpareAdapter.class).getChildAt(1).findViewById(R.id.fragment_new_cart_list_item_delete_button).performClick();
        // OK confirms, so three rows become two.
        click(dialog(drawer, "simple_dialog"), "OK");
        assertEquals(2, new Select().from(CartModel.class).execute().size());
        list(drawer, CartProductAdapter.class).getChildAt(0)
                .findViewById(R.id.fragment_new_cart_list_item_delete_button_product).performClick();
        View confirm = dialog(drawer, "simple_dialog");
        // Cancel keeps both rows.
        click(confirm, "Cancel");
        assertEquals(2, new Select().from(CartModel.class).execute().size());
        list(drawer, CartProductAdapter.class).getChildAt(0)
                .findViewById(R.id.fragment_new_cart_list_item_delete_button_product).performClick();
        click(dialog(drawer, "simple_dialog"), "OK");
        List<CartModel> left = new Select().from(CartModel.class).execute();
        assertEquals(1, left.size());
        assertEquals("Air filter", left.get(0).itemName);
        // Removing the only product leaves the product list empty.
        assertEquals(0, list(drawer, CartProductAdapter.class).getAdapter().getCount());

        list(drawer, CartSpareAdapter.class).getChildAt(0).findViewById(R.id.fragment_new_cart_list_item_delete_button).performClick();
        click(dialog(drawer, "simple_dialog"), "OK");
        assertTrue(new Select().from(CartModel.class).execute().isEmpty());
        // Removing the last item empties the cart, and the drawer goes back to product info.
        assertTrue(showsProductInfo(drawer));
    }

    @Test
    public void removingTheLastItemClosesTheCartScreen() {
        // Adds one item from a product details screen. The action-bar badge then opens the cart as
        // a CartActivity of its own.
        ProductDetailsActivity details = CatalogueTest.details();
        CatalogueTest.addToCart(details, 0, "1");
        idle(100);
        ((View) details.findViewById(R.id.menu_badge_text).getParent()).performClick();
        CartActivity cart = follow(CartActivity.class);
        waitFor(() -> list(cart, CartProductAdapter.class) != null && list(cart, CartProductAdapter.class).getChildCount() > 0);
        list(cart, CartProductAdapter.class).getChildAt(0)
                .findViewById(R.id.fragment_new_cart_list_item_delete_button_product).performClick();
        click(dialog(cart, "simple_dialog"), "OK");
        // Here the empty cart finishes its activity instead of switching fragments.
        assertTrue(cart.isFinishing());
    }

    @Test
    public void clearingTheCartAsksFirstThenEmptiesIt() {
        fillCart();
        BaseDrawerActivity drawer = openCart();
        click(drawer.getWindow().getDecorView(), "Clear cart");
        // Clearing asks this question in a simple_dialog before removing anything.
        assertEquals("Remove every item from the cart?", find(dialog(drawer, "simple_dialog"), "Remove every item from the cart?").getText().toString());
        click(dialog(drawer, "simple_dialog"), "OK");
        assertTrue(new Select().from(CartModel.class).execute().isEmpty());
        assertTrue(showsProductInfo(drawer));
    }

    @Test
    public void enquiryMailsTheCartToTheServersAddresses() throws Exception {
        fillCart();
        BaseDrawerActivity drawer = openCart();
        // Logs in after the cart is open. Without a login the enquiry goes to the login screen
        // instead, as the last test shows.
        login(TECHNICIAN, "tech1234");
        click(drawer.getWindow().getDecorView(), "Send enquiry");
        // The mail intent is wrapped in a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Product enquiry", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The recipients and the copy address come from the server.
        assertArrayEquals(new String[]{"sales@telrinia.example", "orders@telrinia.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"manager@telrinia.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each row is mailed with its name, model or serial, and quantity. Products and spares use
        // different labels.
        assertTrue(body, body.contains("Product Name: GX-5\nModel No: GX-5 Standard\nQuantity: 2"));
        assertTrue(body, body.contains("Product Name: GX-7\nModel No: GX-7 Diesel\nQuantity: 1"));
        assertTrue(body, body.contains("Spare Name:Air filter\nSerial No: SN-100\nQuantity: 3"));
        assertTrue(body, body.contains("Spare Name:Spark plug\nSerial No: SN-200\nQuantity: 4"));
        // The body ends with a fixed sign-off.
        assertTrue(body, body.endsWith("Regards,\nTom Fletcher"));

        // Without an e-mail app the cart says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves fails, and the cart
        // shows a message instead.
        click(drawer.getWindow().getDecorView(), "Send enquiry");
        waitFor(() -> find(drawer.getWindow().getDecorView(), "No e-mail app is installed.") != null);

        // Leaving the cart while the addresses load drops the result.
        press(drawer.getWindow().getDecorView(), "Send enquiry");
        // Leaving for product info removes the cart while the addresses are still loading. Nothing
        // is asserted afterwards.
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.PRODUCT_INFO.ordinal());
        drawer.getSupportFragmentManager().executePendingTransactions();
        settle(1500);
    }

    @Test
    public void enquiryWithoutLoginLeadsToLogin() {
        fillCart();
        BaseDrawerActivity drawer = openCart();
        // With nobody logged in, a simple_dialog asks the user to log in. Its OK button starts
        // AccountActivity with extras for a login from the cart, on the login page.
        click(drawer.getWindow().getDecorView(), "Send enquiry");
        click(dialog(drawer, "simple_dialog"), "OK");
        Intent login = nextStarted();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(AccountActivity.LOGIN_TYPE.LOGIN_CART.ordinal(), login.getIntExtra(AccountActivity.LOGIN_TYPE_KEY, -1));
        assertEquals(AccountActivity.ACCOUNT_PAGE.LOGIN.ordinal(), login.getIntExtra(AccountActivity.ACCOUNT_PAGE_KEY, -1));
    }
}
