/*
 * Shows the app version, an about text and links to the privacy and terms pages, filled in from a
 * background fetch. onCreate runs after the base class has inflated the layout and found the
 * progress bar, then looks up and styles the four text views. It then starts an AboutUsTask whose
 * callback starts the progress bar before the fetch. Afterwards the callback stops the bar and
 * either fills the views from the task's result or shows a red toast with the error.
 */
package com.telrinia.android.ui.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.telrinia.android.R;
import com.telrinia.android.model.AboutUsModel;
import com.telrinia.android.task.AboutUsTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

public class AboutUsActivity extends BaseActivity {

    private TextView versionTextView;

    private TextView termsTextView;

    private TextView privacyTextView;

    private TextView contentTextView;


    /**
     * BaseActivity.onCreate inflates this layout before any view lookup here.
     */
    @Override protected int getLayoutId() {

        return R.layout.activity_about_us;
    }


    @Override protected String getActionBarTitle() {

        return getString(R.string.action_bar_title_about_us);
    }


    @Override protected boolean hasDrawer() {

        return false;
    }


    /**
     * BaseActivity looks this id up only when it is greater than zero; stopProgressBar and
     * startProgressBar rely on it being found.
     */
    @Override protected int getActionBarProgressBar() {

        return R.id.activity_about_us_progress_bar;
    }


    @Override protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate calls setContentView, so it must come first or every findViewById below
        // would return null.
        super.onCreate(savedInstanceState);

        // Initialize views
        versionTextView = (TextView) findViewById(R.id.activity_about_us_version_text_view);
        termsTextView = (TextView) findViewById(R.id.activity_about_us_terms_text_view);
        privacyTextView = (TextView) findViewById(R.id.activity_about_us_privacy_text_view);
        contentTextView = (TextView) findViewById(R.id.activity_about_us_content_text_view);

        // Apply custom fonts
        FontHelper.setFont(versionTextView, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(termsTextView, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(privacyTextView, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(contentTextView, FontHelper.Font.ROBOTO_CONDENSED);

        // Make text scrollable
        contentTextView.setMovementMethod(new ScrollingMovementMethod());

        // The following two lines make the links "clickable"
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Get about us information
        final AboutUsTask aboutUsTask = new AboutUsTask(this);
        // Set before execute so onPreExec is in place for the start of the task.
        aboutUsTask.setAsyncCallback(new IAsyncTaskCallback<String>() {

            @Override public void onPreExec() {

                startProgressBar();
            }


            // A null message means success; any non-null value is treated as failure and shown to
            // the user as is.
            @Override public void onPostExec(final String errorMessage) {

                stopProgressBar();

                if (errorMessage == null) {
                    // The model is read from the task only on the success path, once the task has
                    // finished.
                    AboutUsModel aboutUsModel = aboutUsTask.getAboutDetail();
                    // The version string is built locally from the installed package and does not
                    // depend on the fetched data.
                    versionTextView.setText(getString(R.string.activity_about_us_version_string) + " " + Utils.getVersion
                            (AboutUsActivity.this));
                    contentTextView.setText(aboutUsModel.getContent());
                    // Each link shows a string resource as its text and points at the URL from the
                    // model.
                    privacyTextView.setText(Html.fromHtml("<a href=" + aboutUsModel.getPrivacyUrl() + ">" + getString(R
                            .string.setting_preference_policy_key_string) + "</a> "));
                    termsTextView.setText(Html.fromHtml("<a href=" + aboutUsModel.getTermsUrl() + ">" + getString(R
                            .string.setting_preference_terms_key_string) + "</a> "));
                } else {
                    // Failure leaves the text views as the layout defined them and only reports
                    // the message.
                    final SuperActivityToast superActivityToast = new SuperActivityToast(AboutUsActivity.this);
                    superActivityToast.setText(errorMessage);
                    superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                    superActivityToast.setTextColor(Color.WHITE);
                    superActivityToast.setBackground(SuperToast.Background.RED);
                    superActivityToast.show();
                }
            }
        });
        // The thread pool executor lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        aboutUsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
