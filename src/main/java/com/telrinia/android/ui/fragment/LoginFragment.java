/*
 * Runs the login screen: it checks the email and password fields locally, then runs LoginTask on a
 * background thread and shows progress through ProgressBarEvent posts and the login button's own
 * background and label. A null result message from the task means success, which posts
 * LoginProcessComplete after a delay. Any other message is shown in a red card toast. The
 * forgot-password dialog follows the same pattern with ForgotPasswordTask, and it reuses the login
 * button as its status display. While either task runs, disableViews locks the inputs; only the
 * toast dismiss listeners call enableViews to unlock them.
 */
package com.telrinia.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.event.AccountPageChangeEvent;
import com.telrinia.android.event.LoginProcessComplete;
import com.telrinia.android.event.ProgressBarEvent;
import com.telrinia.android.task.ForgotPasswordTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.task.LoginTask;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.view.CustomAlertDialog;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;

import de.greenrobot.event.EventBus;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

public class LoginFragment extends Fragment {

    /**
     * View references set in onCreateView and shared by the click listeners, the task callbacks,
     * the forgot-password dialog and disableViews/enableViews, so none of those may run before the
     * view is created.
     */
    private EditText mUserNameEdit,
            mPasswordEdit;
    private Button mLoginButton,
            mSignUpButton;
    private TextView mForgotPwButton;

