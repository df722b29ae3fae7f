/*
 * Mutable result that HttpManager fills: success flag, message text, content string and response
 * code. It also has a fetched flag that get sets only when the reply came from the network and was
 * cached. Fields keep their false or null defaults until set.
 */
package com.telrinia.android.server;

public final class ServerResponse {
    private boolean mSuccess;
    private boolean mIsFetched;
    private String mMessage;
    private String mContent;
    private String mResponseCode;

    public ServerResponse() {

    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        mSuccess = isSuccess;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(String responseCode) {
        mResponseCode = responseCode;
    }

    public boolean isFetched() {
        return mIsFetched;
    }

    /**
     * There is no way to clear the flag once set.
     */
    public void setFetched() {
        mIsFetched = true;
    }
}
