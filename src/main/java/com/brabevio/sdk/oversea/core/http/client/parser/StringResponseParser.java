/*
 * Reads an OkHttp response body as a String, yielding null for a non-2xx status so the body is
 * left unread.
 */
package com.brabevio.sdk.oversea.core.http.client.parser;

import java.io.IOException;

import okhttp3.Response;

public class StringResponseParser extends ResponseParser {
    @Override
    public Object parse(Response response) throws IOException {
        return readBody(response);
    }

    public String readBody(Response response) throws IOException {
        return !response.isSuccessful() ? null : response.body().string();
    }
}
