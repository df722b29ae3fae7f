// Stand-in for android-styled-dialogs (not served by any registry): written from this app's callers.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker dialog. Its buttons reach the activity's IDateDialogListener with the picked day
 * (at midnight), then the dialog closes.
 */
public class DatePickerDialogFragment extends SimpleDialogFragment {
    private static final String DATE = "date";

    public static DatePickerDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new DatePickerDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong(DATE));
        final DatePicker picker = new DatePicker(getActivity());
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        builder.setTitle(args.getCharSequence(TITLE)).setView(picker);
        builder.setNegativeButton(args.getCharSequence(NEGATIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener() instanceof IDateDialogListener) {
                    ((IDateDialogListener) listener()).onNegativeButtonClicked(requestCode(), picked(picker));
                }
                dismiss();
            }
        });
        builder.setPositiveButton(args.getCharSequence(POSITIVE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener() instanceof IDateDialogListener) {
                    ((IDateDialogListener) listener()).onPositiveButtonClicked(requestCode(), picked(picker));
                }
                dismiss();
            }
        });
        return builder;
    }

    private static Date picked(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    public static class DatePickerDialogBuilder extends SimpleDialogBuilder {
        DatePickerDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, new DatePickerDialogFragment());
        }

        public DatePickerDialogBuilder setDate(Date date) {
            mArgs.putLong(DATE, date.getTime());
            return this;
        }
    }
}
