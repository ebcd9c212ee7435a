/*
 * Carries a result code with data and message text, storing null data or message as the string
 * "null"; toString then gives, for example, "code=0 | data=null | msg=ok".
 */
package com.brabevio.sdk.oversea.core.api;

public class SDKResult {

    public String data;
    public String msg;
    public int code;

    public SDKResult(int code, String data, String msg) {
        if (data != null) {
            this.data = data;
        } else {
            this.data = "null";
        }
        if (msg != null) {
            this.msg = msg;
        } else {
            this.msg = "null";
        }
        this.code = code;
    }

    @Override
    public String toString() {
        return "code=" + code + " | " + "data=" + data + " | " + "msg=" + msg;
    }

}
