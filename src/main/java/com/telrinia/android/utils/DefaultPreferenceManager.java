/*
 * Wraps the app's default SharedPreferences in one lazily created instance with typed getters and
 * setters for login state, account details, tokens, tutorial flags, launch count, language,
 * selected product, country and the push registration id. Every setter writes with apply(), which
 * updates the in-memory values at once and saves to disk in the background, so a get right after a
 * set sees the new value. Enums are stored as ordinals or names and rebuilt on read. Arbitrary URL
 * strings serve as keys for cache timestamps in the same file.
 */
package com.telrinia.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DefaultPreferenceManager {
    private static DefaultPreferenceManager defaultPreferenceManager;

    private static final String LAUNCH_COUNT = "launch_count";
    private static final String PRODUCT_NAME_KEY = "product_name_key";
    private static final String PRODUCT_ID_KEY = "product_id_key";
    private static final String LANGUAGE_KEY = "language";
    private static final String USER_NAME = "user_name";
    private static final String PASSWORD_KEY = "password_key";
    private static final String EMAIL_KEY = "email_key";
    private static final String LOGIN_SESSION = "login_session";
    private static final String USER_ACCESS_TOKEN = "user_access_token";
    private static final String DEVICE_ACCESS_TOKEN = "device_access_token";
    private static final String USER_TYPE_KEY = "user_type";
    private static final String TUTORIAL_SHOW = "tutorial_show";
    private static final String TUTORIAL_COMPARE_SHOW = "tutorial_compare_show";
    private static final String COUNTRY_KEY = "country";
    private static final String GCM_REG_ID = "gcm_reg_id";

    /**
     * The field is static and is replaced on each construction, but get() constructs only once, so
     * it always holds the preferences taken from the first Context passed in.
     */
    private static SharedPreferences mSharedPreferences;

    private DefaultPreferenceManager(Context ctx) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Lazy singleton: ctx is used only on the first call. Later calls ignore it and return the
     * same instance.
     */
    public static DefaultPreferenceManager get(Context ctx) {
        if (defaultPreferenceManager == null) {
            defaultPreferenceManager = new DefaultPreferenceManager(ctx);
        }
        return defaultPreferenceManager;
    }

    public String getUserName() {
        return mSharedPreferences.getString(USER_NAME, null);
    }

    public void setUserName(String userName) {
        mSharedPreferences.edit().putString(USER_NAME, userName).apply();
    }

    public String getUserAccessToken() {
        return mSharedPreferences.getString(USER_ACCESS_TOKEN, null);
    }

    public void setUserAccessToken(String accessToken) {
        mSharedPreferences.edit().putString(USER_ACCESS_TOKEN, accessToken).apply();
    }

    public String getDeviceAccessToken() {
        return mSharedPreferences.getString(DEVICE_ACCESS_TOKEN, null);
    }

    public void setDeviceAccessToken(String accessToken) {
        mSharedPreferences.edit().putString(DEVICE_ACCESS_TOKEN, accessToken).apply();
    }

    public String getEmail() {
        return mSharedPreferences.getString(EMAIL_KEY, null);
    }

    public void setEmail(String userEmail) {
        mSharedPreferences.edit().putString(EMAIL_KEY, userEmail).apply();
    }

    /**
     * Returns the stored string as it is kept; after setPassword that is "salt:hash", not the
     * password itself.
     */
    public String getPassword() {
        return mSharedPreferences.getString(PASSWORD_KEY, null);
    }

    /** Stores a salted PBKDF2 hash of the password, as "salt:hash" in Base64, never the password. */
    public void setPassword(String password) {
        // A fresh 16-byte salt on each call means the same password stored twice gives different
        // strings, so stored values can only be checked through isPassword.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        mSharedPreferences.edit().putString(PASSWORD_KEY, hashPassword(password, salt)).apply();
    }

    /** Whether the password is the one stored; a value stored in plain text before is compared as it is. */
    public boolean isPassword(String password) {
        String stored = getPassword();
        // With nothing stored, equals(null) yields false. The password argument must be non-null
        // on both branches.
        if (stored == null || !stored.contains(":"))
            return password.equals(stored);
        // Takes the salt from the Base64 text before the first ':' and rehashes the candidate with
        // it, then compares the whole "salt:hash" string. For example, a stored "S:H" matches only
        // if hashing the candidate with decode(S) gives H again.
        return stored.equals(hashPassword(password, Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP)));
    }

    private static String hashPassword(String password, byte[] salt) {
        try {
            // Uses 10000 iterations and a 256-bit key. Changing either value makes every hash
            // stored earlier stop matching in isPassword.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Reached if the key factory or key spec is rejected; the exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public boolean isLogin() {
        return mSharedPreferences.getBoolean(LOGIN_SESSION, false);
    }

    public void setLogin(boolean login) {
        mSharedPreferences.edit().putBoolean(LOGIN_SESSION, login).apply();
    }

    /**
     * Removes the user token and the session flag, then writes an explicit false, so isLogin
     * returns false. The user name, email, password and device token stay stored.
     */
    public void clearLogin() {
        mSharedPreferences.edit().remove(USER_ACCESS_TOKEN).apply();
        mSharedPreferences.edit().remove(LOGIN_SESSION).apply();
        setLogin(false);
    }

    public void saveCacheDate(String keyUrl, long date) {
        mSharedPreferences.edit().putLong(keyUrl, date).apply();
    }

    /**
     * Returns 0 for a URL that was never saved. URL keys share one file with the fixed keys above,
     * so a URL equal to one of those names would read that entry.
     */
    public long getCacheDate(String keyUrl) {
        if (mSharedPreferences.contains(keyUrl)) {
            return mSharedPreferences.getLong(keyUrl, 0);
        } else {
            return 0;
        }
    }

    public enum USER_TYPE {
        CUSTOMER,
        TECHNICIAN
    }

    public enum LANG {
        EN, FR
    }

    public USER_TYPE getUserType() {
        // The stored int is an ordinal, so reordering USER_TYPE changes what saved values mean,
        // and a number outside 0..1 throws ArrayIndexOutOfBoundsException. An unset value reads as
        // CUSTOMER.
        int uType = mSharedPreferences.getInt(USER_TYPE_KEY, USER_TYPE.CUSTOMER.ordinal());
        return USER_TYPE.values()[uType];
    }

    public void setUserType(USER_TYPE userType) {
        mSharedPreferences.edit()
                .putInt(USER_TYPE_KEY, userType.ordinal())
                .apply();
    }

    public boolean isTutorialShown() {
        return mSharedPreferences.getBoolean(TUTORIAL_SHOW, false);
    }

    public void setTutorialShown() {
        mSharedPreferences.edit()
                .putBoolean(TUTORIAL_SHOW, true)
                .apply();
    }
    
    public boolean isCompareTutorialShown() {
        return mSharedPreferences.getBoolean(TUTORIAL_COMPARE_SHOW, false);
    }

    public void setCompareTutorialShown() {
        mSharedPreferences.edit()
                .putBoolean(TUTORIAL_COMPARE_SHOW, true)
                .apply();
    }

    public int getLaunchCount() {
        return mSharedPreferences.getInt(LAUNCH_COUNT, 0);
    }

    public void incrementLaunchCount() {
        int launchCount = getLaunchCount();
        // Reading and writing are separate steps. The count goes from n to n+1, so it reads 1
        // after the first call because the default is 0.
        mSharedPreferences.edit().putInt(LAUNCH_COUNT, ++launchCount).apply();
    }

    public LANG getLanguage() {
        String lanString = mSharedPreferences.getString(LANGUAGE_KEY, LANG.EN.name());
        // valueOf needs the exact name "EN" or "FR". setLanguage accepts any string, and any other
        // stored value makes this throw IllegalArgumentException.
        return LANG.valueOf(lanString);
    }

    public void setLanguage(String lang) {
        mSharedPreferences.edit()
                .putString(LANGUAGE_KEY, lang)
                .apply();
    }

    public String getProductName() {
        return mSharedPreferences.getString(PRODUCT_NAME_KEY, null);
    }

    public void setProductName(String productName) {
        mSharedPreferences.edit().putString(PRODUCT_NAME_KEY, productName).apply();
    }

    public String getProductId() {
        return mSharedPreferences.getString(PRODUCT_ID_KEY, null);
    }

    public void setProductId(String productId) {
        mSharedPreferences.edit().putString(PRODUCT_ID_KEY, productId).apply();
    }

    public int getUserCountry() {
        // Defaults to country id 1 when none has been chosen.
        return mSharedPreferences.getInt(COUNTRY_KEY, 1);
    }

    public void setUserCountry(int countryId) {
        mSharedPreferences.edit().putInt(COUNTRY_KEY, countryId).apply();
    }

    public String getGcmRegId() {
        return mSharedPreferences.getString(GCM_REG_ID, null);
    }

    public void setGcmRegId(String gcmRegId) {
        mSharedPreferences.edit().putString(GCM_REG_ID, gcmRegId).apply();
    }
}
