package com.brabevio.sdk.oversea.core.http.entity;

/**
 * A server answer: ret (1 = success), data (JSON object text, "" when absent) and msg.
 */
public class ResponseDate {
    private int ret;
    private String data;
    private String msg;

    public ResponseDate(int ret, String data, String msg) {
        this.ret = ret;
        this.data = data;
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public String getDate() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ResponseDate{ret=" + ret + ", data=" + data + ", msg=" + msg + "}";
    }
}
