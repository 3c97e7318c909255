// Stands in for xUtils 2's HttpHandler (written from the app's calls): one request, run by HttpUtils on
// a background thread with HttpURLConnection; the callback's events are posted to the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads each response whole as UTF-8 text and delivers every event through post, which puts it on
 * the main looper and drops it if cancel has been called by then. Unlike xUtils 2, it cannot
 * download into a file and never reports download progress.
 */
public class HttpHandler<T> implements Runnable {

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params != null ? params : new RequestParams();
        this.callBack = callBack;
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
    }

    /** No callback runs after this (called from the main thread). */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    @Override
    public void run() {
        if (cancelled) return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            connection = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method.name());
            for (String[] h : params.headers) c.addRequestProperty(h[0], h[1]);
            if (method == HttpMethod.POST) writeBody(c);
            int code = c.getResponseCode();
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            final String body = in == null ? "" : new String(readAll(in), "UTF-8");
            c.disconnect();
            if (code >= 200 && code < 300) {
                post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        callBack.onSuccess(new ResponseInfo<T>((T) body));
                    }
                });
            } else {
                fail(new HttpException("HTTP " + code + " " + c.getResponseMessage()), body);
            }
        } catch (Exception e) { // I/O error, unknown host, timeout, bad URL: always one final callback
            fail(new HttpException(e), e.getMessage());
        }
    }

    private void writeBody(HttpURLConnection c) throws IOException {
        boolean multipart = false;
        for (Object[] p : params.bodyParams) multipart |= p[1] instanceof File;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (multipart) {
            String boundary = "----xutils" + System.nanoTime();
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Object[] p : params.bodyParams) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
                if (p[1] instanceof File) {
                    File f = (File) p[1];
                    body.write((head + "; filename=\"" + f.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    body.write(readAll(new FileInputStream(f)));
                } else {
                    body.write((head + "\r\n\r\n" + (p[1] == null ? "" : p[1])).getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            StringBuilder sb = new StringBuilder();
            for (Object[] p : params.bodyParams) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode((String) p[0], "UTF-8"));
                if (p[1] != null) sb.append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
            }
            body.write(sb.toString().getBytes("UTF-8"));
        }
        byte[] bytes = body.toByteArray();
        final long total = bytes.length;
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = c.getOutputStream();
        for (int off = 0; off < bytes.length; off += 8192) {
            out.write(bytes, off, Math.min(8192, bytes.length - off));
            // Only a multipart upload reports progress, once per 8192-byte chunk: a 20000-byte
            // body gives 8192, 16384 and then 20000. A form body and the response report nothing,
            // whereas xUtils 2 also reports reading the answer, with isUploading false.
            if (multipart) {
                final long current = Math.min(off + 8192, bytes.length);
                post(new Runnable() {
                    public void run() {
                        callBack.onLoading(total, current, true);
                    }
                });
            }
        }
        out.close();
    }

    private void fail(final HttpException e, final String msg) {
        post(new Runnable() {
            public void run() {
                callBack.onFailure(e, msg);
            }
        });
    }

    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!cancelled) r.run();
            }
        });
    }

    /** Reads a stream to its end and closes it (BitmapUtils reads images with it too). */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
