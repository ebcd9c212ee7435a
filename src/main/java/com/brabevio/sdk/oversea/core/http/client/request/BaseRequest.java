/*
 * Base for request types built on a shared OkHttpClient. It holds the target URL, headers and tag,
 * and offers helpers that copy string maps into form bodies and request headers.
 */
package com.brabevio.sdk.oversea.core.http.client.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class BaseRequest {
    protected OkHttpClient client;
    protected String baseUrl;
    /**
     * 请求头
     */
    protected Map<String, String> headers;
    protected Object tag;

    public BaseRequest(OkHttpClient client) {
        this.client = client;
    }

    protected void addFormParams(FormBody.Builder builder, Map<String, String> mapParam) {
        if (mapParam == null || mapParam.isEmpty()) {
            return;
        }
        for (String key : mapParam.keySet()) {
            builder.add(key, mapParam.get(key));
        }
    }

    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        Headers.Builder headerBuilder = new Headers.Builder();
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (String key : headers.keySet()) {
            // Headers.Builder.add keeps duplicate names. builder.headers then replaces every
            // header already on the Request.Builder with this set, while a null or empty map
            // returns earlier and leaves existing headers untouched.
            headerBuilder.add(key, headers.get(key));
        }
        builder.headers(headerBuilder.build());
    }
}
