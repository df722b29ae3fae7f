/*
 * Bare public pair of a url string and a long time.
 */
package com.telrinia.android.model;

public class DataModification {
    public String url;
    public long time;
}
