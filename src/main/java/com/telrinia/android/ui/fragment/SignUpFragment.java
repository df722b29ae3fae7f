/*
 * Shows a registration form with name, phone and email fields plus a country spinner, validates
 * the input when the button is pressed, and hands a SignUpModel to SignUpTask running on the
 * thread pool. Countries are read from the local database on a background thread. The spinner is
 * then filled on the UI thread through a Handler, preselecting the country that matches the
 * network's ISO code. While the task runs, the task callback locks the form and posts a progress
 * event. After a 1.5-second delay it either clears the form and shows a success dialog or shows a
 * red error toast, and confirming that dialog posts SignUpProcessComplete on the EventBus.
 */
package com.telrinia.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.activeandroid.query.Select;
import com.telrinia.android.R;
import com.telrinia.android.adapter.CountrySpinnerListViewAdapter;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.event.SignUpProcessComplete;
import com.telrinia.android.model.CountryModel;
import com.telrinia.android.model.SignUpModel;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.task.SignUpTask;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.iangclifton.android.floatlabel.FloatLabel;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Implements ISimpleDialogListener so that the success dialog, which targets this fragment,
 * reports its button presses back here.
 */
public class SignUpFragment extends Fragment implements ISimpleDialogListener {

    /**
     * Request code given to the success dialog through setTargetFragment; onPositiveButtonClicked
     * matches on it to know the confirmation came from that dialog.
     */
    private static final int SIGN_UP_SUCCESS_DIALOG = 55;
    /**
     * Used with matches(), so the whole name must be ASCII letters and spaces: "Anne Marie"
     * passes, while "Anne-Marie" fails. A name of only spaces also passes, because the earlier
     * blank check only rejects zero length.
     */
    private static final Pattern NAME_PATTERN = Pattern.compile("[a-zA-Z ]+");
    private FloatLabel mEditTextName;
    private FloatLabel mEditTextPhone;
    private FloatLabel mEditTextEmail;
    private Spinner mCountryCodeSpinner;
    private Button mSignUpButton;
    private CountrySpinnerListViewAdapter mCountrySpinnerListViewAdapter;
    /**
     * Spinner index chosen on the loader thread and read by the runnable it posts to the UI
     * thread; it stays 0, the first country, when nothing matches.
     */
    private int mFinalSelectedItem;

