/*
 * Carries one public boolean, show, which is set at construction and can still be written
 * afterwards.
 */
package com.telrinia.android.event;

public class ProgressBarEvent {
    public boolean show;

    public ProgressBarEvent(boolean show) {
        this.show = show;
    }
}
