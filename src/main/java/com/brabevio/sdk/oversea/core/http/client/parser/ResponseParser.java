package com.brabevio.sdk.oversea.core.http.client.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an OkHttp response into T and keeps its HTTP status code.
 */
public abstract class ResponseParser<T> {

    protected int code;

    public abstract T parse(Response response) throws IOException;

    public T parseResponse(Response response) throws IOException {
        code = response.code();
        return parse(response);
    }

    public int getCode() {
        return code;
    }
}