    /**
     * Factory that returns a fresh fragment with no arguments.
     */
    public static SignUpFragment getInstance() {
        return new SignUpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        mEditTextName = (FloatLabel) rootView.findViewById(R.id.fragment_registration_sign_up_edit_text);
        mCountryCodeSpinner = (Spinner) rootView.findViewById(R.id.fragment_registration_spinner_country);
        mEditTextPhone = (FloatLabel) rootView.findViewById(R.id.fragment_registration_phone_edit_text);
        mEditTextEmail = (FloatLabel) rootView.findViewById(R.id.fragment_registration_email_edit_text);
        mSignUpButton = (Button) rootView.findViewById(R.id.fragment_registration_register_button);

        FontHelper.setFont(mSignUpButton, FontHelper.Font.ROBOTO_CONDENSED);
        mEditTextEmail.getEditText().setBackgroundResource(R.drawable.edit_text_selector);
        FontHelper.setFont(mEditTextEmail.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mEditTextEmail.getFloatLabelView(), FontHelper.Font.ROBOTO_CONDENSED);
        mEditTextPhone.getEditText().setBackgroundResource(R.drawable.edit_text_selector);
        FontHelper.setFont(mEditTextPhone.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mEditTextPhone.getFloatLabelView(), FontHelper.Font.ROBOTO_CONDENSED);
        mEditTextName.getEditText().setBackgroundResource(R.drawable.edit_text_selector);
        FontHelper.setFont(mEditTextName.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mEditTextName.getFloatLabelView(), FontHelper.Font.ROBOTO_CONDENSED);
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        mEditTextEmail.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_registration_attribute_textSize));
        mEditTextPhone.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_registration_attribute_textSize));
        mEditTextName.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_registration_attribute_textSize));
        // Created on the thread running onCreateView, which is the UI thread, so runnables posted
        // to it run there and may touch the spinner.
        final Handler h = new Handler();
        // Load countries off the UI thread and preselect the one matching the network country
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ActiveAndroid query, run here to keep database work off the UI thread.
                ArrayList<CountryModel> dbCountries = new Select().from(CountryModel.class).execute();
                mCountrySpinnerListViewAdapter = new CountrySpinnerListViewAdapter(getActivity(), dbCountries);

                int spinnerSelectedItem = 0;

                // The fragment may be detached by the time the query finishes; in that case no
                // system service is available and the spinner is left unfilled.
                if (getActivity() != null) {
                    TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    // TelephonyManager reports a lowercase ISO code, so it is uppercased below and
                    // only matches stored abbreviations that are uppercase.
                    String countryAbbr = tm.getNetworkCountryIso();

                    // The loop keeps scanning after a match, so a later matching country
                    // overwrites the index of an earlier one.
                    for (CountryModel country : dbCountries) {
                        if (countryAbbr != null && countryAbbr.toUpperCase().equals(country.countryAbbr)) {
                            spinnerSelectedItem = dbCountries.indexOf(country);
                        }
                    }

                    mFinalSelectedItem = spinnerSelectedItem;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Adapter and selection are set in the same UI-thread step so the list
                            // never appears with the first entry selected before the preselection
                            // applies.
                            mCountryCodeSpinner.setAdapter(mCountrySpinnerListViewAdapter);
                            mCountryCodeSpinner.setSelection(mFinalSelectedItem);
                        }
                    });
                }
            }
        }).start();


        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears errors left from a previous attempt so that only the current first
                // problem is flagged.
                mEditTextName.getEditText().setError(null);
                mEditTextPhone.getEditText().setError(null);
                mEditTextEmail.getEditText().setError(null);

                // Checks run in this order: blank name, blank phone, blank email, name characters,
                // email format. Only the first failure gets an error and focus, so the user fixes
                // fields one at a time.
                if (mEditTextName.getEditText().getText().toString().isEmpty()) {
                    mEditTextName.getEditText().setError(getString(R.string.text_blank_error_message));
                    mEditTextName.getEditText().requestFocus();
                } else if (mEditTextPhone.getEditText().getText().toString().equalsIgnoreCase("")) {
                    mEditTextPhone.getEditText().setError(getString(R.string.text_blank_error_message));
                    mEditTextPhone.getEditText().requestFocus();
                } else if (mEditTextEmail.getEditText().getText().toString().equalsIgnoreCase("")) {
                    mEditTextEmail.getEditText().setError(getString(R.string.text_blank_error_message));
                    mEditTextEmail.getEditText().requestFocus();
                } else if (!NAME_PATTERN.matcher(mEditTextName.getEditText().getText().toString()).matches()) {
                    mEditTextName.getEditText().setError(getString(R.string.fragment_sign_up_name_alphabet_error));
                    mEditTextName.getEditText().requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getEditText().getText().toString()).matches()) {
                    mEditTextEmail.getEditText().setError(getString(R.string.fragment_sign_up_email_match_error));
                    mEditTextEmail.getEditText().requestFocus();
                } else {
                    SignUpModel signUpModel = new SignUpModel();
                    signUpModel.setName(mEditTextName.getEditText().getText().toString());
                    CountryModel selectedCountry = (CountryModel) mCountryCodeSpinner.getSelectedItem();
                    // The stored phone is the country code's text followed directly by the typed
                    // digits, with no separator; for example, a code of 44 with 7700900 typed
                    // becomes 447700900.
                    signUpModel.setPhone(selectedCountry.countryCode + mEditTextPhone.getEditText().getText().toString());
                    signUpModel.setEmail(mEditTextEmail.getEditText().getText().toString());
                    signUpModel.setCountryId(selectedCountry.countryId);
                    // SignUpTask reports its outcome through the callback: a null string means
                    // success, and any other value is the message to show the user.
                    SignUpTask signUpTask = new SignUpTask(getActivity(), signUpModel);
                    signUpTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
                        @Override
                        public void onPreExec() {
                            // The progress bar is shown by whichever component subscribes to
                            // ProgressBarEvent, and the form is locked so the request can't be
                            // sent twice while it runs.
                            EventBus.getDefault().post(new ProgressBarEvent(true));
                            mSignUpButton.setText(getString(R.string.fragment_login_login_button_loading));
                            disableViews();
                        }

                        @Override
                        public void onPostExec(final String error) {
                            // The activity may be gone when the request returns; in that case
                            // nothing in the view is touched.
                            if (getActivity() != null) {
                                if (error == null) {
                                    mSignUpButton.setBackgroundResource(R.drawable.button_success);
                                    mSignUpButton.setText(getString(R.string.fragment_login_button_login_success));
                                    EventBus.getDefault().post(new ProgressBarEvent(false));
                                    // The name is saved before the delayed runnable clears the
                                    // form, because that clear empties this same field.
                                    DefaultPreferenceManager.get(getActivity()).setUserName(mEditTextName.getEditText().getText().toString());
                                    Handler handler = new Handler();
                                    // The 1.5-second delay keeps the success label on the button
                                    // visible before the form resets and the dialog opens. The
                                    // activity is checked again because it may have been destroyed
                                    // in the meantime.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                enableViews();
                                                mEditTextName.getEditText().getText().clear();
                                                mEditTextPhone.getEditText().getText().clear();
                                                mEditTextEmail.getEditText().getText().clear();
                                                // Targeting this fragment with
                                                // SIGN_UP_SUCCESS_DIALOG routes the OK press to
                                                // onPositiveButtonClicked.
                                                SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                                                        .setPositiveButtonText(R.string.app_ok_text)
                                                        .setTitle(R.string.fragment_registration_registration_success_message)
                                                        .setMessage(R.string.fragment_registration_admin_approval_wait_message)
                                                        .setTargetFragment(SignUpFragment.this, SIGN_UP_SUCCESS_DIALOG).show();
                                            }
                                        }
                                    }, 1500);

                                } else {
                                    // The failure path also waits 1.5 seconds, and the progress
                                    // bar is hidden only when the toast appears.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                SuperCardToast superCardToast = new SuperCardToast(getActivity(), SuperToast.Type.STANDARD);
                                                superCardToast.setAnimations(SuperToast.Animations.FADE);
                                                superCardToast.setDuration(SuperToast.Duration.MEDIUM);
                                                superCardToast.setBackground(SuperToast.Background.RED);
                                                superCardToast.setTextSize(SuperToast.TextSize.EXTRA_SMALL);
                                                superCardToast.setTouchToDismiss(true);
                                                // The form stays locked until the user dismisses the
                                                // toast; only then are the fields re-enabled and the
                                                // button restored.
                                                superCardToast.setOnDismissWrapper(new OnDismissWrapper("onDismissTag", new SuperToast.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        enableViews();
                                                        mSignUpButton.setBackgroundResource(R.drawable.button_blue);
                                                        mSignUpButton.setText(getString(R.string.fragment_registration_create_account_button));
                                                    }
                                                }));
                                                superCardToast.setText(error);
                                                EventBus.getDefault().post(new ProgressBarEvent(false));
                                                superCardToast.show();
                                            }
                                        }
                                    }, 1500);

                                }
                            }
                        }
                    });
                    // Runs on the shared thread pool rather than the default serial executor, so
                    // it isn't queued behind other AsyncTasks.
                    signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        return rootView;
    }

    /**
     * Undoes disableViews and also restores the button's blue background and label, which the
     * loading and success states change.
     */
    private void enableViews() {
        mSignUpButton.setClickable(true);
        mSignUpButton.setBackgroundResource(R.drawable.button_blue);
        mSignUpButton.setText(getString(R.string.fragment_registration_create_account_button));
        mEditTextName.getEditText().setEnabled(true);
        mEditTextEmail.getEditText().setEnabled(true);
        mEditTextPhone.getEditText().setEnabled(true);
    }

    /**
     * Leaves the button's background and text untouched, since callers set the loading label
     * themselves.
     */
    private void disableViews() {
        mSignUpButton.setClickable(false);
        mEditTextName.getEditText().setEnabled(false);
        mEditTextEmail.getEditText().setEnabled(false);
        mEditTextPhone.getEditText().setEnabled(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so that onOptionsItemSelected receives the home press from the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Cancels any open card toasts before navigating back, so an error toast doesn't
                // linger after leaving the form.
                SuperCardToast.cancelAllSuperCardToasts();
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen is left, and skips this if the fragment is
        // already detached.
        if (getActivity() != null)
            Utils.closeKeyboard(getActivity(), mEditTextName);
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Only the success dialog's OK press is acted on; any other request code is ignored.
        switch (requestCode) {
            case SIGN_UP_SUCCESS_DIALOG:
                Utils.closeKeyboard(getActivity(), mEditTextName);
                // Signals subscribers that sign-up succeeded and the user confirmed the dialog.
                EventBus.getDefault().post(new SignUpProcessComplete());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }


}
