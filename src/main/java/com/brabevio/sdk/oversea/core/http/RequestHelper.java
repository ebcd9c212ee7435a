/*
 * Provides helpers for HTTP requests: it adapts an ApiCallback to a ResponseCallback with a string
 * parser, normalises and signs parameters, and logs requests. trimParams copies the map, replaces
 * null values with the literal "null" and trims every value, then calls signParams. signParams
 * adds "timestamp" first, then puts "sign", the uppercase SHA-1 of the SortUtils string. Because
 * of this order the timestamp is covered by the signature and the sign itself is not.
 */
package com.brabevio.sdk.oversea.core.http;

import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.floatwindow.utils.SortUtils;
import com.brabevio.sdk.oversea.core.http.client.callback.ResponseCallback;
import com.brabevio.sdk.oversea.core.http.client.parser.StringResponseParser;
import com.brabevio.sdk.oversea.core.http.callback.ApiCallback;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.SHAUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RequestHelper {

    /**
     * The parser turns the body into a String, which is passed to onSuccessFilter together with
     * the status code; any error goes to onFailureFilter.
     */
    public static ResponseCallback createCallback(final ApiCallback callback) {

        return new ResponseCallback<String>(new StringResponseParser()) {
            @Override
            public void onSuccess(int responseCode, String response) {
                callback.onSuccessFilter(responseCode, response);
            }

            @Override
            public void onError(Throwable error) {
                callback.onFailureFilter(error);
            }

        };

    }


    /**
     * Returns a new map and leaves the caller's map unchanged; for null input the result holds
     * only "timestamp" and "sign".
     */
    public static HashMap<String,String> trimParams(HashMap<String, String> params) {
        HashMap<String, String> ret = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    ret.put(entry.getKey(), entry.getValue());
                } else {
                    ret.put(entry.getKey(), "null");
                }
            }
        }

        Set<Map.Entry<String, String>> entries = ret.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            // setValue on the entry-set view writes the trimmed value back into ret itself.
            entry.setValue(entry.getValue().trim());
        }
        // Passing ret as both arguments puts the timestamp into the returned map, so the
        // parameters sent match the ones that were hashed.
        signParams(ret, ret);

        return ret;
    }

    /**
     * The query line has the form url&k=v&... and always ends in '&'; extraLog entries are joined
     * with newlines, with none after the last.
     */
    public static void logRequest(String url, HashMap<String, String> header, HashMap<String, String> params, String... extraLog) {
        StringBuilder logBuilder = new StringBuilder();
        StringBuilder queryBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(url)) {
            logBuilder.append("url -> " + url + "\n");
            queryBuilder.append(url + "&");
        }

        if (header != null && header.size() > 0) {
            logBuilder.append("header ==>> \n");
            for (Map.Entry<String, String> entry : header.entrySet()) {
                logBuilder.append(entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }

        if (params != null && params.size() > 0) {
            logBuilder.append("param ==>> \n");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                logBuilder.append(entry.getKey() + "=" + entry.getValue() + "\n");
                queryBuilder.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }

        if (extraLog != null && extraLog.length > 0) {
            for (int i = 0; i < extraLog.length - 1 ; i++) {
                logBuilder.append(extraLog[i] + "\n");
            }
            logBuilder.append(extraLog[extraLog.length - 1]);
        }

        LogUtils.d("api_request : " + logBuilder.toString());
        LogUtils.d("api_request : " + queryBuilder.toString());

    }


    private static void signParams(HashMap<String, String> ret, HashMap<String, String> params) {

        params.put("timestamp", System.currentTimeMillis() + "");
        String sortedParams = new SortUtils().sortParams(params);
        // A value "a b" is hashed as "a+b", the form-URL-encoded spelling of a space.
        sortedParams = sortedParams.replaceAll(" ", "+");
        String SHA1 = SHAUtils.getSha1(sortedParams);
        // The hex digest is uppercased both for the log and for the stored sign.
        LogUtils.d("sort result SHA1-->" + SHA1.toUpperCase());
        ret.put("sign", SHA1.toUpperCase());
    }

}
