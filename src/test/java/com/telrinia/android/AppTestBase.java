package com.telrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.DrawableInflater;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.task.LoginTask;
import com.telrinia.android.ui.activity.BaseDrawerActivity;
import com.telrinia.android.ui.activity.ProductSelectorActivity;
import com.telrinia.android.ui.activity.SplashActivity;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.greenrobot.event.EventBus;

/**
 * Runs the app as a host would: it starts the launcher and each activity the app starts, and lets
 * background tasks finish. The REST server stand-in answers through the JVM proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        if (System.getProperty("http.proxyPort") == null) {
            ServerSocket socket = new ServerSocket(0);
            int port = socket.getLocalPort();
            socket.close();
            Class.forName("RestServer").getMethod("start", int.class, String.class).invoke(null, port, "stubs/server/data.json");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(port));
            // The stand-in's certificate is the one the app trusts.
            System.setProperty("javax.net.ssl.trustStore", "target/stand-in-tls.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        }
        // The app's singletons outlive a test; each test starts with fresh ones.
        setStatic(DefaultPreferenceManager.class, "defaultPreferenceManager");
        setStatic(HttpManager.class, "_httpInstance");
        setStatic(EventBus.class, "defaultInstance");
        // Robolectric gives activity resources the JVM's class loader, which can't make the
        // framework's progress drawable; the inflater is handed the sandbox's class.
        Field constructors = DrawableInflater.class.getDeclaredField("CONSTRUCTOR_MAP");
        constructors.setAccessible(true);
        String progress = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
        ((Map<String, Object>) constructors.get(null)).put(progress, Class.forName(progress).getConstructor());
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
        // The toast queue is static; a toast whose removal the ended test never ran would block it.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Lets the main looper and the background tasks run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets background tasks finish, and their results run, for the given real time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Takes the fragment out of its activity at once, as leaving its screen does. */
    protected static void leave(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Detaches the fragment shown under the tag and attaches it again, which makes its view anew. */
    protected static void reattach(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(fragment.getView());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the app asked for next, which must be of the given type. */
    protected static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** From the launcher to the product selector with its families loaded. */
    protected static ProductSelectorActivity launch() {
        start(SplashActivity.class, new Intent());
        final ProductSelectorActivity selector = follow(ProductSelectorActivity.class);
        waitFor(() -> selector.findViewById(R.id.auto_scroll_pager) != null
                && ((android.support.v4.view.ViewPager) selector.findViewById(R.id.auto_scroll_pager)).getAdapter() != null);
        return selector;
    }

    /** Chooses the first family, Generators, and opens the drawer screen. */
    protected static BaseDrawerActivity openFamily() {
        ProductSelectorActivity selector = launch();
        waitFor(() -> find(selector.getWindow().getDecorView(), "Generators") != null);
        View page = find(selector.getWindow().getDecorView(), "Generators");
        ((View) page.getParent()).findViewById(R.id.activity_product_selector_product_image_view).performClick();
        return follow(BaseDrawerActivity.class);
    }

    protected static final String TECHNICIAN = "tech@telrinia.example";
    protected static final String CUSTOMER = "customer@telrinia.example";

    /** Logs the user in with the app's LoginTask, as the login screen does. */
    protected static void login(String email, String password) throws Exception {
        assertNull(new LoginTask(RuntimeEnvironment.getApplication(), email, password).execute().get());
    }

    /** The first TextView below the root that shows the text. */
    protected static TextView find(View root, String text) {
        return find(root, text, false);
    }

    private static TextView find(View root, String text, boolean clickable) {
        return (TextView) find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (!clickable || view.isClickable()));
    }

    /** The first view below the root, the root included, that matches. */
    protected static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The dialog fragment shown under the tag, in the activity or a fragment's children, once it has its view. */
    protected static View dialog(final FragmentActivity activity, final String tag) {
        waitFor(() -> {
            DialogFragment dialog = findDialog(activity.getSupportFragmentManager(), tag);
            return dialog != null && dialog.getView() != null;
        });
        return findDialog(activity.getSupportFragmentManager(), tag).getView();
    }

    private static DialogFragment findDialog(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) != null) {
            return (DialogFragment) manager.findFragmentByTag(tag);
        }
        for (Fragment fragment : manager.getFragments() == null ? new ArrayList<Fragment>() : manager.getFragments()) {
            DialogFragment found = fragment == null || !fragment.isAdded() ? null : findDialog(fragment.getChildFragmentManager(), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the first clickable view that shows the text. */
    protected static void click(View root, String text) {
        press(root, text);
        idle(50);
    }

    /** Clicks as click does, but runs nothing after, so a task it starts is still running. */
    protected static void press(View root, String text) {
        TextView view = find(root, text, true);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }
}
