/*
 * Robolectric tests of the launch path and its network handling: the splash, device login, the
 * product family selector with its auto-turning pager and scrolling messages, the one-time country
 * import, the update offer, and an HTTP reply cache kept in ActiveAndroid's HttpCacheModel table
 * and checked against per-path server times in the preferences. setNetwork turns the shadowed
 * active connection off and back on, reusing the original NetworkInfo held in a static field, so
 * one test can alternate offline and online runs. One test points OkHttp's HTTPS proxy at a
 * MockWebServer to feed a refused login, then restores the proxy port and the connection pool.
 */
package com.telrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;
import com.telrinia.android.event.LoadAPIEvent;
import com.telrinia.android.model.CountryModel;
import com.telrinia.android.model.HttpCacheModel;
import com.telrinia.android.task.GetProductFamilyModelTask;
import com.telrinia.android.ui.activity.ProductSelectorActivity;
import com.telrinia.android.ui.activity.SplashActivity;
import com.telrinia.android.ui.view.AutoScrollViewPager;
import com.telrinia.android.utils.CountryXMLParser;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;

public class LaunchTest extends AppTestBase {

    private static ViewPager pager(ProductSelectorActivity selector) {
        return (ViewPager) selector.findViewById(R.id.auto_scroll_pager);
    }

