/*
 * An immutable row of country data, set wholly by the constructor; only the Chinese name and the
 * area code can be read back.
 */
package com.brabevio.sdk.oversea.core.common.entity;

/**
 * One country or region of LocationDate.
 */
public class TRLocationDate {
    private String simpleName;
    private String internationalCode;
    private String enNameLarge;
    private String enNameSmall;
    private String chName;
    /**
     * Held as an int, so any leading zeros in a dialling code are not kept.
     */
    private int areaCode;

    public TRLocationDate(String simpleName, String internationalCode, String enNameLarge,
                          String enNameSmall, String chName, int areaCode) {
        this.simpleName = simpleName;
        this.internationalCode = internationalCode;
        this.enNameLarge = enNameLarge;
        this.enNameSmall = enNameSmall;
        this.chName = chName;
        this.areaCode = areaCode;
    }

    public String getChName() {
        return chName;
    }

    public int getAreaCode() {
        return areaCode;
    }
}
