// Stands in for xUtils 2's HttpRequest (written from the app's calls): only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public static enum HttpMethod {
        GET, POST
    }
}
