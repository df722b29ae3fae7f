package com.telrinia.android;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's ShadowViewAnimator, which keeps a current child of its own, so that
 * ViewAnimator's own code runs and TextSwitcher shows the text it was given.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
