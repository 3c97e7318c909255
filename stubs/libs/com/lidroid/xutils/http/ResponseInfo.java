// Stands in for xUtils 2's ResponseInfo (written from the app's calls).
package com.lidroid.xutils.http;

/** A successful answer; result is the response body as text, unchanged. */
public class ResponseInfo<T> {

    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
