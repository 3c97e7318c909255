// Stands in for xUtils 2's RequestCallBack (written from the app's calls).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the events of one HttpUtils.send, all on the main thread. */
public abstract class RequestCallBack<T> {

    /** Before the request is made. */
    public void onStart() {
    }

    /** Progress of an upload (multipart body), in bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** A 2xx answer. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** Any other status, or the request could not be made. */
    public abstract void onFailure(HttpException error, String msg);
}
