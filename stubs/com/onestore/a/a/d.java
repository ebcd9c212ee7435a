// Stand-in for OneStore's billing client error result: a code and a message.
package com.onestore.a.a;

public class d {
    private final int code;
    private final String message;

    d(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    @Override
    public String toString() {
        return "code " + code + ": " + message;
    }
}
