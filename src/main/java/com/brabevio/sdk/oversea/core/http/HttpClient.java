/*
 * Joins the base URL and a path, passes the params through RequestHelper.trimParams, logs the call
 * and sends the resulting map as a form POST through one shared OkHttpClient. PostRequest builds
 * the body and headers with BaseRequest helpers. RequestHelper.createCallback adapts the OkHttp
 * answer to the caller's ApiCallback.
 */
package com.brabevio.sdk.oversea.core.http;

import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.http.client.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Posts signed form requests to the SDK server; answers reach the ApiCallback on the main thread.
 */
public class HttpClient {

    private static HttpClient instance;

    /**
     * One OkHttpClient is reused for every request, so all requests share its connection pool and
     * threads.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * synchronized keeps two threads calling at the same time from each building their own
     * instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * @param path one of the ApiUrl paths
     */
    public void request(String path, HashMap<String, String> params, ApiCallback callback) {
        String url = SdkConfig.serverUrl + path;
        // The map returned by trimParams, not the caller's map, is the one that is logged and
        // sent.
        HashMap<String, String> signed = RequestHelper.trimParams(params);
        RequestHelper.logRequest(url, null, signed);
        // enqueue is asynchronous, so request returns before the answer arrives and the callback
        // fires later.
        new PostRequest(client, url, signed).enqueue(RequestHelper.createCallback(callback));
    }

    /**
     * A form POST of the given params.
     */
    private static class PostRequest extends BaseRequest {
        private Map<String, String> params;

        PostRequest(OkHttpClient client, String url, Map<String, String> params) {
            super(client);
            // The URL was already joined in request, so baseUrl holds the full address.
            this.baseUrl = url;
            this.params = params;
        }

        void enqueue(Callback callback) {
            FormBody.Builder form = new FormBody.Builder();
            addFormParams(form, params);
            // The form fields become a POST body, and headers from BaseRequest are added before
            // the call is queued.
            Request.Builder builder = new Request.Builder().url(baseUrl).post(form.build());
            addHeaders(builder, headers);
            client.newCall(builder.build()).enqueue(callback);
        }
    }
}
