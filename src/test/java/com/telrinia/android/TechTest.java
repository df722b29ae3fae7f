/*
 * Tests the technician-only parts of the app under Robolectric: the technical support screen with
 * its walk-through, download links, contact list and service request form, and the spares list
 * with its add-to-cart dialog. Most tests open the drawer, log in and pick a drawer entry through
 * entry(), then click views and check the intents the screens start, the dialogs and toasts they
 * show, and the cart rows saved in the database. A lost session is simulated by storing the
 * "user-ended" access token after logging in. The next opening of the entry is then expected to
 * clear the login and start AccountActivity with the matching login type.
 */
package com.telrinia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.telrinia.android.adapter.TechSupportDocumentAdapter;
import com.telrinia.android.adapter.TechSupportImageAdapter;
import com.telrinia.android.adapter.TechSupportVideoAdapter;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.model.ContactDetailModel;
import com.telrinia.android.model.MImage;
import com.telrinia.android.model.SpareModel;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.BaseDrawerActivity;
import com.telrinia.android.ui.activity.ContactUsActivity;
import com.telrinia.android.ui.activity.PDFViewerActivity;
import com.telrinia.android.ui.activity.ProductZoomActivity;
import com.telrinia.android.ui.activity.ServiceRequestActivity;
import com.telrinia.android.ui.activity.TechSupportTabActivity;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FragmentTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TechTest extends AppTestBase {

    /** The drawer, logged in, on the entry's screen. */
    private static BaseDrawerActivity entry(String email, String password, BaseDrawerActivity.DRAWER_ITEM item) throws Exception {
        BaseDrawerActivity drawer = openFamily();
        login(email, password);
        // The drawer click takes a position, here the enum's ordinal, so DRAWER_ITEM's order has
        // to match the drawer's item order.
        drawer.onMenuDrawerItemClick(item.ordinal());
        idle(100);
        return drawer;
    }

    private static BaseDrawerActivity techSupport() throws Exception {
        BaseDrawerActivity drawer = entry(TECHNICIAN, "tech1234", BaseDrawerActivity.DRAWER_ITEM.TECHNICAL_SUPPORT);
        // Callers click the support buttons next, so this waits until the contact-us button is
        // enabled before handing the drawer back.
        waitFor(() -> drawer.findViewById(R.id.fragment_technical_support_contact_us_button).isEnabled());
        return drawer;
    }

    /**
     * Every pager page holds a list under the same id, so findViewById on the activity would stop
     * at the first one; instead each page is searched and the list whose adapter has the given
     * type is returned, or null when no created page has it.
     */
    private static ListView list(Activity activity, Class<?> adapterType) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.activity_walk_through_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.fragment_tech_support_tab_list_view);
            // isInstance is false for a null adapter, so a list that has no adapter yet is passed
            // over.
            if (adapterType.isInstance(list.getAdapter())) {
                return list;
            }
        }
        return null;
    }

    /**
     * The device's media provider, which Android asks to turn a camera intent's file into a
     * content URI for apps targeting before API 30; here it keeps the file's URI.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations do nothing: query, getType and insert give null, and delete and
         * update report zero rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a lone ACTION_UP at (1,1) with no ACTION_DOWN before it; the service request test
        // uses this to open the date picker.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void techSupportAsksForLoginAndThenOpens() {
        BaseDrawerActivity drawer = openFamily();
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.TECHNICAL_SUPPORT.ordinal());
        AccountActivity account = follow(AccountActivity.class);
        // -1 is the default when the extra is missing, so the check also proves the login type was
        // sent.
        assertEquals(AccountActivity.LOGIN_TYPE.LOGIN_TECH_SUPPORT.ordinal(), account.getIntent().getIntExtra(AccountActivity.LOGIN_TYPE_KEY, -1));
        ((EditText) account.findViewById(R.id.login_fragment_login_edit_text)).setText(TECHNICIAN);
        ((EditText) account.findViewById(R.id.login_fragment_password_edit_text)).setText("tech1234");
        account.findViewById(R.id.login_fragment_login_button).performClick();
        // Robolectric does not hand a finished activity's result back to its caller, so the drawer
        // is given AccountActivity's result code and intent by hand.
        waitFor(account::isFinishing);
        shadowOf(drawer).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        idle(100);
        assertEquals("Tech support", drawer.getSupportActionBar().getTitle().toString());
        // All four support buttons have to become enabled, and the not-allowed view stays hidden.
        for (int id : new int[]{R.id.fragment_technical_support_product_walk_through_button, R.id.fragment_technical_support_download_link_button,
                R.id.fragment_technical_support_service_request_button, R.id.fragment_technical_support_contact_us_button}) {
            final int button = id;
            waitFor(() -> drawer.findViewById(button).isEnabled());
        }
        assertEquals(View.GONE, drawer.findViewById(R.id.fragment_technical_support_not_allowed_view).getVisibility());
        reattach(drawer, FragmentTag.TECH_SUPPORT);
    }

    @Test
    public void techSupportIsForTechniciansAndAnEndedSessionLeadsToLogin() throws Exception {
        BaseDrawerActivity customer = entry(CUSTOMER, "cust1234", BaseDrawerActivity.DRAWER_ITEM.TECHNICAL_SUPPORT);
        // A customer gets the not-allowed view, and the support buttons such as contact-us are
        // gone.
        assertEquals(View.VISIBLE, customer.findViewById(R.id.fragment_technical_support_not_allowed_view).getVisibility());
        assertEquals(View.GONE, customer.findViewById(R.id.fragment_technical_support_contact_us_button).getVisibility());

        login(TECHNICIAN, "tech1234");
        // With a technician logged in, the stored token is swapped for one the test expects to
        // count as an ended session, so opening the entry again must log the user out and start
        // the login screen.
        DefaultPreferenceManager.get(customer).setUserAccessToken("user-ended");
        customer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.TECHNICAL_SUPPORT.ordinal());
        Intent login = nextStarted();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(AccountActivity.LOGIN_TYPE.LOGIN_TECH_SUPPORT.ordinal(), login.getIntExtra(AccountActivity.LOGIN_TYPE_KEY, -1));
        assertFalse(DefaultPreferenceManager.get(customer).isLogin());
        waitFor(() -> find(customer.getWindow().getDecorView(), "Your session has ended. Please log in again.") != null);
    }

    @Test
    public void walkThroughAndDownloadLinksOpenImagesVideosAndDocuments() throws Exception {
        BaseDrawerActivity drawer = techSupport();
        click(drawer.getWindow().getDecorView(), "Product walk-through");
        TechSupportTabActivity tabs = follow(TechSupportTabActivity.class);
        assertEquals("Product walk-through", tabs.getSupportActionBar().getTitle().toString());
        View strip = tabs.findViewById(R.id.activity_walk_through_tabs);
        assertTrue(find(strip, "Images") != null && find(strip, "Videos") != null && find(strip, "Documents") != null);

        // Lists are found by adapter type, not by page position, because the pager's page order is
        // not fixed in the test.
        ListView images = list(tabs, TechSupportImageAdapter.class);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("Control panel", ((MImage) images.getAdapter().getItem(0)).getTitle());
        assertEquals("245 KB", ((TextView) images.getAdapter().getView(0, null, images)
                .findViewById(R.id.tech_support_image_list_item_file_size)).getText().toString());
        // No row view is passed; position 0 and id 0 select the first image, whose URL goes to the
        // zoom screen.
        images.performItemClick(null, 0, 0);
        ProductZoomActivity zoom = follow(ProductZoomActivity.class);
        assertEquals("http://api.service.example/images/panel.png", zoom.getIntent().getStringExtra(ProductZoomActivity.IMAGE_URL_KEY));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.app_color),
                ((ColorDrawable) zoom.findViewById(R.id.fragment_product_zoom_image_view).getBackground()).getColor());

        ListView videos = list(tabs, TechSupportVideoAdapter.class);
        assertEquals(2, videos.getAdapter().getCount());
        // Position 1 is the second video, which is expected to open its link in an ACTION_VIEW
        // intent.
        videos.performItemClick(null, 1, 1);
        Intent video = nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://youtu.be/ScMzIvxBSi4", video.getDataString());

        // Documents is selected before searching, so that its page has been created by the time
        // list() looks through the pager.
        click(strip, "Documents");
        ListView documents = list(tabs, TechSupportDocumentAdapter.class);
        documents.performItemClick(null, 0, 0);
        PDFViewerActivity pdf = follow(PDFViewerActivity.class);
        assertEquals("User manual", pdf.getSupportActionBar().getTitle().toString());
        // The PDF is not opened directly but through the Google Docs viewer, with the file URL
        // passed as its url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://api.service.example/docs/gx-manual.pdf",
                pdf.getIntent().getStringExtra(PDFViewerActivity.URL_KEY));

        // The drawer still shows the support screen behind the tab activity, so the second button
        // is clicked there; its intent carries the three media lists as extras, with 1 image, 0
        // videos and 2 documents.
        click(drawer.getWindow().getDecorView(), "Download links");
        Intent links = nextStarted();
        assertEquals("Download links", links.getStringExtra(TechSupportTabActivity.TITLE));
        assertEquals(1, links.getParcelableArrayListExtra(TechSupportTabActivity.IMAGE_LIST).size());
        assertEquals(0, links.getParcelableArrayListExtra(TechSupportTabActivity.VIDEO_LIST).size());
        assertEquals(2, links.getParcelableArrayListExtra(TechSupportTabActivity.PDF_LIST).size());
    }

    @Test
    public void contactUsListsTheContactsAndCallsOrSkypesThem() throws Exception {
        BaseDrawerActivity drawer = techSupport();
        click(drawer.getWindow().getDecorView(), "Contact us");
        ContactUsActivity contacts = follow(ContactUsActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.activity_contact_us_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Marc Dubois", ((ContactDetailModel) list.getAdapter().getItem(0)).getUserName());
        assertEquals("Priya Shah", ((ContactDetailModel) list.getAdapter().getItem(1)).getUserName());
        View priya = list.getAdapter().getView(1, null, list);
        // Rows hide the options a contact lacks: the second contact has no Skype row and the third
        // has no phone row.
        assertEquals(View.GONE, priya.findViewById(R.id.layout_dialog_contact_skype).getVisibility());
        View desk = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, desk.findViewById(R.id.layout_dialog_contact_phone_number).getVisibility());

        View marc = list.getAdapter().getView(0, null, list);
        marc.findViewById(R.id.layout_dialog_contact_phone_number).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+33140000000", call.getDataString());
        marc.findViewById(R.id.layout_dialog_contact_skype).performClick();
        // The Skype row is expected to open the store page for the Skype package.
        assertEquals("market://details?id=com.skype.raider", nextStarted().getDataString());

        // Without a dialer the call says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        marc.findViewById(R.id.layout_dialog_contact_phone_number).performClick();
        assertEquals("No phone app is installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceRequestChecksTheFormAttachesMediaAndMailsTheRequest() throws Exception {
        BaseDrawerActivity drawer = techSupport();
        click(drawer.getWindow().getDecorView(), "Service request");
        // The screen is built from the intent the drawer started, and setup() takes it through
        // create, start and resume.
        ActivityController<ServiceRequestActivity> controller = Robolectric.buildActivity(ServiceRequestActivity.class, nextStarted()).setup();
        ServiceRequestActivity request = controller.get();
        // The camera intents need a media provider under MediaStore's authority, so MediaProvider
        // is registered there before any photo is taken.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        EditText serial = ((FloatLabel) request.findViewById(R.id.activity_service_request_sr_no_edit)).getEditText();
        EditText date = ((FloatLabel) request.findViewById(R.id.activity_service_request_installation_date_edit)).getEditText();
        EditText site = ((FloatLabel) request.findViewById(R.id.activity_service_request_site_name_edit)).getEditText();
        EditText provider = ((FloatLabel) request.findViewById(R.id.activity_service_request_service_provider_edit)).getEditText();
        EditText comments = (EditText) request.findViewById(R.id.activity_service_request_comments_edit);
        View submit = request.findViewById(R.id.activity_service_request_submit_button);
        // Each submit reports only the first failing field; as exercised here the order is serial,
        // date, comments, then service provider.
        submit.performClick();
        waitFor(() -> serial.getError() != null);
        serial.setText("GX5-0042");
        submit.performClick();
        waitFor(() -> date.getError() != null);

        // The date comes from the picker, which refuses a future day.
        touch(date);
        View picker = dialog(request, "simple_dialog");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) ((ViewGroup) picker).getChildAt(1)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DAY_OF_MONTH));
        click(picker, "Set");
        waitFor(() -> find(request.getWindow().getDecorView(), "The installation date can't be in the future") != null);
        // A refused date leaves the field empty.
        assertEquals("", date.getText().toString());
        touch(date);
        // Pressing Set without moving the picker is expected to give today's date, formatted as
        // dd/MM/yyyy.
        click(dialog(request, "simple_dialog"), "Set");
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), date.getText().toString());

        site.setText("North workshop");
        comments.setText("Too short");
        submit.performClick();
        waitFor(() -> comments.getError() != null);
        // "Too short" has 9 characters, under the 15 required; the next text has 35 and passes.
        assertEquals("Please write at least 15 characters", comments.getError().toString());
        comments.setText("Stops after ten minutes under load.");
        submit.performClick();
        waitFor(() -> provider.getError() != null);
        provider.setText("Fletcher Services");

        // A photo and a video: each slot holds one, and a filled slot can be emptied again.
        Button add = (Button) request.findViewById(R.id.activity_service_request_add_files_button);
        add.performClick();
        click(dialog(request, "ADD_FILES_DIALOG"), "Photo");
        Intent photo = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        // The capture returns an empty intent, so the photo's file name (IMG_...) has to come from
        // the request screen itself rather than from the result.
        shadowOf(request).receiveResult(photo, Activity.RESULT_OK, new Intent());
        View photoRow = request.findViewById(R.id.attachment_1);
        assertEquals(View.VISIBLE, photoRow.getVisibility());
        assertTrue(((TextView) photoRow.findViewById(R.id.attachment_title)).getText().toString().startsWith("IMG_"));
        add.performClick();
        View media = dialog(request, "ADD_FILES_DIALOG");
        // Once the photo slot is filled, the dialog hides the photo option.
        assertEquals(View.GONE, media.findViewById(R.id.dialog_attach_image_text).getVisibility());
        click(media, "Video");
        Intent video = nextStarted();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        shadowOf(request).receiveResult(video, Activity.RESULT_OK, new Intent());
        // With both slots filled the add button turns disabled, and deleting one enables it again.
        assertFalse(add.isEnabled());
        photoRow.findViewById(R.id.attachment_delete).performClick();
        assertEquals(View.GONE, photoRow.getVisibility());
        assertTrue(add.isEnabled());
        // A photo that is not taken is not mailed.
        add.performClick();
        click(dialog(request, "ADD_FILES_DIALOG"), "Photo");
        // A cancelled capture with no data must leave the photo slot empty, which is why only the
        // video is attached below.
        shadowOf(request).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);

        submit.performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"service@telrinia.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"quality@telrinia.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Service Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Dear Admin\nPlease process below service request for GENERATORS\n"));
        assertTrue(body, body.contains("\nSerial number: GX5-0042\nInstallation Date: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())
                + "\nSite Name: North workshop\nService Provider : Fletcher Services\nComments: Stops after ten minutes under load."));
        assertTrue(body, body.endsWith("Regards,\nTom Fletcher"));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the VID_ capture is attached, and after sending the form is cleared and the video
        // row hidden again.
        assertEquals(1, attached.size());
        assertTrue(attached.get(0).getLastPathSegment().startsWith("VID_"));
        assertEquals("", serial.getText().toString());
        assertEquals(View.GONE, request.findViewById(R.id.attachment_2).getVisibility());

        // Made anew while the camera is in front, the screen mails the capture under its whole Uri.
        add.performClick();
        click(dialog(request, "ADD_FILES_DIALOG"), "Video");
        Intent capture = nextStarted();
        // The activity is recreated while the camera is in front, and the capture result goes to
        // the new instance, which must still know the capture file from before recreation.
        controller.recreate();
        ServiceRequestActivity again = controller.get();
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, new Intent());
        for (int id : new int[]{R.id.activity_service_request_sr_no_edit, R.id.activity_service_request_installation_date_edit,
                R.id.activity_service_request_site_name_edit, R.id.activity_service_request_service_provider_edit}) {
            ((FloatLabel) again.findViewById(id)).getEditText().setText("01/01/2020");
        }
        ((EditText) again.findViewById(R.id.activity_service_request_comments_edit)).setText("Stops after ten minutes under load.");
        // Without the mail app the form stays and a toast says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        again.findViewById(R.id.activity_service_request_submit_button).performClick();
        waitFor(() -> "No e-mail app is installed.".equals(ShadowToast.getTextOfLatestToast()));
        // Activity checking is switched off again so that the next send reaches the started list.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        again.findViewById(R.id.activity_service_request_submit_button).performClick();
        ArrayList<Uri> resumed = nextStarted().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attached Uri keeps the file scheme.
        assertEquals("file", resumed.get(0).getScheme());
    }

    @Test
    public void sparesGoToTheCartWithSerialAndQuantity() throws Exception {
        BaseDrawerActivity drawer = entry(TECHNICIAN, "tech1234", BaseDrawerActivity.DRAWER_ITEM.SPARES);
        ListView spares = (ListView) drawer.findViewById(R.id.fragment_spares_list_view_spare_list);
        waitFor(() -> spares.getAdapter() != null);
        // Position 1 below is the second spare, which saves as "Air filter" with item id S-11.
        assertEquals(3, spares.getAdapter().getCount());
        assertEquals("Spark plug", ((SpareModel) spares.getAdapter().getItem(0)).getSpareModelName());
        assertEquals("Fuel pump", ((SpareModel) spares.getAdapter().getItem(2)).getSpareModelName());

        spares.performItemClick(null, 1, 1);
        View dialog = dialog(drawer, "ADD_CART_DIALOG");
        EditText quantity = (EditText) dialog.findViewById(R.id.dialog_add_to_cart_quantity_edit);
        EditText serial = (EditText) dialog.findViewById(R.id.dialog_add_to_cart_item_id);
        // The dialog checks the quantity for being empty first, then the serial, and only then
        // whether the quantity is above zero, so "0" gets through until the serial is given.
        click(dialog, "Add");
        assertEquals("This field is required", quantity.getError().toString());
        quantity.setText("0");
        click(dialog, "Add");
        assertEquals("This field is required", serial.getError().toString());
        serial.setText("SN-77");
        click(dialog, "Add");
        assertEquals("Quantity must be more than zero", quantity.getError().toString());
        quantity.setText("3");
        click(dialog, "Add");
        idle(100);
        // executeSingle returns the first saved row, which here is the only one.
        CartModel saved = new Select().from(CartModel.class).executeSingle();
        assertEquals(CartModel.TYPE_SPARE, saved.type);
        assertEquals("Air filter", saved.itemName);
        assertEquals("S-11", saved.itemId);
        assertEquals("SN-77", saved.serialNo);
        assertEquals(3, saved.quantity);

        // The same spare with the same serial again replaces the quantity (5, not 3 + 5) instead
        // of adding a row, so the cart badge stays at 1.
        spares.performItemClick(null, 1, 1);
        View again = dialog(drawer, "ADD_CART_DIALOG");
        ((EditText) again.findViewById(R.id.dialog_add_to_cart_item_id)).setText("SN-77");
        ((EditText) again.findViewById(R.id.dialog_add_to_cart_quantity_edit)).setText("5");
        click(again, "Add");
        idle(100);
        assertEquals(1, new Select().from(CartModel.class).execute().size());
        assertEquals(5, ((CartModel) new Select().from(CartModel.class).executeSingle()).quantity);
        assertEquals("1", ((TextView) drawer.findViewById(R.id.menu_badge_text)).getText().toString());
        reattach(drawer, FragmentTag.SPARES);
    }

    @Test
    public void sparesAreForTechniciansAndAnEndedSessionLeadsToLogin() throws Exception {
        BaseDrawerActivity drawer = entry(CUSTOMER, "cust1234", BaseDrawerActivity.DRAWER_ITEM.SPARES);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.fragment_spare_not_allowed_view).getVisibility());
        // For a customer the spares list never gets an adapter.
        assertNull(((ListView) drawer.findViewById(R.id.fragment_spares_list_view_spare_list)).getAdapter());

        login(TECHNICIAN, "tech1234");
        DefaultPreferenceManager.get(drawer).setUserAccessToken("user-ended");
        // Another entry is opened first, so the spares click below is a real change of screen.
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.PRODUCT_INFO.ordinal());
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.SPARES.ordinal());
        Intent login = nextStarted();
        assertEquals(AccountActivity.LOGIN_TYPE.LOGIN_SPARES.ordinal(), login.getIntExtra(AccountActivity.LOGIN_TYPE_KEY, -1));
        assertFalse(DefaultPreferenceManager.get(drawer).isLogin());
        // The spares fragment is still attached under its tag while the login screen is started.
        assertTrue(drawer.getSupportFragmentManager().findFragmentByTag(FragmentTag.SPARES) != null);
    }
}
