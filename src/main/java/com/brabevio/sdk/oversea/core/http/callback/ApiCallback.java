/*
 * Turns a raw JSON response body into a ResponseDate and passes it to the subclass's onSuccess. A
 * parse error or a transport exception goes to onFailure instead, and the exception is logged on
 * the way.
 */
package com.brabevio.sdk.oversea.core.http.callback;

import com.brabevio.sdk.oversea.core.http.entity.ResponseDate;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiCallback {
    private static String TAG = "ApiCallback";

    public void onSuccessFilter(int statusCode, String content) {
        LogUtils.d(TAG, "onSuccessFilter  code--->" + statusCode + ",json--->" + content);
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject data = jsonObject.optJSONObject("data");
            LogUtils.d("data : -->" + (data != null ? data.toString() : ""));
            // optInt and optString fall back to 0 and an empty string when ret or msg is missing.
            // For {"ret":1,"msg":"ok","data":{"id":5}} this builds ResponseDate(1, "{"id":5}",
            // "ok"); a missing or non-object data field gives an empty string.
            ResponseDate responseDate = new ResponseDate(jsonObject.optInt("ret"), data != null ? data.toString() : "", jsonObject.optString("msg"));
            onSuccess(statusCode, responseDate);
        } catch (JSONException e) {
            e.printStackTrace();
            // Invalid JSON skips onSuccess and calls onFailure directly, so onFailureFilter's log
            // line is not written.
            onFailure(e);
        }


    }

    public abstract void onSuccess(int statusCode, ResponseDate data);

    /**
     * Logs the exception and hands it to onFailure.
     */
    public void onFailureFilter(Throwable exception) {
        LogUtils.d(TAG, "onFailureFilter  exception--->" + exception.toString());
        onFailure(exception);
    }

    public abstract void onFailure(Throwable exception);
}
