/*
 * Settings screen whose account rows change meaning with the login state stored in
 * DefaultPreferenceManager. onCreateView wires the rows, sets fonts and fills the labels for the
 * current state. The login row either logs out through DeleteLoginSessionTask or opens the account
 * screen. The sign-up row either opens the change-password dialog, which validates input and runs
 * ChangePasswordTask, or opens sign-up. The three view fields are shared with the logout callback
 * so the labels can be switched back once the background task finishes.
 */
package com.telrinia.android.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.telrinia.android.R;
import com.telrinia.android.event.ClearSpareCartFragmentEvent;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.model.CartModel;
import com.telrinia.android.task.ChangePasswordTask;
import com.telrinia.android.task.DeleteLoginSessionTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.activity.AboutUsActivity;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.view.CustomAlertDialog;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

/**
 * Fragment hosting the settings rows; all behaviour hangs off the click listeners set in
 * onCreateView and the task callbacks they create.
 */
public class SettingPreferenceFragment extends Fragment {


    /**
     * Kept as a field because the logout callback in onLoginClick rewrites its label after the
     * asynchronous task returns.
     */
    private TextView mSignUpText;
    private TextView mLoginText;
    /**
     * Held so the logout callback can hide the email row without another view lookup.
     */
    private LinearLayout mEmailHolder;