    /**
     * Takes no arguments and puts nothing in a Bundle, so the fragment needs no saved state to
     * rebuild itself.
     */
    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    /**
     * Inflates the views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mUserNameEdit = (EditText) view.findViewById(R.id.login_fragment_login_edit_text);
        mPasswordEdit = (EditText) view.findViewById(R.id.login_fragment_password_edit_text);
        mForgotPwButton = (TextView) view.findViewById(R.id.login_fragment_forgot_password_Button);
        mLoginButton = (Button) view.findViewById(R.id.login_fragment_login_button);
        mSignUpButton = (Button) view.findViewById(R.id.login_fragment_sign_up_button);
        TextView noAccountTextview = (TextView) view.findViewById(R.id.login_fragment_dont_have_acc_textview);
        FontHelper.setFont(mUserNameEdit, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mPasswordEdit, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mLoginButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mForgotPwButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mSignUpButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(noAccountTextview, FontHelper.Font.ROBOTO_CONDENSED);
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any validation errors on both fields before asking the activity to switch
                // to the sign-up page, so stale errors are not left behind.
                mUserNameEdit.setError(null);
                mPasswordEdit.setError(null);
                EventBus.getDefault().post(new AccountPageChangeEvent(AccountActivity.ACCOUNT_PAGE.SIGN_UP));
            }
        });
        mForgotPwButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both field errors before the forgot-password dialog opens over this
                // screen.
                mUserNameEdit.setError(null);
                mPasswordEdit.setError(null);
                showForgotPasswordUI();
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and the first failure wins: blank username, then
                // blank password, then email format. Empty username with empty password marks only
                // the username field. "abc" with password "x" fails the email pattern. A username
                // of spaces passes the blank check but fails the pattern.
                if (mUserNameEdit.getText().toString().equalsIgnoreCase("")) {
                    mUserNameEdit.setError(getString(R.string.text_blank_error_message));
                    mUserNameEdit.requestFocus();
                } else if (mPasswordEdit.getText().toString().equalsIgnoreCase("")) {
                    mPasswordEdit.setError(getString(R.string.text_blank_error_message));
                    mPasswordEdit.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(mUserNameEdit.getText().toString()).matches()) {
                    mUserNameEdit.setError(getString(R.string.fragment_sign_up_email_match_error));
                    mUserNameEdit.requestFocus();
                } else {
                    // Reached only when all three checks pass, so the keyboard is closed and old
                    // errors cleared before the task starts.
                    Utils.closeKeyboard(getActivity(), mPasswordEdit);
                    mUserNameEdit.setError(null);
                    mPasswordEdit.setError(null);
                    LoginTask loginTask = new LoginTask(getActivity(), mUserNameEdit.getText().toString(),
                            mPasswordEdit.getText().toString());
                    // Callback contract used here: onPostExec receives null on success and a
                    // non-null error text to show on failure.
                    loginTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
                        @Override
                        public void onPreExec() {
                            // Turns the shared progress indicator on, shows a loading label and
                            // locks input until the result has been handled.
                            EventBus.getDefault().post(new ProgressBarEvent(true));
                            mLoginButton.setText(getString(R.string.fragment_login_login_button_loading));
                            disableViews();
                        }

                        @Override
                        public void onPostExec(final String message) {
                            // A null activity means the fragment has detached, so every UI step is
                            // skipped.
                            if (getActivity() != null) {
                                if (message != null) {
                                    // Shows the failure only after 1500 ms. The runnable checks
                                    // the activity again because the fragment can detach during
                                    // that wait.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                mLoginButton.setBackgroundResource(R.drawable.button_error);
                                                mLoginButton.setText(getString(R.string.fragment_login_login_button_login_failed));
                                                SuperCardToast superCardToast = new SuperCardToast(getActivity(),
                                                        SuperToast.Type.STANDARD);
                                                superCardToast.setAnimations(SuperToast.Animations.FADE);
                                                superCardToast.setDuration(SuperToast.Duration.MEDIUM);
                                                superCardToast.setBackground(SuperToast.Background.RED);
                                                superCardToast.setTextSize(SuperToast.TextSize.EXTRA_SMALL);
                                                superCardToast.setTouchToDismiss(true);
                                                // After a failed login, the inputs stay locked until
                                                // this toast is dismissed; dismissing it (touch is
                                                // enabled) restores the blue button, the login label
                                                // and the inputs.
                                                superCardToast.setOnDismissWrapper(new
                                                        OnDismissWrapper("onDismissTag", new SuperToast.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(View view) {
                                                                if (getActivity() != null) {
                                                                    enableViews();
                                                                    mLoginButton.setBackgroundResource(R.drawable.button_blue);
                                                                    mLoginButton.setText(getString(R.string.fragment_login_login_button_text_login));
                                                                }
                                                            }
                                                        }));
                                                superCardToast.setText(message);
                                                // The progress indicator stays on through the 1500
                                                // ms delay and is turned off just before the toast
                                                // appears.
                                                EventBus.getDefault().post(new ProgressBarEvent(false));
                                                superCardToast.show();
                                            }
                                        }
                                    }, 1500);
                                } else {
                                    // On success the progress indicator is turned off at once and
                                    // the button turns green; the inputs are not re-enabled on
                                    // this path.
                                    EventBus.getDefault().post(new ProgressBarEvent(false));
                                    mLoginButton.setBackgroundResource(R.drawable.button_success);
                                    mLoginButton.setText(getString(R.string.fragment_login_button_login_success));
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posted 2500 ms after success so the success label
                                            // stays visible first.
                                            EventBus.getDefault().post(new LoginProcessComplete());
                                        }
                                    }, 2500);
                                }
                            }
                        }
                    });
                    // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                    // queueing behind them on the default serial executor.
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        return view;
    }

    /**
     * Shows the Forgot password UI to get email and phone number
     */
    private void showForgotPasswordUI() {
        // The dialog's content view is inflated with no parent and handed to showDialog at the
        // end, together with the two fields read in the positive-button handler.
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog();
        customAlertDialog.setTitle(getString(R.string.fragment_login_forgot_password_dialog_title));
        customAlertDialog.setPositiveButton(getString(R.string.fragment_login_request_password_option));
        customAlertDialog.setNegativeButton(getString(R.string.dialog_cancel_option));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_forgot_password, null);
        final EditText emailIdEdit = (EditText) view.findViewById(R.id.dialog_forgot_password_email);
        final EditText phoneEdit = (EditText) view.findViewById(R.id.dialog_forgot_password_phone);
        customAlertDialog.setDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int i) {
                // Only blank checks here, email first and then phone; unlike login, the email
                // format is not checked. On failure the dialog stays open with the error shown.
                if (emailIdEdit.getText().toString().equalsIgnoreCase("")) {
                    emailIdEdit.setError(getString(R.string.text_blank_error_message));
                } else if (phoneEdit.getText().toString().equalsIgnoreCase("")) {
                    phoneEdit.setError(getString(R.string.text_blank_error_message));
                } else {
                    // On valid input the dialog is dismissed and the keyboard closed for both
                    // fields before the request starts.
                    customAlertDialog.dismiss();
                    Utils.closeKeyboard(getActivity(), emailIdEdit);
                    emailIdEdit.setError(null);
                    Utils.closeKeyboard(getActivity(), phoneEdit);
                    phoneEdit.setError(null);
                    ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(getActivity(),
                            emailIdEdit.getText().toString(), phoneEdit.getText().toString());
                    forgotPasswordTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
                        @Override
                        public void onPreExec() {
                            EventBus.getDefault().post(new ProgressBarEvent(true));
                            // The login button on the main screen carries the request's status
                            // text, because the dialog is already gone.
                            mLoginButton.setText(getString(R.string.fragment_login_requesting_password_loading_message));
                            disableViews();
                        }

                        @Override
                        public void onPostExec(String message) {
                            // Dropped, like the login result, once the fragment has detached.
                            if (getActivity() == null) {
                                EventBus.getDefault().post(new ProgressBarEvent(false));
                                return;
                            }
                            // The toast is built before the outcome is known; its background and
                            // text are set in the branch below.
                            SuperCardToast superCardToast = new SuperCardToast(getActivity(),
                                    SuperToast.Type.STANDARD);
                            superCardToast.setAnimations(SuperToast.Animations.FADE);
                            superCardToast.setDuration(SuperToast.Duration.MEDIUM);
                            superCardToast.setTextSize(SuperToast.TextSize.EXTRA_SMALL);
                            superCardToast.setTouchToDismiss(true);
                            superCardToast.setOnDismissWrapper(new
                                    OnDismissWrapper("onDismissTag", new SuperToast.OnDismissListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            // The only place, besides the login failure toast,
                                            // that unlocks the inputs after a password request.
                                            enableViews();
                                            mLoginButton.setBackgroundResource(R.drawable.button_blue);
                                            mLoginButton.setText("Login");
                                        }
                                    }));
                            EventBus.getDefault().post(new ProgressBarEvent(false));
                            // A null message means the request succeeded: green button and green
                            // toast with the mail message. Otherwise the button turns red and the
                            // toast shows the returned text.
                            if (message == null) {
                                mLoginButton.setBackgroundResource(R.drawable.button_success);
                                mLoginButton.setText(getString(R.string.fragment_login_button_login_success));
                                superCardToast.setBackground(SuperToast.Background.GREEN);
                                superCardToast.setText(getString(R.string.fragment_login_password_mail_message));
                            } else {
                                mLoginButton.setBackgroundResource(R.drawable.button_error);
                                mLoginButton.setText(getString(R.string.fragment_login_password_request_failed));
                                superCardToast.setBackground(SuperToast.Background.RED);
                                superCardToast.setText(message);
                            }
                            superCardToast.show();
                        }
                    });
                    forgotPasswordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onNegativeButtonClicked(int i) {
                // Cancel only closes the dialog; no task is created.
                customAlertDialog.dismiss();
            }

            @Override
            public void onNeutralButtonClicked(int i) {

            }
        });
        // Shown under the tag "FORGOT_PW_DIALOG" through this fragment's FragmentManager.
        customAlertDialog.showDialog(getFragmentManager(), "FORGOT_PW_DIALOG", view);
    }

    /**
     * Disables all the views
     */
    private void disableViews() {
        // The login button is set non-clickable instead of disabled, so its enabled state stays
        // unchanged while it shows status text.
        mUserNameEdit.setEnabled(false);
        mPasswordEdit.setEnabled(false);
        mForgotPwButton.setEnabled(false);
        mSignUpButton.setEnabled(false);
        mLoginButton.setClickable(false);
    }

    /**
     * Enables all the views
     */
    private void enableViews() {
        // Reverses disableViews step for step; it is called only from the two toast dismiss
        // listeners.
        mUserNameEdit.setEnabled(true);
        mPasswordEdit.setEnabled(true);
        mForgotPwButton.setEnabled(true);
        mSignUpButton.setEnabled(true);
        mLoginButton.setClickable(true);
    }
}
