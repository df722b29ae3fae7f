/*
 * Lists the server endpoints as paths relative to the base URL, each ending in "/", and maps each
 * endpoint to the access token it needs. Tokens are read on every call from
 * DefaultPreferenceManager for the given context, so a token stored since the last call is picked
 * up.
 */
package com.telrinia.android.server;

import android.content.Context;

import com.telrinia.android.utils.DefaultPreferenceManager;

public enum Url {
    DEVICE_LOGIN("session/device_login/"),
    USER_LOGIN("session/user_login/"),
    USER_SIGN_UP("user/user_signin/"),
    USER_SESSION_CHECK("session/get_user_session/"),
    USER_LOGOUT("session/user_logout/"),
    FORGOT_PASSWORD("user/forgot_password/"),
    SCROLLING_MESSAGE("product/get_scrolling_messages/"),
    PRODUCTS("product/get_all_products/"),
    UPDATE_DEV("product/get_update_development/"),
    MODELS("productmodel/get_product_models/"),
    MODEL_DETAILS("productmodel/get_product_model_details/"),
    SPARES("spare/get_spares_list/"),
    MODIFICATION("cache_update/get_cache_update/"),
    TECH_SUPPORT_DETAILS("techsupport/get_techsupport_details/"),
    CONTACT_DETAILS("contacts/get_contact_details/"),
    CHANGE_PASSWORD("user/change_password/"),
    EMAIL_ID("email_ids/get_email_ids/"),
    VERSION("app_versions/get_app_versions/"),
    ABOUT_US("legal_content/get_legal_content/");

    String mUrlPath;
    Url(String urlPath) {
        mUrlPath = urlPath;
    }
    public String getUrl() {
        return mUrlPath;
    }
    public String getSeparator() {
        return "/";
    }
    /**
     * User-session endpoints, such as logout, spares and contact details, get the user token.
     * Every other constant, including any without its own case, reaches the default branch and
     * gets the device token.
     */
    public String getAccessToken(Context context) {
        String token;
        switch (this) {
            case USER_SESSION_CHECK:
            case USER_LOGOUT:
            case SPARES:
            case TECH_SUPPORT_DETAILS:
            case CHANGE_PASSWORD:
            case CONTACT_DETAILS:
            case EMAIL_ID:
                token = DefaultPreferenceManager.get(context).getUserAccessToken();
                break;
            case DEVICE_LOGIN:
            case USER_LOGIN:
            case USER_SIGN_UP:
            case FORGOT_PASSWORD:
            case SCROLLING_MESSAGE:
            case PRODUCTS:
            case UPDATE_DEV:
            case MODELS:
            case MODEL_DETAILS:
            case MODIFICATION:
            case VERSION:
            case ABOUT_US:
            default:
                token = DefaultPreferenceManager.get(context).getDeviceAccessToken();
                break;
        }
        return token;
    }
}
