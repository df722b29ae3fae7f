// Stand-in for android-styled-dialogs (not served by any registry): written from this app's callers.
package eu.inmite.android.lib.dialogs;

/** Receives the buttons of a SimpleDialogFragment with the dialog's request code. */
public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
