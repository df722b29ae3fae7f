/*
 * Dialog fragment whose title, button labels, custom view and listener are stored in fields by
 * setters before it is shown, then applied to the builder in build. Each button forwards its
 * click, with the matching DialogInterface constant, to the listener if one is set. The dialog
 * dismisses itself whenever the fragment pauses.
 */
package com.telrinia.android.ui.view;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.View;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class CustomAlertDialog extends SimpleDialogFragment {


    private String mTitle;
    private View mView;
    private ISimpleDialogListener mListener;
    private String mPositiveButtonName;
    private String mNegativeButtonName;

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String buttonName){
        mPositiveButtonName=buttonName;
    }

    public void setNegativeButton(String buttonName){
        mNegativeButtonName=buttonName;
    }

    public void showDialog(FragmentManager fm, String tag, View view) {

        // mView is assigned before show so that build can pass it to the builder when the dialog
        // is created.
        mView = view;
        this.show(fm, tag);
    }

    public void setDialogListener(ISimpleDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

        builder.setTitle(mTitle);
        builder.setView(mView);

        builder.setPositiveButton(mPositiveButtonName, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, a click here calls nothing.
                if (mListener != null) {
                    mListener.onPositiveButtonClicked(DialogInterface.BUTTON_POSITIVE);
                }
            }
        });

        builder.setNegativeButton(mNegativeButtonName, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNegativeButtonClicked(DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        return builder;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the dialog does not survive leaving the screen or a
        // configuration change.
        this.dismiss();
    }


}
