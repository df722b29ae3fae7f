// Stand-in for android-styled-dialogs (not served by any registry): written from this app's callers.
package eu.inmite.android.lib.dialogs;

import java.util.Date;

/** Receives the buttons of a DatePickerDialogFragment with the picked date. */
public interface IDateDialogListener {
    void onPositiveButtonClicked(int requestCode, Date date);

    void onNegativeButtonClicked(int requestCode, Date date);
}
