/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.telrinia.android.event;

public class ClearCartFragmentEvent {
    public ClearCartFragmentEvent() {
    }
}
