/*
 * Downloads the technical-support details for the stored product, a given country and the current
 * language. It turns the JSON into sorted lists of contacts, plus images, videos and PDF documents
 * for two sections: walk-through and download links. doInBackground appends to lists that the
 * constructor creates empty, and returns null on success or the ServerResponse on failure so the
 * caller can read its message. The getters expose those lists, so they hold results only after
 * doInBackground has finished. Image and video thumbnail URLs are evicted from the ImageLoader
 * caches while parsing.
 */
package com.telrinia.android.task;

import android.content.Context;

import com.telrinia.android.R;

import com.telrinia.android.model.ContactDetailModel;
import com.telrinia.android.model.MDocument;
import com.telrinia.android.model.MImage;
import com.telrinia.android.model.MVideo;
import com.telrinia.android.server.HttpManager;
import com.telrinia.android.server.ServerResponse;
import com.telrinia.android.server.Url;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TechSupportTask extends BackgroundTask<ServerResponse> {

    private static final String CONTACT_DETAILS = "contact_details";
    private static final String DOWNLOAD_LINK = "download_links";
    private static final String IMAGE_KEY = "image";
    private static final String PDF_KEY = "pdf";
    private static final String SEQUENCE_KEY = "sequence";
    private static final String SIZE = "asset_size";
    /**
     * Key of the top-level object that wraps every other section of the response.
     */
    private static final String TECHNICAL_SUPPORT_DETAILS = "get_techsupport_details";
    private static final String THUMB_URL = "asset_thumb_url";
    private static final String TITLE = "asset_name";
    private static final String URL = "asset_url";
    private static final String USER_FIRST_NAME = "fname";
    private static final String USER_LAST_NAME = "lname";
    private static final String USER_PHONE_NUMBER = "phone_no";
    /**
     * Holds the same key text as SEQUENCE_KEY. This one is used for contacts and the other for
     * assets.
     */
    private static final String USER_SEQUENCE = "sequence";
    private static final String USER_SKYPE = "skype_name";
    private static final String VIDEO_KEY = "video";
    private static final String WALK_THROUGH = "product_walkthrough";

    private ArrayList<ContactDetailModel> mContactDetailList;

    /**
     * The WT lists take entries from the product_walkthrough section and the DL lists from
     * download_links, with one list per asset kind.
     */
    private ArrayList<MDocument> mWTDocList;
    private ArrayList<MDocument> mDLDocList;

    private ArrayList<MImage> mWTImageList;
    private ArrayList<MImage> mDLImageList;

    /**
     * Country id placed in the request URL between the product id and the language.
     */
    private int mCountryId;

    private ArrayList<MVideo> mWTVideoList;
    private ArrayList<MVideo> mDLVideoList;

    /**
     * All lists are created here, so every getter returns a list, empty rather than null, when a
     * section is missing or the request fails.
     */
    public TechSupportTask(Context context, int countryId) {
        super(context);
        mCountryId = countryId;
        mWTImageList = new ArrayList<>();
        mDLImageList = new ArrayList<>();
        mWTVideoList = new ArrayList<>();
        mDLVideoList = new ArrayList<>();
        mWTDocList = new ArrayList<>();
        mDLDocList = new ArrayList<>();
        mContactDetailList = new ArrayList<>();
    }

    protected ServerResponse doInBackground(String... strings) {
        // The URL is the endpoint base, then the product id from preferences, the country id and
        // the lower-cased language name, each followed by the endpoint's separator. With product
        // 7, country 3 and language EN, that is the base followed by 7, 3 and en, each with a
        // separator after it.
        ServerResponse serverResponse = HttpManager.getInstance(mContext).getNoCache(
                Url.TECH_SUPPORT_DETAILS.getUrl() +
                        DefaultPreferenceManager.get(mContext).getProductId() + Url.TECH_SUPPORT_DETAILS.getSeparator() + mCountryId + Url.TECH_SUPPORT_DETAILS.getSeparator() +
                        DefaultPreferenceManager.get(mContext).getLanguage().name().toLowerCase() + Url.TECH_SUPPORT_DETAILS.getSeparator(),
                Url.TECH_SUPPORT_DETAILS.getAccessToken(mContext));
        if (serverResponse.isSuccess()) {
            try {
                // get_techsupport_details, product_walkthrough and download_links are required. A
                // missing one throws JSONException before any list is filled, while
                // contact_details may be absent.
                JSONObject techSupportContent = new JSONObject(serverResponse.getContent()).getJSONObject(TECHNICAL_SUPPORT_DETAILS);
                JSONObject walkThroughJSON = techSupportContent.getJSONObject(WALK_THROUGH);
                JSONObject downloadLinksJSON = techSupportContent.getJSONObject(DOWNLOAD_LINK);
                JSONObject contactDetailJson = techSupportContent.optJSONObject(CONTACT_DETAILS);
                if (contactDetailJson != null) {
                    // Each value under contact_details is a contact object, and its key is used
                    // only to look it up. Every contact needs sequence, fname, lname, phone_no and
                    // skype_name, or the whole parse fails.
                    Iterator<?> keys = contactDetailJson.keys();
                    while (keys.hasNext()) {
                        ContactDetailModel contactDetailModel = new ContactDetailModel();
                        String key = String.valueOf(keys.next());
                        JSONObject contact = contactDetailJson.getJSONObject(key);
                        contactDetailModel.setSequence(contact.getInt(USER_SEQUENCE));
                        // The display name joins the first and last name with one space, so fname
                        // A and lname B give A B.
                        contactDetailModel.setUserName(contact.getString(USER_FIRST_NAME) + " " + contact.getString(USER_LAST_NAME));
                        contactDetailModel.setUserPhoneNumber(contact.getString(USER_PHONE_NUMBER));
                        contactDetailModel.setUserSkypeId(contact.getString(USER_SKYPE));
                        mContactDetailList.add(contactDetailModel);
                    }
                    // Sorting uses ContactDetailModel's natural ordering, so its compareTo decides
                    // the display order and the JSON key order does not.
                    Collections.sort(mContactDetailList);
                }
                // Each asset kind inside a section is optional, and a missing image, video or pdf
                // object just leaves that list empty.
                JSONObject walkThroughImage = walkThroughJSON.optJSONObject(IMAGE_KEY);
                JSONObject walkThroughVideo = walkThroughJSON.optJSONObject(VIDEO_KEY);
                JSONObject walkThroughPDF = walkThroughJSON.optJSONObject(PDF_KEY);

                JSONObject downloadLinksImage = downloadLinksJSON.optJSONObject(IMAGE_KEY);
                JSONObject downloadLinksVideo = downloadLinksJSON.optJSONObject(VIDEO_KEY);
                JSONObject downloadLinksPDF = downloadLinksJSON.optJSONObject(PDF_KEY);

                if (walkThroughImage != null) {
                    Iterator<?> wtImageKeys = walkThroughImage.keys();
                    while (wtImageKeys.hasNext()) {
                        String key = String.valueOf(wtImageKeys.next());
                        JSONObject imageJSON = walkThroughImage.getJSONObject(key);
                        MImage image = new MImage();
                        image.setTitle(imageJSON.getString(TITLE));
                        image.setUrl(imageJSON.getString(URL));
                        image.setThumbUrl(imageJSON.getString(THUMB_URL));
                        // asset_size is divided by 1000 using integer division, so 2500 becomes 2
                        // and anything under 1000 becomes 0.
                        image.setFileSize(imageJSON.getInt(SIZE) / 1000);
                        image.setSequence(imageJSON.getInt(SEQUENCE_KEY));

                        // Both the full image URL and its thumbnail are removed from the shared
                        // ImageLoader's memory and disk caches. The next display of either URL is
                        // then loaded again instead of being served from an earlier cached copy.
                        MemoryCacheUtils.removeFromCache(image.getUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(image.getUrl(), ImageLoader.getInstance().getDiskCache());
                        MemoryCacheUtils.removeFromCache(image.getThumbUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(image.getThumbUrl(), ImageLoader.getInstance().getDiskCache());
                        mWTImageList.add(image);
                    }

                    Collections.sort(mWTImageList);
                }
                // PDF entries have no thumbnail, so nothing is evicted from the image caches for
                // them.
                if (walkThroughPDF != null) {
                    Iterator<?> wtDocKeys = walkThroughPDF.keys();
                    while (wtDocKeys.hasNext()) {
                        String key = String.valueOf(wtDocKeys.next());
                        JSONObject pdfJSON = walkThroughPDF.getJSONObject(key);
                        MDocument document = new MDocument();
                        document.setTitle(pdfJSON.getString(TITLE));
                        document.setUrl(pdfJSON.getString(URL));
                        document.setFileSize(pdfJSON.getInt(SIZE) / 1000);
                        document.setSequence(pdfJSON.getInt(SEQUENCE_KEY));
                        mWTDocList.add(document);
                    }
                    Collections.sort(mWTDocList);
                }
                if (walkThroughVideo != null) {
                    Iterator<?> wtVideoKeys = walkThroughVideo.keys();
                    while (wtVideoKeys.hasNext()) {
                        String key = String.valueOf(wtVideoKeys.next());
                        JSONObject videoJSON = walkThroughVideo.getJSONObject(key);
                        String videoUrl = videoJSON.getString(URL);
                        // The URL is stored as given. The id that Utils.extractYoutubeId takes
                        // from it builds the thumbnail address on YouTube's image host, using the
                        // hqdefault image.
                        String videoId = Utils.extractYoutubeId(videoUrl);
                        MVideo video = new MVideo();
                        video.setTitle(videoJSON.getString(TITLE));
                        video.setUrl(videoUrl);
                        video.setVideoId(videoId);
                        video.setVideoThumbUrl("http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg");
                        // Duration is not part of the response and is always set to 0 here.
                        video.setDuration(0);
                        video.setSequence(videoJSON.getInt(SEQUENCE_KEY));

                        // Only the derived thumbnail is evicted, since it is the only image URL a
                        // video has here.
                        MemoryCacheUtils.removeFromCache(video.getVideoThumbUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(video.getVideoThumbUrl(), ImageLoader.getInstance().getDiskCache());

                        mWTVideoList.add(video);
                    }
                    Collections.sort(mWTVideoList);
                }
                // The download-links section is parsed the same way as the walk-through one, into
                // the DL lists.
                if (downloadLinksImage != null) {
                    Iterator<?> dlImageKeys = downloadLinksImage.keys();
                    while (dlImageKeys.hasNext()) {
                        String key = String.valueOf(dlImageKeys.next());
                        JSONObject imageJSON = downloadLinksImage.getJSONObject(key);
                        MImage image = new MImage();
                        image.setTitle(imageJSON.getString(TITLE));
                        image.setUrl(imageJSON.getString(URL));
                        image.setThumbUrl(imageJSON.getString(THUMB_URL));
                        image.setFileSize(imageJSON.getInt(SIZE) / 1000);
                        image.setSequence(imageJSON.getInt(SEQUENCE_KEY));

                        MemoryCacheUtils.removeFromCache(image.getUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(image.getUrl(), ImageLoader.getInstance().getDiskCache());
                        MemoryCacheUtils.removeFromCache(image.getThumbUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(image.getThumbUrl(), ImageLoader.getInstance().getDiskCache());
                        mDLImageList.add(image);
                    }

                    Collections.sort(mDLImageList);
                }
                if (downloadLinksPDF != null) {
                    Iterator<?> dlDocKeys = downloadLinksPDF.keys();
                    while (dlDocKeys.hasNext()) {
                        String key = String.valueOf(dlDocKeys.next());
                        JSONObject pdfJSON = downloadLinksPDF.getJSONObject(key);
                        MDocument document = new MDocument();
                        document.setTitle(pdfJSON.getString(TITLE));
                        document.setUrl(pdfJSON.getString(URL));
                        document.setFileSize(pdfJSON.getInt(SIZE) / 1000);
                        document.setSequence(pdfJSON.getInt(SEQUENCE_KEY));
                        mDLDocList.add(document);
                    }
                    Collections.sort(mDLDocList);
                }
                if (downloadLinksVideo != null) {
                    Iterator<?> dlVideoKeys = downloadLinksVideo.keys();
                    while (dlVideoKeys.hasNext()) {
                        String key = String.valueOf(dlVideoKeys.next());
                        JSONObject videoJSON = downloadLinksVideo.getJSONObject(key);
                        String videoUrl = videoJSON.getString(URL);
                        String videoId = Utils.extractYoutubeId(videoUrl);
                        MVideo video = new MVideo();
                        video.setTitle(videoJSON.getString(TITLE));
                        video.setUrl(videoUrl);
                        video.setVideoId(videoId);
                        video.setVideoThumbUrl("http://img.youtube.com/vi/" + videoId + "/hqdefault.jpg");
                        video.setDuration(0);
                        video.setSequence(videoJSON.getInt(SEQUENCE_KEY));

                        MemoryCacheUtils.removeFromCache(video.getVideoThumbUrl(), ImageLoader.getInstance().getMemoryCache());
                        DiskCacheUtils.removeFromCache(video.getVideoThumbUrl(), ImageLoader.getInstance().getDiskCache());

                        mDLVideoList.add(video);
                    }
                    Collections.sort(mDLVideoList);
                }
                // Null signals success, and the results are read through the getters.
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed body replaces the response message with the generic error string and
                // returns the response as a failure. Lists filled before the failing entry keep
                // what was already added.
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            }
        }
        // Reached for an unsuccessful request, carrying the server's own message, or after a JSON
        // error.
        return serverResponse;
    }

    /**
     * Each getter returns the internal list itself rather than a copy, so changes a caller makes
     * are seen by this task.
     */
    public ArrayList<ContactDetailModel> getContactDetailList() {
        return mContactDetailList;
    }

    public ArrayList<MDocument> getWalkThroughDocs() {
        return mWTDocList;
    }

    public ArrayList<MImage> getWalkThroughImages() {
        return mWTImageList;
    }

    public ArrayList<MVideo> getWalkThroughVideos() {
        return mWTVideoList;
    }

    public ArrayList<MImage> getDownloadLinksImages() {
        return mDLImageList;
    }

    public ArrayList<MVideo> getDownloadLinksVideos() {
        return mDLVideoList;
    }

    public ArrayList<MDocument> getDownloadLinksDocs() {
        return mDLDocList;
    }
}
