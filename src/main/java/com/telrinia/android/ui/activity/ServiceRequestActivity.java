/*
 * Collects a service request (serial number, installation date, site name, service provider and
 * comments) with an optional photo and video, and hands it to Gmail's compose screen as an email.
 * A submit first runs GetEmailServiceRequestTask in the background. Only when that task returns no
 * error and a recipient list are the fields checked in order and the message body built. Capture
 * targets live in mImagePath and mVideoPath from the moment a camera is launched, survive
 * recreation through the saved-state bundle, and are confirmed or dropped in onActivityResult. The
 * date field never takes typed input; its text comes from the date picker callback or is cleared
 * after a send.
 */
package com.telrinia.android.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrinia.android.R;
import com.telrinia.android.task.GetEmailServiceRequestTask;
import com.telrinia.android.task.IAsyncTaskCallback;
import com.telrinia.android.ui.view.CustomAlertDialog;
import com.telrinia.android.utils.ActivityUtils;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.FontHelper;
import com.telrinia.android.utils.Utils;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.iangclifton.android.floatlabel.FloatLabel;

import eu.inmite.android.lib.dialogs.DatePickerDialogFragment;
import eu.inmite.android.lib.dialogs.IDateDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the date picker's listener itself, so the picker opened in openDateDialog reports back
 * through onPositiveButtonClicked and onNegativeButtonClicked below.
 */
public class ServiceRequestActivity extends BaseActivity implements IDateDialogListener{

    /**
     * Used both to parse the field in openDateDialog and to format the picked date in
     * onPositiveButtonClicked (day/month/four-digit year), so text written to the field parses
     * back to the same day.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Bundle keys under which onSaveInstanceState stores the pending capture Uris and onCreate
     * reads them back.
     */
    private static final String IMG_MEDIA_URI_KEY = "photo_uri_key";
    private static final String VID_MEDIA_URI_KEY = "video_uri_key";
    public static final int VIDEO_CAPTURE_DURATION = 60;

    private EditText mCommentsEdit;
    private FloatLabel mSerialNoEdit;
    private FloatLabel mSiteNameEdit;
    private FloatLabel mInstallationDateEdit;
    private Button mAddFilesButton;
    private FloatLabel mServiceProviderEdit;
    private TextView mImagePinTitleText;
    private TextView mVideoPinTitleText;
    private ImageView mVideoPinDelete;
    private ImageView mImagePinDelete;
    /**
     * Rows for the attached photo and video. Their visibility records what is attached:
     * onAddFilesClick and the button-disable check in onActivityResult both read it.
     */
    private LinearLayout mAttachmentImage;
    private LinearLayout mAttachmentVideo;

    /**
     * Where the camera is told to write. Each is set as soon as a capture is launched, before any
     * file exists. It is then kept on RESULT_OK, or nulled on cancel, on delete or after a send.
     * On submit, each non-null value is attached.
     */
    private Uri mImagePath;
    private Uri mVideoPath;

