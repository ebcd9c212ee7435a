/*
 * Adapts an OkHttp Callback into typed onSuccess and onError callbacks. The ResponseParser given
 * at construction turns the response into a T, and every outcome is posted to the main thread
 * through one shared Handler. onStart is an empty hook for subclasses; nothing in this class calls
 * it.
 */
package com.brabevio.sdk.oversea.core.http.client.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brabevio.sdk.oversea.core.http.client.parser.ResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResponseCallback<T> implements Callback {

    /**
     * Static, so all instances share one Handler bound to the main Looper. OkHttp runs these
     * callbacks on its own worker threads, and posting here lets subclasses touch views safely
     * from onSuccess and onError.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ResponseParser<T> parser;

    public ResponseCallback(ResponseParser<T> parser) {
        if (parser == null) {
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    public void onStart() { }

    public abstract void onSuccess(int code, T t);

    public abstract void onError(Throwable throwable);

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            Log.d("okHttpPlus", "onResponse is not successful. detail : " + response.toString());
        }
        try {
            final T result = this.parser.parseResponse(response);
            // A non-2xx status and a null parse result both count as errors. The error message is
            // the parser's code written as a decimal string, so a code of 404 gives an Exception
            // whose message is "404".
            if (!response.isSuccessful() || result == null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onError(new Exception(Integer.toString(parser.getCode())));
                    }
                });
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(parser.getCode(), result);
                }
            });
        } catch (final Exception e) {
            // Any exception thrown while parsing is also delivered to onError on the main thread,
            // so it does not escape into OkHttp's thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
        }
    }
}
