package com.brabevio.sdk.oversea.core.floatwindow.event;

/**
 * A choice from ListSelectFragment; type is one of ListSelectFragment.TYPE_*.
 */
public class ListDateEvent {
    private String date;
    private int type;

    public ListDateEvent(String date, int type) {
        this.date = date;
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
