/*
 * Holds shared string constants in four groups: two configuration values for the analytics and
 * push-messaging services, human-readable phrases under the *_MAIN_KEY names, snake_case keys
 * under the *_MAP_KEY names, and one key for the cart count. The class holds only constants, and
 * its private constructor keeps it from being instantiated.
 */
package com.telrinia.android.utils;

public final class Constant {
    //Flurry keys
    public static final String FLURRY_KEY                          = "YOUR_FLURRY_API_KEY";

    // Google Cloud Messaging key
    public static final String GCM_PROJECT_ID                      = "YOUR_GCM_SENDER_ID";

    public static final String PRODUCT_DETAIL_NAME_MAP_KEY         = "product_name";

    /**
     * These values are display phrases with spaces and capital letters, so any code that compares
     * against them must match the exact text, such as "Product Detail Viewed".
     */
    public static final String PRODUCT_DETAIL_MAIN_KEY             = "Product Detail Viewed";
    public static final String PRODUCT_SELECTOR_MAIN_KEY           = "Product Selection";
    public static final String PRODUCT_TECH_SUPPORT_MAIN_KEY       = "Tech Support";
    public static final String PRODUCT_COMPARED_MAIN_KEY           = "Products Compared";
    public static final String SPARE_PART_MAIN_KEY                 = "Spare Part Viewed";
    public static final String SEND_ENQUIRY_MAIN_KEY               = "Send Enquiry";
    public static final String CART_VIEWED_MAIN_KEY                = "Cart Viewed";
    public static final String PRODUCT_TOUR_MAIN_KEY               = "Product Tour Viewed";

    /**
     * These keys are in snake_case, unlike the phrases above. NO_OF_PRODUCTS_MAP_KEY and
     * NO_OF_SPARES_MAP_KEY hold counts, and PRODUCT_LIST_MAP_KEY and SPARE_LIST_MAP_KEY hold list
     * names.
     */
    public static final String IMAGE_VIEWED_MAP_KEY                = "image_name";
    public static final String VIDEO_VIEWED_MAP_KEY                = "video_name";
    public static final String DOC_VIEWED_MAP_KEY                  = "doc_name";
    public static final String PRODUCT_SELECTOR_MAP_KEY            = "selected_product";
    public static final String PRODUCT_ONE_MAP_KEY                 = "product_one";
    public static final String PRODUCT_TWO_MAP_KEY                 = "product_two";
    public static final String SPARE_PART_ACCESSED_MAP_KEY         = "spare_name";
    public static final String ITEMS_ENQUIRED_BY_MAP_KEY           = "user_email_id";
    public static final String NO_OF_PRODUCTS_MAP_KEY              = "no_of_products_enquired";
    public static final String NO_OF_SPARES_MAP_KEY                = "no_of_spares_enquired";
    public static final String PRODUCT_LIST_MAP_KEY                = "product_list";
    public static final String SPARE_LIST_MAP_KEY                  = "spare_list";

    public static final String CART_COUNT                          = "cart_count";

    //private Constructor
    private Constant() {}
}
