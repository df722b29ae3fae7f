// Stand-in for the FloatLabel widget: the only served release (1.0.2) lacks getFloatLabelView(),
// which this app calls. Written from this app's callers: an EditText whose hint floats above it
// as a label once text is entered.
package com.iangclifton.android.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatLabel extends LinearLayout {
    private final TextView mLabel;
    private final EditText mEditText;

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        int inputType = a.getInt(1, -1);
        a.recycle();
        mLabel = new TextView(context);
        mLabel.setText(hint);
        mLabel.setTextSize(12);
        mLabel.setVisibility(INVISIBLE);
        mEditText = new EditText(context);
        mEditText.setHint(hint);
        if (inputType != -1) {
            mEditText.setInputType(inputType);
        }
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label is only shown or hidden here, while the FloatLabel widget animates it
                // in and out as text appears and clears.
                mLabel.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
        addView(mLabel);
        addView(mEditText);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getFloatLabelView() {
        return mLabel;
    }
}
