package com.telrinia.android.server;

public final class ServerResponse {
    private boolean mSuccess;
    private boolean mIsFetched;
    private String mMessageJson;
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
        return mMessageJson;
    }

    public void setMessage(String message) {
        mMessageJson = message;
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

    public void setResponseCode(String errorCode) {
        mResponseCode = errorCode;
    }

    public boolean isFetched() {
        return mIsFetched;
    }

    public void setFetched() {
        mIsFetched = true;
    }
}