    /**
     * The first call stores the active NetworkInfo, so later calls can put it back after clearing
     * it.
     */
    private static void setNetwork(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (sNetwork == null) {
            sNetwork = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(up ? sNetwork : null);
    }

    /**
     * Because the field is static, the stored info outlives each test within the class.
     */
    private static NetworkInfo sNetwork;

    @Test
    public void launchShowsTheFamiliesAndTheScrollingMessagesInOrder() {
        ProductSelectorActivity selector = launch();
        // There are three families in the pager, and launching stores a device access token.
        assertEquals(3, pager(selector).getAdapter().getCount());
        assertNotNull(DefaultPreferenceManager.get(selector).getDeviceAccessToken());
        TextSwitcher messages = (TextSwitcher) selector.findViewById(R.id.activity_product_selector_scroll_text);
        // The messages are joined into one text with five spaces between them.
        waitFor(() -> ((TextView) messages.getCurrentView()).getText().toString().equals("Welcome to the Telrinia product catalogue.     "
                + "New GX-7 generator now shipping.     Spare parts ordering is open to registered technicians."));
        // Matching app and server versions: no update dialog.
        assertNull(selector.getSupportFragmentManager().findFragmentByTag("simple_dialog"));
    }

    @Test
    public void firstLaunchLoadsTheCountriesOnce() {
        launch();
        // The first launch imports 242 countries, and the row with id 1 is checked field by field.
        waitFor(() -> new Select().from(CountryModel.class).execute().size() == 242);
        CountryModel first = new Select().from(CountryModel.class).where("country_id = ?", 1).executeSingle();
        assertEquals("Afghanistan", first.countryName);
        assertEquals("AF", first.countryAbbr);
        assertEquals("+93", first.countryCode);
        // With the table emptied, a second launch does not import again, so the import is tied to
        // the first launch rather than to an empty table.
        new Delete().from(CountryModel.class).execute();
        start(SplashActivity.class, new Intent());
        follow(ProductSelectorActivity.class);
        assertTrue(new Select().from(CountryModel.class).execute().isEmpty());
    }

    @Test
    public void refusedDeviceLoginShowsTheServersMessageAndCloses() throws Exception {
        MockWebServer server = new MockWebServer();
        // peek offers UPGRADE_TO_SSL_AT_END, so a CONNECT is answered and the socket then switches
        // to TLS, which lets the server act as the HTTPS proxy tunnel. Every other request gets
        // the refused login reply, with success set to false.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getMethod().equals("CONNECT")) {
                    return peek();
                }
                return new MockResponse().setBody("{\"success\":false,\"message\":{\"description\":\"Device blocked\",\"errorId\":\"803\"}}");
            }
        });
        // It tunnels the app's CONNECT and answers with the stand-in's certificate.
        java.lang.reflect.Method tls = Class.forName("RestServer").getDeclaredMethod("sslContext");
        tls.setAccessible(true);
        server.useHttps(((javax.net.ssl.SSLContext) tls.invoke(null)).getSocketFactory(), true);
        server.start();
        // The old port is kept so the finally block can restore it, because the property affects
        // every later test in the JVM.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // OkHttp keeps connections to the old proxy in a shared pool.
        ConnectionPool.getDefault().evictAll();
        try {
            SplashActivity splash = start(SplashActivity.class, new Intent());
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Device blocked", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Pressing the dialog's positive button closes the splash and starts no next screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(50);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            System.setProperty("https.proxyPort", port);
            ConnectionPool.getDefault().evictAll();
            server.shutdown();
        }
    }

    @Test
    public void cacheServesTheLastRepliesWithoutNetworkAndRefreshesChangedPaths() {
        ProductSelectorActivity selector = launch();
        // The first launch found every path changed, fetched them and kept the server's times.
        assertEquals(1765800000L, DefaultPreferenceManager.get(selector).getCacheDate("product/get_all_products/"));
        HttpCacheModel cached = new Select().from(HttpCacheModel.class).where("http_request LIKE ?", "%get_all_products%").executeSingle();
        assertNotNull(cached);
        assertTrue(cached.httpRequest, cached.httpRequest.startsWith("https://api.service.example/rest/1.0/"));
        // The stored reply is marked so that seeing Cached generators on screen proves it came
        // from the table and not from the server.
        cached.httpResponse = cached.httpResponse.replace("Generators", "Cached generators");
        cached.save();

        setNetwork(false);
        ProductSelectorActivity offline = start(ProductSelectorActivity.class, new Intent());
        waitFor(() -> pager(offline).getAdapter() != null);
        waitFor(() -> find(offline.getWindow().getDecorView(), "Cached generators") != null);

        // Online and unchanged since it was stored, the stored reply still serves.
        setNetwork(true);
        ProductSelectorActivity online = start(ProductSelectorActivity.class, new Intent());
        waitFor(() -> pager(online).getAdapter() != null);
        waitFor(() -> find(online.getWindow().getDecorView(), "Cached generators") != null);

        // A server time newer than the stored one makes the next load fetch afresh.
        DefaultPreferenceManager.get(selector).saveCacheDate("product/get_all_products/", 1);
        start(SplashActivity.class, new Intent());
        ProductSelectorActivity refreshed = follow(ProductSelectorActivity.class);
        waitFor(() -> find(refreshed.getWindow().getDecorView(), "Generators") != null);
    }

    @Test
    public void withoutNetworkOrCacheTheSelectorSaysSoAndReloadsWhenBackOnline() {
        setNetwork(false);
        // With no network and an empty cache, the dialog shows and the pager gets no adapter.
        ProductSelectorActivity selector = start(ProductSelectorActivity.class, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("No network connection.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(pager(selector).getAdapter());

        setNetwork(true);
        start(SplashActivity.class, new Intent());
        follow(ProductSelectorActivity.class);
        // The connectivity broadcast makes the first selector reload until it holds all three
        // families.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> pager(selector).getAdapter() != null && pager(selector).getAdapter().getCount() == 3);

        // A load that fails once the screen is closed shows nothing.
        setNetwork(false);
        // Offline with the cache cleared, a load can only fail, and the screen is finished before
        // the event is posted.
        new Delete().from(HttpCacheModel.class).execute();
        android.app.AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        selector.finish();
        selector.onEvent(new LoadAPIEvent());
        settle(1000);
        // The comparison is by identity: no new dialog was created after the screen closed.
        assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anotherServerVersionOffersTheStorePage() {
        // The installed version name is set to 1.0 so that it differs from the server's, which
        // brings up the update dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0";
        ProductSelectorActivity selector = launch();
        click(dialog(selector, "simple_dialog"), "Update");
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store page for the package through a market URI.
        assertEquals("market://details?id=com.telrinia.android", store.getDataString());
    }

    @Test
    public void choosingAFamilyOpensTheCatalogueOrItsOwnApp() {
        ProductSelectorActivity selector = launch();
        // Page 2 holds a family that opens its own app instead of the catalogue.
        pager(selector).setCurrentItem(2, false);
        idle(100);
        waitFor(() -> find(selector.getWindow().getDecorView(), "Fleet monitor") != null);
        ((android.view.View) find(selector.getWindow().getDecorView(), "Fleet monitor").getParent())
                .findViewById(R.id.activity_product_selector_product_image_view).performClick();
        Intent app = nextStarted();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("http://api.service.example/apps/fleet-monitor", app.getDataString());
        // Without an app for the address, the tap says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((android.view.View) find(selector.getWindow().getDecorView(), "Fleet monitor").getParent())
                .findViewById(R.id.activity_product_selector_product_image_view).performClick();
        assertEquals("No installed app can open this product.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Opening a family stores its id and name in the preferences.
        openFamily();
        assertEquals("1", DefaultPreferenceManager.get(selector).getProductId());
        assertEquals("Generators", DefaultPreferenceManager.get(selector).getProductName());
    }

    @Test
    public void pagerTurnsEveryIntervalGoesBackAfterTheLastAndPausesWhileTouched() {
        ProductSelectorActivity selector = launch();
        AutoScrollViewPager pager = (AutoScrollViewPager) pager(selector);
        // The interval is 5000 ms: the pager shows pages 0, 1 and 2, then returns to 0 after the
        // last.
        pager.setCurrentItem(0, false);
        pager.startAutoScroll();
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
        idle(5000);
        assertEquals(0, pager.getCurrentItem());

        long now = SystemClock.uptimeMillis();
        // While a touch is down the pager does not turn, even across 12000 ms, which is more than
        // two intervals. The release restarts the count, so 5000 ms later it is on page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(pager.isViewTouched());
        idle(12000);
        assertEquals(0, pager.getCurrentItem());
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(pager.isViewTouched());
        idle(5000);
        assertEquals(1, pager.getCurrentItem());

        // Swiped back from the last page, the pager stays and turns on from there.
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
        // After the jump from page 2 to page 1, the next tick leaves it on 1 and the one after
        // moves it to 2.
        pager.setCurrentItem(1, false);
        idle(5000);
        assertEquals(1, pager.getCurrentItem());
        idle(5000);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void backDuringTheSplashStartsNothing() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        // Back is pressed during the splash, then 3000 ms pass, and neither a screen nor a dialog
        // appears.
        splash.onBackPressed();
        settle(3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void deviceIdPadsTheWifiAddressWithItsDigitSum() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Digits 1+2+3+4+0+0 = 10: two places of the four to fill.
        shadowOf(info).setMacAddress("AB:CD:EF:12:34:00");
        shadowOf(wifi).setConnectionInfo(info);
        // The id is the digit sum, 10, padded to four places as 0010, followed by the 12 MAC
        // characters without colons, 16 characters in all.
        assertEquals("0010ABCDEF123400", Utils.getDeviceId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emptyProductsAndIdsInWhitespaceAreRead() throws Exception {
        // An empty product section, as the cache holds it while offline, is a list of no families.
        setNetwork(false);
        HttpCacheModel cached = new HttpCacheModel();
        // The cache key is the request URL with the language name in lower case, the form the
        // task's request takes.
        cached.httpRequest = "https://api.service.example/rest/1.0/product/get_all_products/"
                + DefaultPreferenceManager.get(RuntimeEnvironment.getApplication()).getLanguage().name().toLowerCase() + "/";
        cached.httpResponse = "{\"success\":true,\"message\":{\"description\":\"\",\"successId\":\"200\"},\"content\":{\"product_details\":{}}}";
        cached.save();
        GetProductFamilyModelTask products = new GetProductFamilyModelTask(RuntimeEnvironment.getApplication());
        // An empty product_details gives a null result from the task with no error, and an empty
        // list.
        assertNull(products.execute().get());
        assertTrue(products.getProducts().isEmpty());

        // The id column holds 7 between newlines and spaces. The parser trims it, so the row is
        // stored with country_id 7.
        String xml = "<database><table name=\"countries\"><column name=\"id\">\n 7 \n</column><column name=\"abbr\">FR</column>"
                + "<column name=\"code\">+33</column><column name=\"name\">France</column></table></database>";
        assertTrue(new CountryXMLParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parse());
        assertEquals("France", ((CountryModel) new Select().from(CountryModel.class).where("country_id = ?", 7).executeSingle()).countryName);
    }
}
