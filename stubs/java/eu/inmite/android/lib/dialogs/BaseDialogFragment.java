// Stand-in for android-styled-dialogs (not served by any registry): written from this app's callers.
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog whose content a subclass describes in build(Builder): title, message, a view of its own
 * and the buttons. build runs from onCreateView, once the dialog exists.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return build(new Builder(getActivity())).create();
    }

    protected abstract Builder build(Builder builder);

    public static class Builder {
        private final Context mContext;
        private final LinearLayout mButtons;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;

        public Builder(Context context) {
            mContext = context;
            mButtons = new LinearLayout(context);
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            return addButton(text, listener);
        }

        /**
         * Buttons go into one row in the order they are set, each of equal width, while the
         * library places positive, negative and neutral buttons in a fixed order of its own.
         */
        private Builder addButton(CharSequence text, View.OnClickListener listener) {
            if (text != null) {
                Button button = new Button(mContext);
                button.setText(text);
                button.setOnClickListener(listener);
                mButtons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            return this;
        }

        public View create() {
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextSize(20);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                root.addView(title);
            }
            if (mMessage != null) {
                TextView message = new TextView(mContext);
                message.setText(mMessage);
                message.setPadding(0, pad, 0, pad);
                root.addView(message);
            }
            if (mView != null) {
                root.addView(mView);
            }
            root.addView(mButtons);
            return root;
        }
    }
}
