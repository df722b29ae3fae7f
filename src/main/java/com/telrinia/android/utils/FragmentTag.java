/*
 * String tags for the app's main fragments. Each value is distinct, so a lookup by tag finds only
 * the fragment added under it.
 */
package com.telrinia.android.utils;

public final class FragmentTag {
    private FragmentTag() {}

    public static final String PRODUCT_INFO    = "product_info_fragment_tag";
    public static final String TECH_SUPPORT    = "tech_support_fragment_tag";
    public static final String PRODUCT_TOUR    = "product_tour_fragment_tag";
    public static final String SPARES          = "spare_fragment_tag";
    public static final String CART            = "cart_fragment_tag";
    public static final String SETTINGS        = "settings_fragment_tag";
}
