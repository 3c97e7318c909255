// Stands in for xUtils 2's RequestParams (written from the app's calls).
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Body parameters (String or File) and headers of a request, in the order added. */
public class RequestParams {

    final List<Object[]> bodyParams = new ArrayList<Object[]>();
    final List<String[]> headers = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }
}
