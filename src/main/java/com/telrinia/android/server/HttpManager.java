/*
 * Sends JSON requests to a fixed server base URL through OkHttp and turns each reply into a
 * ServerResponse through one parser, handleResponse. GET replies from get are stored in a database
 * table keyed by base URL plus path, without the query param, and a stored reply is served instead
 * of calling the network unless a matching entry was added with addToModifiedList. The next
 * successful fetch of such a URL then refreshes the stored reply and drops the entry. getNoCache,
 * post, put and delete skip the cache. All calls block the calling thread, and when nothing could
 * be parsed they build a failed ServerResponse whose message depends on whether the network is
 * available.
 */
package com.telrinia.android.server;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.activeandroid.query.Select;
import com.telrinia.android.BuildConfig;
import com.telrinia.android.R;
import com.telrinia.android.model.DataModification;
import com.telrinia.android.model.HttpCacheModel;
import com.telrinia.android.utils.DefaultPreferenceManager;
import com.telrinia.android.utils.NetworkUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// Handles network requests to the server and caches GET responses
public class HttpManager {
    public static final String USER_EXPIRED = "805";
    public static final String NO_SESSION = "804";
    /**
     * Response codes are kept as strings; ERROR_CODE is the fallback whenever the server gives no
     * success or error id or the reply has no usable shape.
     */
    public static final String ERROR_CODE = "404";
    /**
     * Keys read by handleResponse: content, message and success at the top level; description,
     * errorId and successId inside the message object.
     */
    private static final String SERVER_RESP_CONTENT = "content";
    private static final String SERVER_RESP_MESSAGE = "message";
    private static final String SERVER_RESP_SUCCESS = "success";
    private static final String SERVER_DESC = "description";
    private static final String SERVER_ERROR_CODE = "errorId";
    private static final String SERVER_SUCCESS_CODE = "successId";
    private static final String SERVER_URL = BuildConfig.SERVER_URL;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Entries whose cached GET replies count as stale. Matching is by substring: an entry matches
     * every cache URL that contains its url.
     */
    private final ArrayList<DataModification> mModifiedUrls = new ArrayList<DataModification>();
    /**
     * Created on the first getInstance call and then shared.
     */
    private static HttpManager _httpInstance;
    private Context mContext;
    private OkHttpClient mOkHttpClient;

