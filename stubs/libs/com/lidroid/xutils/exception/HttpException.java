// Stands in for xUtils 2's HttpException (written from the app's calls).
package com.lidroid.xutils.exception;

/** Why an HttpUtils request failed: an error status or an I/O error. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
