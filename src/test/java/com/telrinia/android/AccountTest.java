/*
 * Drives the account flows through real activities and the REST server that AppTestBase sets up.
 * The tests cover login, forgot password, sign-up, changing the password, logout and About us.
 * Each test reaches the settings screen through settings(), clicks views by their shown text,
 * starts each activity the app asks for with follow, and uses waitFor so that server round trips
 * and their UI results can finish before anything is asserted. Some tests start a request with
 * press and then remove its screen before the result arrives, to check that a late result is
 * handled without a crash.
 */
package com.telrinia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.model.CountryModel;
import com.telrinia.android.task.ForgotPasswordTask;
import com.telrinia.android.ui.activity.AboutUsActivity;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.BaseDrawerActivity;
import com.telrinia.android.ui.fragment.LoginFragment;
import com.telrinia.android.utils.DefaultPreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

    /**
     * Opens the drawer through the launcher and the first family, then picks the Settings entry by
     * its ordinal. The idle call lets the fragment switch and its layout run.
     */
    private static BaseDrawerActivity settings() {
        BaseDrawerActivity drawer = openFamily();
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.SETTINGS.ordinal());
        idle(100);
        return drawer;
    }

    /**
     * Assumes the id exists in the activity and belongs to a TextView, otherwise the call fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no error is set, so a test can compare it directly with the expected
     * message text.
     */
    private static String error(EditText edit) {
        return edit.getError() == null ? null : edit.getError().toString();
    }

    /**
     * Searches the whole view tree of the window, so it finds messages drawn over the content as
     * well as in the content.
     */
    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void loginChecksTheFormAndReturnsToTheEntryThatAskedForIt() {
        BaseDrawerActivity drawer = settings();
        click(drawer.getWindow().getDecorView(), "Login");
        AccountActivity account = follow(AccountActivity.class);
        assertEquals("Login", account.getSupportActionBar().getTitle().toString());
        EditText email = (EditText) account.findViewById(R.id.login_fragment_login_edit_text);
        EditText password = (EditText) account.findViewById(R.id.login_fragment_password_edit_text);
        Button login = (Button) account.findViewById(R.id.login_fragment_login_button);
        login.performClick();
        assertEquals("This field is required", error(email));
        email.setText("tech.telrinia.example");
        login.performClick();
        assertEquals("This field is required", error(password));
        password.setText("tech1234");
        login.performClick();
        assertEquals("Please enter a valid e-mail address", error(email));

        // On a wrong password the button reads "Login failed" and the fields stay disabled for a
        // time. The test waits for them to come back, because a click on a disabled form would be
        // lost, and checks that nothing was stored as logged in.
        email.setText(TECHNICIAN);
        password.setText("wrong");
        login.performClick();
        waitFor(() -> shows(account, "Wrong e-mail or password."));
        assertEquals("Login failed", login.getText().toString());
        assertFalse(email.isEnabled());
        waitFor(() -> email.isEnabled() && "Login".contentEquals(login.getText()));
        assertFalse(DefaultPreferenceManager.get(account).isLogin());

        password.setText("tech1234");
        login.performClick();
        // A successful login finishes the account activity. isFinishing becomes true once finish
        // has been called.
        waitFor(account::isFinishing);
        DefaultPreferenceManager preferences = DefaultPreferenceManager.get(account);
        assertTrue(preferences.isLogin());
        assertNotNull(preferences.getUserAccessToken());
        assertEquals(TECHNICIAN, preferences.getEmail());
        // Only a salted hash of the password is kept.
        assertTrue(preferences.isPassword("tech1234"));
        // This value differs from the real password only by one extra character at the end, so a
        // prefix match would wrongly pass here.
        assertFalse(preferences.isPassword("tech12345"));
        // The stored value must not contain the plain password anywhere.
        assertFalse(preferences.getPassword().contains("tech1234"));
        assertEquals(DefaultPreferenceManager.USER_TYPE.TECHNICIAN, preferences.getUserType());
        assertEquals(228, preferences.getUserCountry());

        // follow built the account activity on its own, so its result is handed to the drawer by
        // hand. receiveResult matches it to the request by the intent the drawer started it with.
        shadowOf(drawer).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        idle(100);
        // Back on Settings, the login row now offers Logout and the e-mail row shows the account.
        assertEquals("Settings", drawer.getSupportActionBar().getTitle().toString());
        assertEquals("Logout", text(drawer, R.id.fragment_setting_login_account_text));
        assertEquals(TECHNICIAN, text(drawer, R.id.fragment_setting_email_name_summery));
    }

    @Test
    public void forgotPasswordNeedsEmailAndPhoneOfAUser() {
        BaseDrawerActivity drawer = settings();
        click(drawer.getWindow().getDecorView(), "Login");
        AccountActivity account = follow(AccountActivity.class);
        click(account.getWindow().getDecorView(), "Forgot password?");
        // dialog waits until the fragment tagged FORGOT_PW_DIALOG is shown and has a view.
        View dialog = dialog(account, "FORGOT_PW_DIALOG");
        EditText email = (EditText) dialog.findViewById(R.id.dialog_forgot_password_email);
        EditText phone = (EditText) dialog.findViewById(R.id.dialog_forgot_password_phone);
        // The same field-by-field check as login: e-mail first, then phone.
        click(dialog, "Request password");
        assertEquals("This field is required", error(email));
        email.setText(TECHNICIAN);
        click(dialog, "Request password");
        assertEquals("This field is required", error(phone));
        // The phone number here doesn't match the technician's record, so the server finds no
        // user.
        phone.setText("+440000000000");
        click(dialog, "Request password");
        waitFor(() -> shows(account, "No user has this e-mail and phone number."));
        // The failure is shown on the login fragment's main button, not inside the dialog.
        assertEquals("Request failed", ((Button) account.findViewById(R.id.login_fragment_login_button)).getText().toString());

        // The helper waits for the screen to allow the dialog again before opening it with
        // matching details.
        click(technicianForgotPassword(account), "Request password");
        waitFor(() -> shows(account, "A new password has been sent to your e-mail."));

        // Leaving the login screen while a request runs drops its result.
        press(technicianForgotPassword(account), "Request password");
        // The fragment manager also holds the pager's other pages, and only the login page is
        // removed.
        for (Fragment page : account.getSupportFragmentManager().getFragments()) {
            if (page instanceof LoginFragment) {
                leave(account, page);
            }
        }
        // Nothing is asserted here. The test fails only if handling the late result throws.
        settle(1500);
    }

    /** The forgot-password dialog, opened again once the screen allows it, filled with the technician's e-mail and phone. */
    private static View technicianForgotPassword(AccountActivity account) {
        // The button stays disabled while the previous request's outcome is shown, so the dialog
        // can't be opened again before then.
        waitFor(() -> account.findViewById(R.id.login_fragment_forgot_password_Button).isEnabled());
        click(account.getWindow().getDecorView(), "Forgot password?");
        View dialog = dialog(account, "FORGOT_PW_DIALOG");
        ((EditText) dialog.findViewById(R.id.dialog_forgot_password_email)).setText(TECHNICIAN);
        ((EditText) dialog.findViewById(R.id.dialog_forgot_password_phone)).setText("+447700900123");
        // The dialog is returned without a click, so the caller can choose click, which runs the
        // request, or press, which leaves it running.
        return dialog;
    }

    @Test
    public void signUpChecksTheFormAndWaitsForApproval() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("gb");
        BaseDrawerActivity drawer = settings();
        // Waits until the background load has filled the country table, so the spinner is built
        // from the full list.
        waitFor(() -> new Select().from(CountryModel.class).execute().size() == 242);
        click(drawer.getWindow().getDecorView(), "Sign up");
        AccountActivity account = follow(AccountActivity.class);
        Spinner countries = (Spinner) account.findViewById(R.id.fragment_registration_spinner_country);
        // The spinner's adapter is set after the fragment loads the countries, so the test waits
        // for it.
        waitFor(() -> countries.getAdapter() != null);
        assertEquals(242, countries.getAdapter().getCount());
        assertEquals("GB", ((CountryModel) countries.getSelectedItem()).countryAbbr);

        EditText name = ((FloatLabel) account.findViewById(R.id.fragment_registration_sign_up_edit_text)).getEditText();
        EditText phone = ((FloatLabel) account.findViewById(R.id.fragment_registration_phone_edit_text)).getEditText();
        EditText email = ((FloatLabel) account.findViewById(R.id.fragment_registration_email_edit_text)).getEditText();
        Button create = (Button) account.findViewById(R.id.fragment_registration_register_button);
        // The name is checked first: empty, then a digit as in "Ann 2" is refused, then the e-mail
        // format.
        create.performClick();
        assertEquals("This field is required", error(name));
        name.setText("Ann 2");
        phone.setText("7700900999");
        email.setText("ann@telrinia.example");
        create.performClick();
        assertEquals("Use letters and spaces only", error(name));
        name.setText("Ann Lee");
        email.setText("ann.telrinia.example");
        create.performClick();
        assertEquals("Please enter a valid e-mail address", error(email));

        // This e-mail already belongs to an account on the server. The test waits for the form to
        // re-enable before trying again.
        email.setText(CUSTOMER);
        create.performClick();
        waitFor(() -> shows(account, "This e-mail is already registered."));
        waitFor(name::isEnabled);

        email.setText("ann@telrinia.example");
        // Measuring the spinner binds other rows; the selected country is still the one sent.
        countries.getAdapter().getView(0, null, countries);
        create.performClick();
        // Sign-up doesn't log the user in. It shows an approval notice in a simple_dialog.
        View approval = dialog(account, "simple_dialog");
        assertNotNull(find(approval, "Your account will be active once an administrator approves it."));
        click(approval, "OK");
        idle(100);
        // After OK the account pager is back on page 0, and the entered name has been kept in the
        // preferences.
        assertEquals(0, ((android.support.v4.view.ViewPager) account.findViewById(R.id.activity_account_pager)).getCurrentItem());
        assertEquals("Ann Lee", DefaultPreferenceManager.get(account).getUserName());
        // The server knows the new user under the typed number with the British +44 code in front.
        // A forgot-password request with that pair returns null, the same no-error result the
        // login helper expects.
        assertNull(new ForgotPasswordTask(account, "ann@telrinia.example", "+447700900999").execute().get());
    }

    @Test
    public void settingsChangeThePasswordAndLogOut() throws Exception {
        BaseDrawerActivity drawer = settings();
        // Logs in through LoginTask directly instead of the login screen.
        login(CUSTOMER, "cust1234");
        CartTest.item(CartModel.TYPE_PRODUCT, "GX-5", "101", "GX-5 Standard", 2);
        CartTest.item(CartModel.TYPE_SPARE, "Air filter", "S-11", "SN-100", 3);
        // Settings is opened again so that it is rebuilt in the logged-in state.
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.SETTINGS.ordinal());
        idle(100);
        assertEquals("English", text(drawer, R.id.fragment_setting_change_language_summery));
        assertEquals(CUSTOMER, text(drawer, R.id.fragment_setting_email_name_summery));

        click(drawer.getWindow().getDecorView(), "Change password");
        View dialog = dialog(drawer, "CHANGE_PW_DIALOG");
        EditText current = (EditText) dialog.findViewById(R.id.fragment_setting_change_password_current_password_edit_text);
        EditText fresh = (EditText) dialog.findViewById(R.id.fragment_setting_change_password_new_password_edit_text);
        EditText confirm = (EditText) dialog.findViewById(R.id.fragment_setting_change_password_new_confirm_password_edit_text);
        // Check order: an empty current password first, then new and confirm not matching, then a
        // wrong current password.
        click(dialog, "Change password");
        assertEquals("This field is required", error(current));
        current.setText("nope");
        fresh.setText("cust5678");
        confirm.setText("cust5679");
        click(dialog, "Change password");
        assertEquals("The passwords don't match", error(confirm));
        confirm.setText("cust5678");
        click(dialog, "Change password");
        assertEquals("The current password is wrong", error(current));
        current.setText("cust1234");
        click(dialog, "Change password");
        waitFor(() -> shows(drawer, "Password changed"));
        // After a successful change, the preferences hold the hash of the new password.
        assertTrue(DefaultPreferenceManager.get(drawer).isPassword("cust5678"));
        // The server took the new password: it changes back with it.
        assertNull(new com.telrinia.android.task.ChangePasswordTask(drawer, "cust1234", "cust5678").execute().get());

        // Leaving the settings while a change runs drops its result.
        click(drawer.getWindow().getDecorView(), "Change password");
        View again = dialog(drawer, "CHANGE_PW_DIALOG");
        ((EditText) again.findViewById(R.id.fragment_setting_change_password_current_password_edit_text)).setText("cust1234");
        ((EditText) again.findViewById(R.id.fragment_setting_change_password_new_password_edit_text)).setText("cust5678");
        ((EditText) again.findViewById(R.id.fragment_setting_change_password_new_confirm_password_edit_text)).setText("cust5678");
        // press starts the change without running the looper. Switching the drawer entry then
        // removes the settings fragment before the result comes back.
        press(again, "Change password");
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.PRODUCT_INFO.ordinal());
        // Runs the removal now, so it happens before settle lets the task finish.
        drawer.getSupportFragmentManager().executePendingTransactions();
        settle(1500);
        drawer.onMenuDrawerItemClick(BaseDrawerActivity.DRAWER_ITEM.SETTINGS.ordinal());
        idle(100);

        click(drawer.getWindow().getDecorView(), "Logout");
        // Logout runs in the background, so the test waits for the login row to read Login again.
        waitFor(() -> "Login".contentEquals(((TextView) drawer.findViewById(R.id.fragment_setting_login_account_text)).getText()));
        assertFalse(DefaultPreferenceManager.get(drawer).isLogin());
        assertNull(DefaultPreferenceManager.get(drawer).getUserAccessToken());
        assertEquals("Sign up", text(drawer, R.id.fragment_setting_sign_up_account_text));
        assertEquals(View.GONE, drawer.findViewById(R.id.fragment_setting_email_layout).getVisibility());
        // Logout removes the spare but keeps the product, which leaves one row.
        assertTrue(new Select().from(CartModel.class).where("type = ?", CartModel.TYPE_SPARE).execute().isEmpty());
        assertEquals(1, new Select().from(CartModel.class).execute().size());
    }

    @Test
    public void aboutUsShowsTheVersionTheTextAndTheLegalLinks() {
        BaseDrawerActivity drawer = settings();
        click(drawer.getWindow().getDecorView(), "About us");
        AboutUsActivity about = follow(AboutUsActivity.class);
        // The About text loads in the background.
        waitFor(() -> text(about, R.id.activity_about_us_content_text_view).startsWith("Telrinia designs"));
        assertEquals("Version 1.1", text(about, R.id.activity_about_us_version_text_view));
        // Takes the link spans in the first 14 characters of the privacy text, and assumes at
        // least one is there.
        URLSpan[] privacy = ((Spanned) ((TextView) about.findViewById(R.id.activity_about_us_privacy_text_view)).getText())
                .getSpans(0, 14, URLSpan.class);
        assertEquals("http://api.service.example/legal/privacy.html", privacy[0].getURL());
        assertEquals("Terms and conditions", text(about, R.id.activity_about_us_terms_text_view).trim());
    }
}