    private HttpManager(Context context) {
        mContext = context;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static HttpManager getInstance(Context context) {
        if(_httpInstance == null)
            _httpInstance = new HttpManager(context);
        return _httpInstance;
    }

    /**
     * Example: {"success":true,"message":{"description":"ok","successId":"200"},"content":{"a":1}}
     * gives success true, message "ok", code "200" and content {"a":1}. Throws JSONException when
     * the text is not a JSON object.
     */
    private ServerResponse handleResponse(final String response) throws JSONException {
        ServerResponse serverResponse;
        // JSON parsing
        JSONObject respObjects = new JSONObject(response);
        // Without a success key, the last branch applies: the raw reply becomes the content and
        // success keeps its default of false.
        if(respObjects.has(SERVER_RESP_SUCCESS)) {
            serverResponse = new ServerResponse();
            serverResponse.setSuccess(respObjects.optBoolean(SERVER_RESP_SUCCESS));
            JSONObject serverMessage = respObjects.optJSONObject(SERVER_RESP_MESSAGE);
            if(serverMessage != null) {
                // A missing description falls back to the generic error text, even on success.
                String msg = serverMessage.optString(SERVER_DESC, null);
                if(msg == null)
                    msg = mContext.getString(R.string.http_manager_generic_error);
                serverResponse.setMessage(msg);
                if(serverResponse.isSuccess()) {
                    String errorCode = serverMessage.optString(SERVER_SUCCESS_CODE, null);
                    if(errorCode == null)
                        errorCode = ERROR_CODE;
                    serverResponse.setResponseCode(errorCode);
                    JSONObject serverContent = respObjects.optJSONObject(SERVER_RESP_CONTENT);
                    // Without a content object, the whole raw reply is used as content.
                    if(serverContent == null)
                        serverResponse.setContent(response);
                    else
                        serverResponse.setContent(serverContent.toString());

                } else {
                    // On failure the content is left null and only the code and message are set.
                    String errorCode = serverMessage.optString(SERVER_ERROR_CODE, null);
                    if(errorCode == null)
                        errorCode = ERROR_CODE;
                    serverResponse.setResponseCode(errorCode);
                }
            } else {
                // With no message object the reply counts as failed, even if success was true.
                serverResponse.setSuccess(false);
                serverResponse.setResponseCode(ERROR_CODE);
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            }
        } else {
            // Response without a success flag
            serverResponse = new ServerResponse();
            serverResponse.setContent(response);
            serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            serverResponse.setResponseCode(ERROR_CODE);
        }
        return serverResponse;
    }

    /**
     * Offline, only the cache is consulted. Online with no stale entry, the cache is tried first
     * and the network only on a miss. Online with a stale entry, the network is always called.
     * Example: url "product/get_all_products/" and param "x" request SERVER_URL +
     * "product/get_all_products/x" but cache under SERVER_URL + "product/get_all_products/", so
     * different params share one cache entry. Returns null only when no context is held.
     */
    public ServerResponse get(String url, String param) {
        ServerResponse serverResponse = null;
        if(mContext == null)
            return null;
        try {
            String cacheUrl = SERVER_URL + url;
            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url(cacheUrl + param);
            Request request = httpRequestBuilder.build();
            Log.d("GVR", "url "+cacheUrl);
            if(!NetworkUtils.isNetworkAvailable(mContext)) {
                String response = getCacheResponse(cacheUrl);
                if(response != null)
                    serverResponse = handleResponse(response);
            } else {
                if(!isAvailableInModifiedList(cacheUrl)) {
                    String response = getCacheResponse(cacheUrl);
                    if (response != null) {
                        serverResponse = handleResponse(response);
                    } else {
                        // Cache miss: this fetch is the only way to fill the entry for this key.
                        Response httpResponse = mOkHttpClient.newCall(request).execute();
                        if(httpResponse != null) {
                            response = httpResponse.body().string().trim();
                            serverResponse = handleResponse(response);
                            // Only successful replies are stored, so a failure is not served from
                            // cache and the next call retries the network.
                            if(serverResponse.isSuccess()) {
                                cacheResponse(cacheUrl, response);
                                // Marks that this reply came from the network, not from the cache.
                                serverResponse.setFetched();
                            }
                        }
                    }
                } else {
                    Response httpResponse = mOkHttpClient.newCall(request).execute();
                    if(httpResponse != null) {
                        String response = httpResponse.body().string().trim();
                        serverResponse = handleResponse(response);
                        if(serverResponse.isSuccess()) {
                            // Drops the stale entry and records its time before caching, so later
                            // calls for this URL read the refreshed cache again.
                            removeFromModifiedList(cacheUrl);
                            cacheResponse(cacheUrl, response);
                            serverResponse.setFetched();
                        }
                    }
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when offline with no cache, when a call or parse failed, or when execute gave no
        // response. The message is chosen from the network state at this moment.
        if(serverResponse == null) {
            serverResponse = new ServerResponse();
            serverResponse.setSuccess(false);
            if(NetworkUtils.isNetworkAvailable(mContext))
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            else
                serverResponse.setMessage(mContext.getString(R.string.http_manager_network_error));
        }
        return serverResponse;
    }

    /**
     * Same request as get, but never reads or writes the cache, never touches the stale list, and
     * never sets the fetched flag.
     */
    public ServerResponse getNoCache(String url, String param) {
        ServerResponse serverResponse = null;
        if(mContext == null)
            return null;
        try {
            String cacheUrl = SERVER_URL + url;
            Request.Builder httpRequestBuilder = new Request.Builder();
            httpRequestBuilder.url(cacheUrl + param);
            Request request = httpRequestBuilder.build();
            Response httpResponse = mOkHttpClient.newCall(request).execute();
            if(httpResponse != null) {
                String response = httpResponse.body().string().trim();
                serverResponse = handleResponse(response);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(serverResponse == null) {
            serverResponse = new ServerResponse();
            serverResponse.setSuccess(false);
            if(NetworkUtils.isNetworkAvailable(mContext))
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            else
                serverResponse.setMessage(mContext.getString(R.string.http_manager_network_error));
        }
        return serverResponse;
    }

    /**
     * The body is sent as UTF-8 JSON. A null param becomes empty so the URL does not end in
     * "null".
     */
    public ServerResponse post(String url, String param, String body) {
        ServerResponse serverResponse = null;
        RequestBody requestBody = RequestBody.create(JSON, body);
        if(param==null)
            param = "";
        Request request = new Request.Builder()
                .url(SERVER_URL + url + param)
                .post(requestBody)
                .build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if(response != null) {
                // The body variable is reused to hold the reply text.
                body = response.body().string().trim();
                serverResponse = handleResponse(body);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(serverResponse == null) {
            serverResponse = new ServerResponse();
            serverResponse.setSuccess(false);
            if(NetworkUtils.isNetworkAvailable(mContext))
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            else
                serverResponse.setMessage(mContext.getString(R.string.http_manager_network_error));
        }
        return serverResponse;
    }

    /**
     * Same flow as post, sent as a PUT.
     */
    public ServerResponse put(String url, String param, String body) {
        ServerResponse serverResponse = null;
        RequestBody requestBody = RequestBody.create(JSON, body);
        if(param==null)
            param = "";
        Request request = new Request.Builder()
                .url(SERVER_URL + url + param)
                .put(requestBody)
                .build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if(response != null) {
                body = response.body().string().trim();
                serverResponse = handleResponse(body);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(serverResponse == null) {
            serverResponse = new ServerResponse();
            serverResponse.setSuccess(false);
            if(NetworkUtils.isNetworkAvailable(mContext))
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            else
                serverResponse.setMessage(mContext.getString(R.string.http_manager_network_error));
        }
        return serverResponse;
    }

    /**
     * Sends no body; the Content-Length header declares it as zero.
     */
    public ServerResponse delete(String url, String param) {
        ServerResponse serverResponse = null;
        Request request = new Request.Builder()
                .addHeader("Content-Length", "0")
                .url(SERVER_URL + url + param)
                .delete()
                .build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if(response != null) {
                String body = response.body().string().trim();
                serverResponse = handleResponse(body);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(serverResponse == null) {
            serverResponse = new ServerResponse();
            serverResponse.setSuccess(false);
            if(NetworkUtils.isNetworkAvailable(mContext))
                serverResponse.setMessage(mContext.getString(R.string.http_manager_generic_error));
            else
                serverResponse.setMessage(mContext.getString(R.string.http_manager_network_error));
        }
        return serverResponse;
    }

    /**
     * Looks up the row whose http_request equals url exactly. An SQLiteException is treated as a
     * miss, so get falls through to the network.
     */
    private String getCacheResponse(String url) {
            HttpCacheModel httpCache = null;
        try {
            httpCache = new Select().from(HttpCacheModel.class)
                    .where("http_request = ?", url)
                    .executeSingle();
        }catch (SQLiteException sqlE){
            sqlE.printStackTrace();
        }
        return httpCache != null ? httpCache.httpResponse : null;
    }

    /**
     * Updates the stored reply for url if a row exists, otherwise creates one. A failed lookup
     * counts as no row, so a new row is saved.
     */
    private void cacheResponse(String url, String response) {
        HttpCacheModel httpCache = null;
        try {
            httpCache = new Select().from(HttpCacheModel.class)
                    .where("http_request = ?", url)
                    .executeSingle();
        }catch (SQLiteException sqlE){
            sqlE.printStackTrace();
        }
        if(httpCache == null) {
            httpCache = new HttpCacheModel();
            httpCache.httpRequest = url;
        }
        httpCache.httpResponse = response;
        httpCache.save();
    }

    /**
     * True when url contains any entry's url, e.g. entry "product/" matches SERVER_URL +
     * "product/get_all_products/".
     */
    private boolean isAvailableInModifiedList(String url) {
        for(DataModification modifiedData : mModifiedUrls) {
            if(url.contains(modifiedData.url))
                return true;
        }
        return false;
    }

    /**
     * The test runs against the new entry's own url, so "product/get_all_products/" is skipped
     * when "product/" is already listed, but "product/" is still added after
     * "product/get_all_products/".
     */
    public void addToModifiedList(DataModification modifiedData) {
        if(!isAvailableInModifiedList(modifiedData.url))
            mModifiedUrls.add(modifiedData);
    }

    /**
     * When several entries match, the last one in list order is picked, and only that one is
     * removed per call. Its time is saved as the cache date under its url before removal.
     */
    private void removeFromModifiedList(String url) {
        DataModification toRemove = null;
        for(DataModification modifiedData : mModifiedUrls) {
            if(url.contains(modifiedData.url))
                toRemove = modifiedData;
        }
        if(toRemove != null) {
            DefaultPreferenceManager.get(mContext).saveCacheDate(toRemove.url, toRemove.time);
            mModifiedUrls.remove(toRemove);
        }
    }

    /**
     * Only the stale list is cleared; the shared instance and its stored replies stay.
     */
    public void destroyInstance() {
        mModifiedUrls.clear();
    }
}
