/*
 * Builds and starts the Intents that open the app's other screens, so callers pass plain values
 * instead of each screen's extra keys. The account screen and the camera are started for a result
 * under the request codes declared here, and the calling Activity must match those codes in
 * onActivityResult. The other screens are started without a result. startCameraActivity also picks
 * the file the camera writes to and returns its Uri, which the caller has to keep until the result
 * comes back.
 */
package com.telrinia.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.telrinia.android.R;
import com.telrinia.android.model.MDocument;
import com.telrinia.android.model.MImage;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.ui.activity.AccountActivity;
import com.telrinia.android.ui.activity.PDFViewerActivity;
import com.telrinia.android.ui.activity.ProductCompareActivity;
import com.telrinia.android.ui.activity.ProductZoomActivity;
import com.telrinia.android.ui.activity.ServiceRequestActivity;
import com.telrinia.android.ui.activity.TechSupportTabActivity;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;

import java.io.File;
import java.util.ArrayList;

public final class ActivityUtils {
    /**
     * These request codes for startActivityForResult all differ, so onActivityResult can tell the
     * account screen, a photo capture and a video capture apart.
     */
    public static final int ACCOUNT_ACTIVITY_REQUEST_CODE = 50;
    public static final int PHOTO_REQUEST_CODE            = 51;
    public static final int VIDEO_REQUEST_CODE            = 52;

    private ActivityUtils() {}

    /**
     * The page and login type are sent as enum ordinals, so AccountActivity has to turn them back
     * with values()[i]. Reordering either enum's constants changes which page or login type a
     * given number selects.
     */
    public static void startAccountActivity(Activity activity,
                                            String pageTitle,
                                            AccountActivity.ACCOUNT_PAGE accountPage,
                                            AccountActivity.LOGIN_TYPE loginType) {
        Intent accountIntent =  new Intent(activity, AccountActivity.class);

        accountIntent.putExtra(AccountActivity.ACCOUNT_PAGE_KEY, accountPage.ordinal());
        accountIntent.putExtra(AccountActivity.PAGE_TITLE, pageTitle);
        accountIntent.putExtra(AccountActivity.LOGIN_TYPE_KEY, loginType.ordinal());

        activity.startActivityForResult(accountIntent,
                ACCOUNT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * ArrayList has no putExtra overload of its own, so each list goes through putExtra(String,
     * Serializable). The MImage, MVideo and MDocument elements therefore have to be serializable
     * when the Intent is delivered.
     */
    public static void startTechSuppTabActivity(Activity activity,
                                                String title,
                                                ArrayList<MImage> imageArrayList,
                                                ArrayList<MVideo> videoArrayList,
                                                ArrayList<MDocument> pdfArrayList) {
        Intent imageIntent = new Intent(activity, TechSupportTabActivity.class);

        imageIntent.putExtra(TechSupportTabActivity.TITLE, title);

        imageIntent.putExtra(TechSupportTabActivity.IMAGE_LIST, imageArrayList);
        imageIntent.putExtra(TechSupportTabActivity.VIDEO_LIST, videoArrayList);
        imageIntent.putExtra(TechSupportTabActivity.PDF_LIST, pdfArrayList);

        activity.startActivity(imageIntent);
    }

    public static Uri startCameraActivity(Activity activity,
                                          ServiceRequestActivity.CAMERA_MODE cameraMode) {
        Uri pathUri = null;
        Intent cameraIntent;
        // getExternalFilesDir(null) returns null when shared storage is not available, and that is
        // the only case handled as an error.
        File photoDir = activity.getExternalFilesDir(null);

        if (photoDir == null) {
            SuperActivityToast superActivityToast = new SuperActivityToast(activity);
            superActivityToast.setText(activity.getString(R.string.error_sd_card));
            superActivityToast.setDuration(SuperToast.Duration.MEDIUM);
            superActivityToast.setTextColor(Color.WHITE);
            superActivityToast.setBackground(SuperToast.Background.RED);
            superActivityToast.show();
        } else {
            File captureFile;

            int requestCode;

            // Only VIDEO is singled out; every other mode falls through to the photo branch.
            switch (cameraMode) {
                case VIDEO:
                    cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                    // The name carries System.currentTimeMillis(), as in VID_<millis>.mp4, so
                    // successive captures get different files unless two start in the same
                    // millisecond.
                    captureFile = new File(photoDir.getPath() + File.separator
                            + "VID_" + System.currentTimeMillis() + ".mp4");

                    pathUri = Uri.fromFile(captureFile);

                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
                    // A quality of 0 asks the camera app for low quality. MediaStore reads the
                    // duration limit in seconds.
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    cameraIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, ServiceRequestActivity.VIDEO_CAPTURE_DURATION);

                    requestCode = VIDEO_REQUEST_CODE;
                    break;
                default:
                    cameraIntent = new Intent(MediaStore
                            .ACTION_IMAGE_CAPTURE);

                    captureFile = new File(photoDir.getPath() + File.separator + "IMG_"
                            + System.currentTimeMillis() + ".jpg");
                    pathUri = Uri.fromFile(captureFile);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);

                    requestCode = PHOTO_REQUEST_CODE;
                    break;
            }

            // The capture is started for a result so the caller can learn whether it finished
            // before reading the file behind pathUri.
            activity.startActivityForResult(cameraIntent, requestCode);
        }
        return pathUri;
    }

    /**
     * bgColor is an int colour value passed through unchanged to ProductZoomActivity.
     */
    public static void startImageActivity(Activity activity, String imageUrl, String title,
                                          int bgColor) {
        Intent imageIntent = new Intent(activity, ProductZoomActivity.class);

        imageIntent.putExtra(ProductZoomActivity.IMAGE_URL_KEY, imageUrl);
        imageIntent.putExtra(ProductZoomActivity.IMAGE_TITLE_KEY, title);
        imageIntent.putExtra(ProductZoomActivity.IMAGE_BG_COLOR_KEY, bgColor);

        activity.startActivity(imageIntent);
    }

    public static void startPDFViewer(Activity activity, String pdfUrl, String pdfHeader) {
        Intent pdfIntent = new Intent(activity, PDFViewerActivity.class);

        pdfIntent.putExtra(PDFViewerActivity.TITLE_KEY, pdfHeader);
        pdfIntent.putExtra(PDFViewerActivity.URL_KEY, pdfUrl);

        activity.startActivity(pdfIntent);
    }

    /**
     * Both ids are passed on as given; nothing checks that they differ or that they are non-null.
     */
    public static void startProductComparison(Activity activity, String productOneId,
                                    String productTwoId) {
        Intent compareIntent = new Intent(activity, ProductCompareActivity.class);

        compareIntent.putExtra(ProductCompareActivity.MODEL_ID_1, productOneId);
        compareIntent.putExtra(ProductCompareActivity.MODEL_ID_2, productTwoId);

        activity.startActivity(compareIntent);
    }
}