    /**
     * Passed to ActivityUtils.startCameraActivity; the Uri that call returns becomes mImagePath or
     * mVideoPath.
     */
    public enum CAMERA_MODE{
        PHOTO, VIDEO
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_service_request;
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.action_bar_title_service_request);
    }

    @Override
    protected boolean hasDrawer(){
        return false;
    }

    @Override
    protected int getActionBarProgressBar() {
        return R.id.activity_service_request_progress_bar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSerialNoEdit = (FloatLabel) findViewById(R.id.activity_service_request_sr_no_edit);
        mInstallationDateEdit = (FloatLabel) findViewById(R.id.activity_service_request_installation_date_edit);
        mSiteNameEdit = (FloatLabel) findViewById(R.id.activity_service_request_site_name_edit);
        mServiceProviderEdit = (FloatLabel) findViewById(R.id.activity_service_request_service_provider_edit);
        TextView commentsText = (TextView) findViewById(R.id.activity_service_request_comments_text);
        mCommentsEdit = (EditText) findViewById(R.id.activity_service_request_comments_edit);
        mAddFilesButton = (Button) findViewById(R.id.activity_service_request_add_files_button);
        Button submitButton = (Button) findViewById(R.id.activity_service_request_submit_button);
        mAttachmentImage = (LinearLayout) findViewById(R.id.attachment_1);
        mAttachmentVideo = (LinearLayout) findViewById(R.id.attachment_2);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });

        mAddFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddFilesClick();
            }
        });

        // Both attachment rows contain views with the same ids, so the title and delete views are
        // looked up inside each row rather than on the activity.
        mImagePinTitleText=(TextView)mAttachmentImage.findViewById(R.id.attachment_title);
        mImagePinDelete=(ImageView)mAttachmentImage.findViewById(R.id.attachment_delete);

        mVideoPinTitleText=(TextView)mAttachmentVideo.findViewById(R.id.attachment_title);
        mVideoPinDelete=(ImageView)mAttachmentVideo.findViewById(R.id.attachment_delete);

        mSerialNoEdit.getEditText().setBackgroundResource(R.drawable.edit_text_selector);
        mInstallationDateEdit.getEditText().setBackgroundResource(R.drawable.edit_text_selector);
        mSiteNameEdit.getEditText().setBackgroundResource(R.drawable.edit_text_selector);
        mServiceProviderEdit.getEditText().setBackgroundResource(R.drawable.edit_text_selector);

        FontHelper.setFont(mSerialNoEdit.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(commentsText, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mCommentsEdit, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mInstallationDateEdit.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mSiteNameEdit.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mCommentsEdit, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mAddFilesButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(submitButton, FontHelper.Font.ROBOTO_CONDENSED);
        FontHelper.setFont(mServiceProviderEdit.getEditText(), FontHelper.Font.ROBOTO_CONDENSED);

        // getDimension returns pixels as a float and the cast truncates it, so 15.75 becomes 15.
        // COMPLEX_UNIT_PX stops the already-converted size from being scaled again.
        mSerialNoEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_tech_support_upload_text_size));
        mInstallationDateEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_tech_support_upload_text_size));
        mSiteNameEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_tech_support_upload_text_size));
        mCommentsEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_tech_support_upload_text_size));
        mServiceProviderEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_tech_support_upload_text_size));
        mCommentsEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.fragment_tech_support_upload_text_size));

        initializeDateEditText();

        // Restores the capture targets saved in onSaveInstanceState as full Uri strings.
        if (savedInstanceState != null) {
            String imagePath = savedInstanceState.getString(IMG_MEDIA_URI_KEY);
            String videoPath = savedInstanceState.getString(VID_MEDIA_URI_KEY);

            if (null != imagePath) {
                mImagePath = Uri.parse(imagePath);
            }

            if (null != videoPath){
                mVideoPath = Uri.parse(videoPath);
            }
        }
    }

    private void initializeDateEditText() {
        // Lets the field take focus from a touch, so the focus listener below fires and hides the
        // soft keyboard.
        mInstallationDateEdit.getEditText().setFocusableInTouchMode(true);

        // Returning true consumes every touch, so the EditText never handles it itself and no
        // cursor or keyboard appears.
        mInstallationDateEdit.getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.closeKeyboard(ServiceRequestActivity.this, mInstallationDateEdit.getEditText());
                // The picker opens only on ACTION_UP, so one tap shows one dialog rather than one
                // for each down and move event.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    openDateDialog();
                }
                return true;
            }
        });

        mInstallationDateEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.closeKeyboard(ServiceRequestActivity.this, mInstallationDateEdit.getEditText());
            }
        });

        mInstallationDateEdit.getEditText().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.closeKeyboard(ServiceRequestActivity.this, mInstallationDateEdit.getEditText());
                // Returning false leaves the long press unhandled here, so default long-click
                // handling can still run after the keyboard is closed.
                return false;
            }
        });
    }

    private void openDateDialog(){
        // With an empty field the picker opens on the current moment. Text that fails to parse
        // also falls back to this value, because date is only reassigned when parse succeeds.
        Date date = new Date();

        if (!mInstallationDateEdit.getEditText().getText().toString().isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            try {
                date = sdf.parse(mInstallationDateEdit.getEditText().getText().toString());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The parsed value is midnight, which Calendar treats as AM. Setting the 12-hour
                // HOUR field to 18 therefore lands on 18:00 of the same day under the default
                // lenient calendar.
                cal.set(Calendar.HOUR, 18);
                date = cal.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The builder gets this activity, which implements IDateDialogListener, so the chosen date
        // comes back to onPositiveButtonClicked.
        DatePickerDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setDate(date).setTitle(R.string.dialog_date_title).setPositiveButtonText(R.string.dialog_date_positive_button)
                .setNegativeButtonText(R.string.dialog_cancel_option).show();
    }

    public void onSubmitClick() {

        // A new task is created per click. Its recipient lists are read from this same instance in
        // onPostExec, which is why it is held in a final local.
        final GetEmailServiceRequestTask emailTask = new GetEmailServiceRequestTask(this);
        emailTask.setAsyncCallback(
                new IAsyncTaskCallback<String>() {
                    @Override
                    public void onPreExec() {
                        startProgressBar();
                    }

                    @Override
                    public void onPostExec(String result) {
                        stopProgressBar();
                        // A null result means the task succeeded. Any other string is an error
                        // message and is shown as-is in the red toast at the end.
                        if (null == result) {

                            final ArrayList<String> emailId = emailTask.getEmailServiceRequest();
                            final ArrayList<String> ccList = emailTask.getCCListServiceRequest();

                            if (emailId!=null) {
                                // Clears earlier errors first. It then flags only the first empty
                                // field, in the order serial number, date, site name, comments,
                                // service provider, so one error shows at a time.
                                mInstallationDateEdit.getEditText().setError(null);
                                mSiteNameEdit.getEditText().setError(null);
                                mSerialNoEdit.getEditText().setError(null);
                                mServiceProviderEdit.getEditText().setError(null);

                                if (mSerialNoEdit.getEditText().getText().toString().isEmpty()) {
                                    mSerialNoEdit.getEditText().setError(getString(R.string.text_blank_error_message));
                                    mSerialNoEdit.getEditText().requestFocus();
                                } else if (mInstallationDateEdit.getEditText().getText().toString().isEmpty()) {
                                    mInstallationDateEdit.getEditText().setError(getString(R.string.text_blank_error_message));
                                    mInstallationDateEdit.getEditText().requestFocus();
                                } else if (mSiteNameEdit.getEditText().getText().toString().isEmpty()) {
                                    mSiteNameEdit.getEditText().setError(getString(R.string.text_blank_error_message));
                                    mSiteNameEdit.getEditText().requestFocus();
                                } else if (mCommentsEdit.getText().toString().length() < 15) {
                                    mCommentsEdit.setError(getString(R.string.comment_size_error_message));
                                    mCommentsEdit.requestFocus();
                                } else if (mServiceProviderEdit.getEditText().getText().toString().isEmpty()) {
                                    mServiceProviderEdit.getEditText().setError(getString(R.string.text_blank_error_message));
                                    mServiceProviderEdit.getEditText().requestFocus();
                                } else {
                                    // The body is assembled from the stored product name, user
                                    // email and user name plus the current field text. The whole
                                    // string is trimmed before it is sent.
                                    final StringBuilder builder = new StringBuilder();
                                    builder.append("Dear Admin\n" + "Please process below service request for " +
                                            DefaultPreferenceManager.get(ServiceRequestActivity.this).getProductName().toUpperCase() + "\n");

                                    builder.append("\nService Request No: ");
                                    // The request number is the stored email, an underscore and
                                    // System.currentTimeMillis(), so it differs on each submit by
                                    // the same user.
                                    builder.append(DefaultPreferenceManager.get(ServiceRequestActivity.this).getEmail() + "_" + System.currentTimeMillis());

                                    builder.append("\nSerial number: ");
                                    builder.append(mSerialNoEdit.getEditText().getText().toString());

                                    builder.append("\nInstallation Date: ");
                                    builder.append(mInstallationDateEdit.getEditText().getText().toString());

                                    builder.append("\nSite Name: ");
                                    builder.append(mSiteNameEdit.getEditText().getText().toString());

                                    builder.append("\nService Provider : ");
                                    builder.append(mServiceProviderEdit.getEditText().getText().toString());

                                    builder.append("\nComments: ");
                                    builder.append(mCommentsEdit.getText().toString());

                                    builder.append("\n\nRegards,\n" + DefaultPreferenceManager.get(ServiceRequestActivity.this).getUserName());

                                    ArrayList<Uri> uriList = new ArrayList<>();

                                    // ACTION_SEND_MULTIPLE is used so EXTRA_STREAM can carry a
                                    // list. That list is empty when nothing is attached.
                                    final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    // Targets Gmail's compose screen directly. If that activity is
                                    // missing, a toast says so and the form is kept.
                                    emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");

                                    emailIntent.setType("text/plain");

                                    // EXTRA_EMAIL and EXTRA_CC take String arrays, so the lists
                                    // are converted. An empty list adds no extra at all rather
                                    // than an empty array.
                                    String[] to = emailId.toArray(new String[emailId.size()]);
                                    String[] cc = ccList.toArray(new String[ccList.size()]);

                                    if (to.length > 0) {
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                                    }

                                    if(cc.length>0) {
                                        emailIntent.putExtra(Intent.EXTRA_CC, cc);
                                    }

                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Service Request");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString().trim());

                                    // The photo is added before the video, and only slots that
                                    // hold a Uri are added.
                                    if(mImagePath != null){
                                        uriList.add(mImagePath);
                                    }

                                    if(mVideoPath != null){
                                        uriList.add(mVideoPath);
                                    }

                                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                                    try {
                                        startActivity(emailIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(ServiceRequestActivity.this, R.string.fragment_cart_no_email_clients_message, Toast.LENGTH_LONG).show();
                                        // Returning here skips the reset below, so the typed
                                        // fields and attachments remain for another try.
                                        return;
                                    }

                                    // Runs only after the compose screen has started. It hides the
                                    // rows, drops the Uris so the next send does not attach them
                                    // again, and enables Add Files. The captured files stay on
                                    // disk here, unlike with the per-row delete buttons.
                                    mAttachmentImage.setVisibility(View.GONE);
                                    mAttachmentVideo.setVisibility(View.GONE);
                                    mImagePath = mVideoPath = null;
                                    mAddFilesButton.setEnabled(true);

                                    mSerialNoEdit.getEditText().getText().clear();
                                    mInstallationDateEdit.getEditText().getText().clear();
                                    mSiteNameEdit.getEditText().getText().clear();
                                    mServiceProviderEdit.getEditText().getText().clear();
                                    mCommentsEdit.getText().clear();
                                }
                            }
                            else{
                                // The task succeeded but gave no recipient list, so nothing is
                                // validated or sent and the form stays as it is.
                                final SuperActivityToast superActivityToast = new SuperActivityToast(ServiceRequestActivity.this);
                                superActivityToast.setText("No emails available for specified region");
                                superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                                superActivityToast.setTextColor(Color.WHITE);
                                superActivityToast.setBackground(SuperToast.Background.RED);
                                superActivityToast.show();
                            }

                        }
                        else{
                                final SuperActivityToast superActivityToast = new SuperActivityToast(ServiceRequestActivity.this);
                                superActivityToast.setText(result);
                                superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
                                superActivityToast.setTextColor(Color.WHITE);
                                superActivityToast.setBackground(SuperToast.Background.RED);
                                superActivityToast.show();
                            }

                        }

                });
        // Runs on the shared thread pool instead of the default serial executor, so it does not
        // wait behind other AsyncTasks.
        emailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onAddFilesClick() {
        final CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setTitle(getString(R.string.dialog_online_attach_media));
        dialog.setNegativeButton(getString(R.string.dialog_cancel_option));

        // The layout is inflated without a parent and handed to the dialog in showDialog, which
        // hosts it.
        final View view = getLayoutInflater().inflate(R.layout.dialog_attach_media_service_request, null);

        final TextView attachImageItem = (TextView) view.findViewById(R.id.dialog_attach_image_text);
        FontHelper.setFont(attachImageItem, FontHelper.Font.ROBOTO_CONDENSED);
        final TextView attachVideoItem = (TextView) view.findViewById(R.id.dialog_attach_video_text);
        FontHelper.setFont(attachVideoItem, FontHelper.Font.ROBOTO_CONDENSED);
        final View divider = view.findViewById(R.id.dialog_attach_divider);

        attachImageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The returned Uri is stored before the camera result arrives, so onActivityResult
                // knows which file was written. A new launch replaces any earlier unconfirmed
                // target.
                mImagePath = ActivityUtils.startCameraActivity(ServiceRequestActivity.this,CAMERA_MODE.PHOTO);
            }
        });

        attachVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mVideoPath = ActivityUtils.startCameraActivity(ServiceRequestActivity.this,CAMERA_MODE.VIDEO);
            }
        });

        // Hides the option for a slot that is already filled, together with the divider. With the
        // photo row showing, only the video option remains; with only the video row showing, only
        // the photo option remains.
        if(mAttachmentImage.getVisibility() == View.VISIBLE){
            attachImageItem.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        else if(mAttachmentVideo.getVisibility() == View.VISIBLE){
            attachVideoItem.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // Only a cancel button is set, so the negative callback alone does work and dismisses the
        // dialog.
        dialog.setDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int i) {

            }

            @Override
            public void onNegativeButtonClicked(int i) {
                dialog.dismiss();
            }

            @Override
            public void onNeutralButtonClicked(int i) {

            }
        });

        // The tag names this dialog within the fragment manager.
        dialog.showDialog(getSupportFragmentManager(), "ADD_FILES_DIALOG", view);
    }

    @Override
    public void onPositiveButtonClicked(final int requestCode, final Date date) {
        // A date after the present moment is refused with a toast and leaves the field unchanged.
        // Otherwise the date is written in DATE_FORMAT.
        if (date.after(new Date())) {
            SuperActivityToast superActivityToast = new SuperActivityToast(this);
            superActivityToast.setText(getString(R.string.date_after_error));
            superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
            superActivityToast.setTextColor(Color.WHITE);
            superActivityToast.setBackground(SuperToast.Background.RED);
            superActivityToast.show();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            final String dateString = sdf.format(date);
            mInstallationDateEdit.getEditText().setText(dateString);
        }
    }

    @Override
    public void onNegativeButtonClicked(final int requestCode, Date date) {
        // DO NOTHING
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture leaves the attachment rows as they are and forgets the
        // target set at launch, whose slot was empty, so no file that was not taken is mailed.
        if(Activity.RESULT_OK != resultCode){
            if (requestCode == ActivityUtils.PHOTO_REQUEST_CODE) {
                mImagePath = null;
            } else if (requestCode == ActivityUtils.VIDEO_REQUEST_CODE) {
                mVideoPath = null;
            }
        } else {
            // On RESULT_OK, the Uri chosen at launch is taken to hold the captured file. Its last
            // path segment becomes the row title, so a path ending in IMG_1.jpg shows IMG_1.jpg.
            switch (requestCode){
                // photo captured
                case ActivityUtils.PHOTO_REQUEST_CODE:
                    mAttachmentImage.setVisibility(View.VISIBLE);
                    mImagePinTitleText.setText(mImagePath.getLastPathSegment());
                    // Each confirmed capture sets a new listener that replaces the previous one.
                    // The listener reads mImagePath when clicked, deletes the file at that path,
                    // hides the row, frees the slot and enables Add Files again.
                    mImagePinDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAddFilesButton.setEnabled(true);
                            mAttachmentImage.setVisibility(View.GONE);
                            mImagePinTitleText.setText("");
                            File file = new File (mImagePath.getPath());
                            file.delete();
                            mImagePath = null;
                        }
                    });
                    break;
                // video captured
                case ActivityUtils.VIDEO_REQUEST_CODE:
                    mAttachmentVideo.setVisibility(View.VISIBLE);
                    mVideoPinTitleText.setText(mVideoPath.getLastPathSegment());
                    // Mirrors the photo delete: it removes the current video file, hides its row,
                    // clears mVideoPath and re-enables Add Files.
                    mVideoPinDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAddFilesButton.setEnabled(true);
                            mAttachmentVideo.setVisibility(View.GONE);
                            mVideoPinTitleText.setText("");
                            File file = new File (mVideoPath.getPath());
                            file.delete();
                            mVideoPath = null;

                        }
                    });
                    break;
            }

            // Add Files is disabled only when both rows show. Either delete button turns it back
            // on.
            if(mAttachmentImage.getVisibility() == View.VISIBLE && mAttachmentVideo.getVisibility() == View.VISIBLE ) {
                mAddFilesButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (null != mImagePath) {
            // The whole Uri is saved, scheme included. onCreate parses it back with Uri.parse.
            outState.putString(IMG_MEDIA_URI_KEY, mImagePath.toString());
        }

        // The video target is kept across recreation in the same way as the photo, so a capture
        // that finishes after the activity is rebuilt still finds its Uri.
        if (null != mVideoPath) {
            outState.putString(VID_MEDIA_URI_KEY, mVideoPath.toString());
        }
    }
}