    /**
     * Returns a new fragment with no arguments, so all state comes from DefaultPreferenceManager
     * when the view is built.
     */
    public static SettingPreferenceFragment getInstance() {
        return new SettingPreferenceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView localizationHeaderText = (TextView) rootView.findViewById(R.id.fragment_setting_localization_header_text);
        TextView changeLanguageText = (TextView) rootView.findViewById(R.id.fragment_setting_change_language_text_view);
        TextView selectedLanguage = (TextView) rootView.findViewById(R.id.fragment_setting_change_language_summery);
        TextView accountHeaderText = (TextView) rootView.findViewById(R.id.fragment_setting_account_header_text);
        mSignUpText = (TextView) rootView.findViewById(R.id.fragment_setting_sign_up_account_text);
        TextView emailDivider = (TextView) rootView.findViewById(R.id.fragment_setting_visibility_toggle_divider);
        mEmailHolder = (LinearLayout) rootView.findViewById(R.id.fragment_setting_email_layout);
        LinearLayout languageLayout = (LinearLayout) rootView.findViewById(R.id.fragment_setting_change_language_layout);
        TextView emailText = (TextView) rootView.findViewById(R.id.fragment_setting_email_account_text);
        TextView selectedEmail = (TextView) rootView.findViewById(R.id.fragment_setting_email_name_summery);
        mLoginText = (TextView) rootView.findViewById(R.id.fragment_setting_login_account_text);
        TextView aboutUsText = (TextView) rootView.findViewById(R.id.fragment_setting_legal_about_us_text);

        // Delegates to onLoginClick, which reads the login state at click time rather than relying
        // on the label.
        mLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
        mSignUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read on each click, so the action follows the stored state
                // even if the label set below has since gone stale.
                if (DefaultPreferenceManager.get(getActivity()).isLogin()) {
                    showChangePasswordUI();
                } else {
                    ActivityUtils.startAccountActivity(getActivity(), getString(R.string.action_bar_title_sign_up), AccountActivity.ACCOUNT_PAGE.SIGN_UP, AccountActivity.LOGIN_TYPE.LOGIN_SETTINGS);
                }
            }
        });

        aboutUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });


        // setOnClickListener also marks the view clickable, so the setClickable(false) call below
        // must stay after it; putting it first would leave the row tappable.
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLanguageClick();
            }
        });

        // Language change functionality disabled.
        languageLayout.setClickable(false);


        // font setting
        FontHelper.setFont(localizationHeaderText, FontHelper.Font.ROBOTO_CONDENSED, Typeface.BOLD);
        FontHelper.setFont(changeLanguageText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(selectedLanguage, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(accountHeaderText, FontHelper.Font.ROBOTO_CONDENSED, Typeface.BOLD);
        FontHelper.setFont(mSignUpText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(emailText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(selectedEmail, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mLoginText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(aboutUsText, FontHelper.Font.ROBOTO_CONDENSED);

        // Only FR selects the French summary; EN and any other value returned by getLanguage show
        // the English one.
        if (DefaultPreferenceManager.get(getActivity()).getLanguage() == DefaultPreferenceManager.LANG.FR) {
            selectedLanguage.setText(getResources().getString(R.string.setting_preference_language_summery_french));
        } else {
            selectedLanguage.setText(getResources().getString(R.string.setting_preference_language_summery_english));
        }

        // Logged in: the rows become change-password and logout, and the stored email is shown
        // with its divider. Otherwise only the two labels are set and the email row and divider
        // keep the visibility given in the layout.
        if (DefaultPreferenceManager.get(getActivity()).isLogin()) {
            mSignUpText.setText(R.string.setting_preference_change_password);
            mLoginText.setText(R.string.setting_preference_logout);
            selectedEmail.setText(DefaultPreferenceManager.get(getActivity()).getEmail());
            emailDivider.setVisibility(View.VISIBLE);
            mEmailHolder.setVisibility(View.VISIBLE);
        } else {
            mSignUpText.setText(R.string.setting_preference_sign_up);
            mLoginText.setText(R.string.setting_preference_login);
        }

        return rootView;
    }


    /**
     * Logs out through a background task when a session exists, otherwise opens the login page of
     * AccountActivity tagged as started from settings.
     */
    public void onLoginClick() {

        if (DefaultPreferenceManager.get(getActivity()).isLogin()) {

            DeleteLoginSessionTask task = new DeleteLoginSessionTask(getActivity());
            task.setAsyncCallback(new IAsyncTaskCallback<Boolean>() {
                // Created when the callback object is built, so onPreExec and onPostExec share the
                // same dialog tied to the activity present at click time.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());

                @Override
                public void onPreExec() {
                    progressDialog.setMessage(getString(R.string.fragment_setting_logging_off_message));
                    // Not cancelable, so the user cannot dismiss it and act on the screen while
                    // the session is being deleted.
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                }

                @Override
                public void onPostExec(Boolean result) {
                    // When the fragment is detached, getActivity is null and nothing below runs:
                    // the dialog is not dismissed here, the cart rows stay and no event is posted.
                    if (getActivity() == null) return;
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // clear spare parts cart
                    new Delete().from(CartModel.class).where("type = ?", CartModel.TYPE_SPARE).execute();
                    EventBus.getDefault().post(new ClearSpareCartFragmentEvent());

                    SuperActivityToast logoutSuccessToast = new SuperActivityToast(getActivity());
                    logoutSuccessToast.setText(getString(R.string.fragment_string_toast_logged_out_success_message));
                    logoutSuccessToast.setDuration(SuperToast.Duration.MEDIUM);
                    logoutSuccessToast.setTextColor(Color.WHITE);
                    logoutSuccessToast.setBackground(R.drawable.background_super_toast_blue);
                    logoutSuccessToast.show();
                    // Restores the logged-out labels that onCreateView would have set. The divider
                    // is looked up again through getView because it was a local in onCreateView.
                    mLoginText.setText(getString(R.string.setting_preference_login));
                    mSignUpText.setText(getString(R.string.setting_preference_sign_up));
                    mEmailHolder.setVisibility(View.GONE);
                    getView().findViewById(R.id.fragment_setting_visibility_toggle_divider).setVisibility(View.GONE);

                }
            });
            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not wait behind other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ActivityUtils.startAccountActivity(getActivity(), getString(R.string.action_bar_title_login), AccountActivity.ACCOUNT_PAGE.LOGIN, AccountActivity.LOGIN_TYPE.LOGIN_SETTINGS);

        }
    }

    /**
     * Shows a two-choice language dialog; choosing a different language saves it, applies the
     * locale and finishes the host activity so it can be rebuilt in that language.
     */
    public void onLanguageClick() {

        final CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setTitle(getString(R.string.setting_preference_language_string));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the dialog, not this fragment, hosts the view.
        View inputView = inflater.inflate(R.layout.dialog_setting_change_language, null);
        // The dialog is shown before the listeners are set, which works because the views found
        // below belong to the same inputView object passed in here.
        dialog.showDialog(getFragmentManager(), "CHANGE_LANGUAGE_DIALOG", inputView);

        TextView changeToEnglishTextView = (TextView) inputView.findViewById(R.id.fragment_setting_change_to_english_text_view);
        FontHelper.setFont(changeToEnglishTextView, FontHelper.Font.ROBOTO_CONDENSED);
        changeToEnglishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Picking the language already stored only closes the dialog. Otherwise the enum
                // name is saved, Utils.updateLanguage applies "en" and the activity finishes.
                if (DefaultPreferenceManager.get(getActivity()).getLanguage() != DefaultPreferenceManager.LANG.EN) {
                    DefaultPreferenceManager.get(getActivity()).setLanguage(DefaultPreferenceManager.LANG.EN.name());
                    Utils.updateLanguage(getActivity(), "en");
                    getActivity().finish();
                }
            }
        });

        TextView changeToFrenchTextView = (TextView) inputView.findViewById(R.id.fragment_setting_change_to_french_text_view);
        FontHelper.setFont(changeToFrenchTextView, FontHelper.Font.ROBOTO_CONDENSED);
        changeToFrenchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same flow as the English option, but saves FR and applies "fr".
                if (DefaultPreferenceManager.get(getActivity()).getLanguage() != DefaultPreferenceManager.LANG.FR) {
                    DefaultPreferenceManager.get(getActivity()).setLanguage(DefaultPreferenceManager.LANG.FR.name());
                    Utils.updateLanguage(getActivity(), "fr");
                    getActivity().finish();
                }
            }
        });

        // Marks the stored language with an icon on the right of its row; a value other than EN or
        // FR marks neither.
        switch (DefaultPreferenceManager.get(getActivity()).getLanguage()) {
            case EN:
                changeToEnglishTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected_language_icon, 0);
                break;
            case FR:
                changeToFrenchTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected_language_icon, 0);
                break;
        }
    }

    /**
     * Builds a three-field dialog and runs ChangePasswordTask once all checks pass. The listener
     * is set before showDialog so the buttons are handled from the first frame.
     */
    void showChangePasswordUI() {
        final CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setTitle(getString(R.string.fragment_setting_change_password));
        dialog.setPositiveButton(getString(R.string.fragment_setting_change_password));
        dialog.setNegativeButton(getString(R.string.dialog_cancel_option));

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View inputView = inflater.inflate(R.layout.fragment_change_password, null);
        final EditText currentPasswordEditText = (EditText) inputView.findViewById(R.id.fragment_setting_change_password_current_password_edit_text);
        final EditText newPasswordEditText = (EditText) inputView.findViewById(R.id.fragment_setting_change_password_new_password_edit_text);
        final EditText confirmNewPasswordEditText = (EditText) inputView.findViewById(R.id.fragment_setting_change_password_new_confirm_password_edit_text);
        FontHelper.setFont(confirmNewPasswordEditText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(newPasswordEditText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(currentPasswordEditText, FontHelper.Font.ROBOTO_CONDENSED);

        // Checks run in order and only the first failure is reported. Example: current "a", new
        // "abc", confirm "abd" passes the three blank checks and then stops at the mismatch check,
        // with the error on the confirm field.
        dialog.setDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                if (currentPasswordEditText.getText().toString().isEmpty()) {
                    currentPasswordEditText.setError(getString(R.string.text_blank_error_message));
                    currentPasswordEditText.requestFocus();
                } else if (newPasswordEditText.getText().toString().isEmpty()) {
                    newPasswordEditText.setError(getString(R.string.text_blank_error_message));
                    newPasswordEditText.requestFocus();
                } else if (confirmNewPasswordEditText.getText().toString().isEmpty()) {
                    confirmNewPasswordEditText.setError(getString(R.string.text_blank_error_message));
                    confirmNewPasswordEditText.requestFocus();
                } else if (!newPasswordEditText.getText().toString().equals(confirmNewPasswordEditText.getText().toString())) {
                    confirmNewPasswordEditText.setError(getString(R.string.fragment_setting_password_mismatch_error_message));
                    confirmNewPasswordEditText.requestFocus();
                } else if (!DefaultPreferenceManager.get(getActivity()).isPassword(currentPasswordEditText.getText().toString())) {
                    currentPasswordEditText.setError(getString(R.string.fragment_setting_password_incorrect_error_message));
                    currentPasswordEditText.requestFocus();
                } else {
                    // Clears errors left by earlier failed attempts, since setError messages
                    // persist until replaced.
                    currentPasswordEditText.setError(null);
                    newPasswordEditText.setError(null);
                    confirmNewPasswordEditText.setError(null);

                    // The constructor takes the new password first and the current one second.
                    ChangePasswordTask task = new ChangePasswordTask(getActivity(), newPasswordEditText.getText().toString(), currentPasswordEditText.getText().toString());
                    task.setAsyncCallback(new IAsyncTaskCallback<String>() {

                        @Override
                        public void onPreExec() {
                            // Uses a ProgressBarEvent for feedback instead of a dialog, because
                            // the change-password dialog is dismissed right after the task starts.
                            EventBus.getDefault().post(new ProgressBarEvent(true));
                        }

                        @Override
                        public void onPostExec(String errorMessage) {
                            // Posted before the detached check so the progress bar is hidden even
                            // when the activity is gone.
                            EventBus.getDefault().post(new ProgressBarEvent(false));
                            if (getActivity() == null) return;
                            // A null message means success and shows a toast; any other value is
                            // displayed as-is in an alert.
                            if (errorMessage == null) {
                                SuperActivityToast changeSuccess = new SuperActivityToast(getActivity());
                                changeSuccess.setText(getString(R.string.fragment_setting_password_change_success));
                                changeSuccess.setDuration(SuperToast.Duration.LONG);
                                changeSuccess.setTextColor(Color.WHITE);
                                changeSuccess.setBackground(R.drawable.background_super_toast_blue);
                                changeSuccess.setTouchToDismiss(true);
                                changeSuccess.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setCancelable(true);
                                builder.setMessage(errorMessage);
                                builder.setInverseBackgroundForced(true);

                                builder.setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        }
                    });
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The dialog closes as soon as the task starts; the result arrives later
                    // through onPostExec.
                    dialog.dismiss();
                }
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                // Cancel closes the dialog without touching the fields or starting a task.
                dialog.dismiss();
            }

            @Override
            public void onNeutralButtonClicked(int requestCode) {

            }

        });

        // Tagged CHANGE_PW_DIALOG in the fragment manager, which is where the dialog is looked up
        // by that tag.
        dialog.showDialog(getFragmentManager(), "CHANGE_PW_DIALOG", inputView);

    }


}
