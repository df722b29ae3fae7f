/*
 * Static helpers that report device and app details (version name, model, phone or tablet, push
 * registration id, a 16-character device id) or act on the UI (hiding the keyboard, switching the
 * locale, pulling a YouTube id out of a link). getDeviceId and getGCMId block the calling thread:
 * the first sleeps while Wi-Fi switches on, and the second makes a network registration.
 */
package com.telrinia.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {

    private static final String TAG = "###Utils###";

    private Utils() {
    }

    public static String getVersion(Context context) {
        String version = "UNKNOWN";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getDevicePlatform() {
        return "Android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceType(Context context) {
        String deviceType;
        // screenLayout packs several flags, so the mask keeps only the size bits before comparing.
        // LARGE and XLARGE count as tablet; SMALL, NORMAL and UNDEFINED count as phone.
        int screenSize = context.getResources().getConfiguration().screenLayout;
        screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            deviceType = "tablet";
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            deviceType = "tablet";
        } else {
            deviceType = "phone";
        }
        return deviceType;
    }

    /**
     * register makes a blocking network call. On IOException the error is printed and null is
     * returned.
     */
    public static String getGCMId(Context context) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String regId = null;
        try {
            regId = gcm.register(Constant.GCM_PROJECT_ID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return regId;
    }

    /**
     * Has three outcomes: true when Play services are available, false when the error is one the
     * user can resolve, and null otherwise. Callers must check for null before unboxing the
     * result.
     */
    public static Boolean checkPlayServices(final Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                return false;
            } else {
                Log.e(TAG, "This device is not supported.");
            }

            return null;
        }
        return true;
    }


    /**
     * If Wi-Fi is off, this switches the radio on, waits, reads the address and switches it off
     * again, so a call briefly toggles the device's Wi-Fi.
     */
    public static String getDeviceId(Context context) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress;
        if (wManager.isWifiEnabled()) {
            WifiInfo wInfo = wManager.getConnectionInfo();
            macAddress = wInfo.getMacAddress();
            macAddress = applyRKAlgorithm(context, macAddress);
        } else {
            wManager.setWifiEnabled(true);
            // Switching on is asynchronous: waits up to five seconds for the radio to be up.
            for (int i = 0; i < 50 && wManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
                SystemClock.sleep(100);
            }
            WifiInfo wInfo = wManager.getConnectionInfo();
            macAddress = wInfo.getMacAddress();
            wManager.setWifiEnabled(false);
            macAddress = applyRKAlgorithm(context, macAddress);
        }
        return macAddress;
    }

    /**
     * Pads a colon-free MAC address to 16 characters with a prefix built from the
     * sum of its decimal digits; falls back to ANDROID_ID when there is no address.
     */
    private static String applyRKAlgorithm(final Context context, final String macAddress) {
        final int MAC_ID_LENGTH = 16;
        int twoDigitValue;
        String macAddressResult;
        if (macAddress == null) {
            macAddressResult = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            // Colons are removed first. A usual 12-digit hex MAC leaves 4 characters to fill, so
            // case 4 applies.
            String plainMac = macAddress.replaceAll(":", "");
            int length = plainMac.length();
            int macLength = MAC_ID_LENGTH - length;
            if (MAC_ID_LENGTH > length) {
                int addValue = 0;
                // Only the characters 0-9 add to the sum; the hex letters a-f add nothing. For
                // example, aa:bb:cc:11:22:33 gives 1+1+2+2+3+3 = 12.
                for (int i = 0; i < plainMac.length(); i++) {
                    char ch = plainMac.charAt(i);
                    if (ch >= '0' && ch <= '9') {
                        addValue += Character.getNumericValue(ch);
                    }
                }
                // macLength is at least 1 here. In cases 1 to 4, zeros and the sum fill exactly
                // macLength characters; a gap of 5 or more leaves the address unpadded.
                switch (macLength) {
                    case 0:
                        macAddressResult = plainMac;
                        break;
                    case 1:
                        macAddressResult = "0" + plainMac;
                        break;
                    case 2:
                        if (addValue < 10) {
                            macAddressResult = "0" + addValue + plainMac;
                        } else if (addValue <= 99) {
                            macAddressResult = addValue + plainMac;
                        } else {
                            // A sum of 100 or more has three digits, too many for two places, so
                            // it is replaced by the sum of its own digits. For example, 105
                            // becomes 1+0+5 = 6 and is written as 06.
                            twoDigitValue = addValue;
                            addValue = 0;
                            while (twoDigitValue != 0) {
                                int rem = twoDigitValue % 10;
                                twoDigitValue = twoDigitValue / 10;
                                addValue = addValue + rem;
                            }
                            if (addValue < 10) {
                                macAddressResult = "0" + addValue + plainMac;
                            } else {
                                macAddressResult = addValue + plainMac;
                            }
                        }
                        break;
                    case 3:
                        if (addValue < 10) {
                            macAddressResult = "00" + addValue + plainMac;
                        } else if (addValue <= 99) {
                            macAddressResult = "0" + addValue + plainMac;
                        } else {
                            macAddressResult = addValue + plainMac;
                        }
                        break;
                    case 4:
                        if (addValue < 10) {
                            // In the example above, 12 becomes "00" + "12" + "aabbcc112233" =
                            // "0012aabbcc112233", which is 16 characters.
                            macAddressResult = "000" + addValue + plainMac;
                        } else if (addValue <= 99) {
                            macAddressResult = "00" + addValue + plainMac;
                        } else {
                            macAddressResult = "0" + addValue + plainMac;
                        }
                        break;
                    default:
                        macAddressResult = plainMac;
                        break;
                }
            } else {
                macAddressResult = plainMac;
            }
        }
        return macAddressResult;
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's application window token, so the view must be attached to a window for
        // the keyboard to be hidden.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public static void updateLanguage(Context context, String customLanguage) {
        // A null or empty language code selects Locale.getDefault(). Otherwise a code such as "fr"
        // builds the locale, which updateConfiguration applies to this context's Resources.
        Configuration config = new Configuration();

        if (!TextUtils.isEmpty(customLanguage)) {
            Locale locale = new Locale(customLanguage);
            config.locale = locale;
        } else {
            config.locale = Locale.getDefault();
        }
        context.getResources().updateConfiguration(config, null);
    }

    public static String extractYoutubeId(String url) {
        String videoId = "";
        // Only non-blank strings that start with http are tried; anything else returns the empty
        // string.
        if (url != null && url.trim().length() > 0 && url.startsWith("http")) {
            // The leading .* is greedy, so the last youtu.be/, v/, /u/w/, embed/ or watch? in the
            // URL is used. An optional ?, v and = may follow, and group 7 takes everything up to
            // #, & or ?. For example, .../watch?v=abcdefghijk&t=5 yields abcdefghijk.
            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)"
                    + "|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                String candidate = matcher.group(7);
                // The candidate must be exactly 11 characters long; a shorter or longer one leaves
                // the result empty.
                if (candidate != null && candidate.length() == 11) {
                    videoId = candidate;
                }
            }
        }
        return videoId;
    }

}
