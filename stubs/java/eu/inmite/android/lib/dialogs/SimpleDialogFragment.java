// Stand-in for android-styled-dialogs (not served by any registry): written from this app's callers.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A dialog with title, message and buttons. A button reaches the target fragment's listener with
 * the target request code, else the activity's; then the dialog closes.
 */
public class SimpleDialogFragment extends BaseDialogFragment {
    static final String TITLE = "title";
    static final String MESSAGE = "message";
    static final String POSITIVE = "positive";
    static final String NEGATIVE = "negative";
    static final int DEFAULT_REQUEST_CODE = -42;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, new SimpleDialogFragment());
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(TITLE));
        builder.setMessage(args.getCharSequence(MESSAGE));
        // No neutral button is built, so onNeutralButtonClicked is never reached from this dialog,
        // while the library's builder also takes neutral button text.
        builder.setNegativeButton(args.getCharSequence(NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object listener = listener();
                if (listener instanceof ISimpleDialogListener) {
                    ((ISimpleDialogListener) listener).onNegativeButtonClicked(requestCode());
                }
                dismiss();
            }
        });
        builder.setPositiveButton(args.getCharSequence(POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object listener = listener();
                if (listener instanceof ISimpleDialogListener) {
                    ((ISimpleDialogListener) listener).onPositiveButtonClicked(requestCode());
                }
                dismiss();
            }
        });
        return builder;
    }

    Object listener() {
        return getTargetFragment() != null ? getTargetFragment() : getActivity();
    }

    int requestCode() {
        return getTargetFragment() != null ? getTargetRequestCode() : DEFAULT_REQUEST_CODE;
    }

    public static class SimpleDialogBuilder {
        private final Context mContext;
        private final FragmentManager mFragmentManager;
        private final BaseDialogFragment mFragment;
        final Bundle mArgs = new Bundle();
        private Fragment mTarget;
        private int mRequestCode = DEFAULT_REQUEST_CODE;

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager, BaseDialogFragment fragment) {
            mContext = context;
            mFragmentManager = fragmentManager;
            mFragment = fragment;
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            return setTitle(mContext.getString(titleId));
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            mArgs.putCharSequence(TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            return setMessage(mContext.getString(messageId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            mArgs.putCharSequence(MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            return setPositiveButtonText(mContext.getString(textId));
        }

        public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
            mArgs.putCharSequence(POSITIVE, text);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            return setNegativeButtonText(mContext.getString(textId));
        }

        public SimpleDialogBuilder setNegativeButtonText(CharSequence text) {
            mArgs.putCharSequence(NEGATIVE, text);
            return this;
        }

        public SimpleDialogBuilder setTargetFragment(Fragment fragment, int requestCode) {
            mTarget = fragment;
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Nothing here reports a cancel by the back key or by a touch outside the dialog, which
         * the library passes to an ISimpleDialogCancelListener.
         */
        public BaseDialogFragment show() {
            mFragment.setArguments(mArgs);
            if (mTarget != null) {
                mFragment.setTargetFragment(mTarget, mRequestCode);
            }
            mFragment.show(mFragmentManager, "simple_dialog");
            return mFragment;
        }
    }
}
