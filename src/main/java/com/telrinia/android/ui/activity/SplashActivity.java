/*
 * Runs at app start. On the first launch it starts parsing country data in the background, and on
 * every launch it bumps the launch count and sets up Flurry location reporting. It then runs a
 * device login task and, only once that finishes, an update-check task. 100 ms after the update
 * check ends, it reads the stored device access token. With no token, it shows the login result in
 * a dialog that closes the app; otherwise it moves on to the product selector. The token is
 * therefore read only after both tasks have run.
 */
package com.telrinia.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.telrinia.android.R;
import com.telrinia.android.task.CheckUpdateTask;
import com.telrinia.android.task.DeviceLoginTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.task.ParseCountriesTask;
import com.telrinia.android.utils.DefaultPreferenceManager;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash screen has no layout, so a bare View fills the window.
        View view = new View(this);
        setContentView(view);
        FlurryAgent.setCaptureUncaughtExceptions(false); // disable crash reporting
        Crashlytics.start(this); // enable crashlytics to catch exceptions

        // The count is read before the increment below, so the parse runs only when it was 0.
        // Moving the increment above this check would skip the parse on the very first launch.
        if (DefaultPreferenceManager.get(this).getLaunchCount() == 0) {
            ParseCountriesTask countriesTask = new ParseCountriesTask(this);
            // Running on the thread pool lets the parse run alongside the login task instead of
            // queuing behind it on AsyncTask's serial executor.
            countriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        DefaultPreferenceManager.get(this).incrementLaunchCount();

        // enable Flurry analytics with Location report
        FlurryAgent.setReportLocation(true);
        Criteria locationCriteria = new Criteria();
        locationCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        locationCriteria.setAltitudeRequired(true);
        locationCriteria.setBearingRequired(false);
        locationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        FlurryAgent.setLocationCriteria(locationCriteria);

        DeviceLoginTask deviceLoginTask = new DeviceLoginTask(this);
        deviceLoginTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
            @Override
            public void onPreExec() {
            }

            @Override
            public void onPostExec(final String loginResult) {
                CheckUpdateTask checkUpdateTask = new CheckUpdateTask(SplashActivity.this);
                checkUpdateTask.setAsyncCallback(new IAsyncTaskCallback<String>() {
                    @Override
                    public void onPreExec() {
                    }

                    @Override
                    public void onPostExec(String result) {
                        // The Handler binds to the looper of the thread running this callback, and
                        // the Runnable runs there after 100 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing is shown or started once the user has left with Back.
                                if (isFinishing()) {
                                    return;
                                }
                                // A null token means the app cannot continue, so the login result
                                // is shown and the user can only leave.
                                if (DefaultPreferenceManager.get(SplashActivity.this).getDeviceAccessToken() == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                    // Without cancelable, Back could dismiss the dialog and leave
                                    // the blank splash on screen; here OK is the only way out, and
                                    // it finishes the activity.
                                    builder.setCancelable(false);
                                    builder.setMessage(loginResult);
                                    builder.setPositiveButton(getString(R.string.app_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    Intent switchIntent = new Intent(SplashActivity.this, ProductSelectorActivity.class);
                                    startActivity(switchIntent);
                                    // The fade pair applies to the switch just started, so it must
                                    // follow startActivity directly.
                                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    // Finishing the splash keeps it out of the back stack, so Back
                                    // from the product selector does not return to it.
                                    finish();
                                }
                            }
                        }, 100L);
                    }
                });
                checkUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // The login task starts last, after its callback is attached, so the chain cannot finish
        // before the callback exists.
        deviceLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
