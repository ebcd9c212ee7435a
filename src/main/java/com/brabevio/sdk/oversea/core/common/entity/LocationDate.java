/*
 * Builds a fixed list of 16 regions from six parallel static arrays. Index i in every array
 * describes the same region. getLocationDate zips them into one TRLocationDate per index. The
 * localized names are looked up through ResourcesUtils when the class is first initialized.
 */
package com.brabevio.sdk.oversea.core.common.entity;

import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;

import java.util.ArrayList;

public class LocationDate {
    /**
     * The order here fixes the index shared by all six arrays, so a region must be added or
     * removed at the same position in each one.
     */
    private static String[] simpleNameDates = {
            "KH",
            "CN",
            "HK",
            "IN",
            "ID",
            "JP",
            "LA",
            "MO",
            "MY",
            "MM",
            "PH",
            "SG",
            "TH",
            "US",
            "VN",
            "TW",
    };


    /**
     * These are three-letter codes, aligned by index with the two-letter ones; for example, index
     * 0 pairs "KH" with "KHM".
     */
    private static String[] internationalCode = {
            "KHM",
            "CHN",
            "HKG",
            "IND",
            "IDN",
            "JPN",
            "LAO",
            "MAC",
            "MYS",
            "MMR",
            "PHL",
            "SGP",
            "THA",
            "USA",
            "VNM",
            "TWN",
    };


    /**
     * Upper-case names can differ in wording from the mixed-case list: at index 6 this array holds
     * "LAO", and the next array holds the full long form.
     */
    private static String[] enNameLarge = {
            "CAMBODIA",
            "CHINA",
            "HONG KONG",
            "INDIA",
            "INDONESIA",
            "JAPAN",
            "LAO",
            "MACAO",
            "MALAYSIA",
            "MYANMAR",
            "PHILIPPINES",
            "SINGAPORE",
            "THAILAND",
            "UNITED STATES",
            "VIET NAM",
            "TAIWAN",
    };


    private static String[] enNameSmall = {
            "Cambodia",
            "China",
            "Hong Kong",
            "India",
            "Indonesia",
            "Japan",
            "Lao People's Democratic Republic",
            "Macao",
            "Malaysia",
            "Myanmar",
            "Philippines",
            "Singapore",
            "Thailand",
            "United States",
            "Viet Nam",
            "Taiwan",
    };

    /**
     * These strings are read once, during static initialization, from
     * SdkCore.getInstance().context. They keep the values of that first lookup for the life of the
     * class.
     */
    private static String[] chName = {
            ResourcesUtils.getString("turing_sdk_text_Cambodia",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_China",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_HongKong",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_India",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Indonesia",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Japan",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Laos",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Aomen",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Malaysia",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Myanmar",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Philippines",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Singapore",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Thailand",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_America",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Vietnam",SdkCore.getInstance().context),
            ResourcesUtils.getString("turing_sdk_text_Taiwan",SdkCore.getInstance().context),
    };



    /**
     * These are dialling prefixes stored as ints in the same order; for example, index 13 holds 1,
     * which pairs with "US" and "USA".
     */
    private static int[] areaCode = {
            855,
            86,
            852,
            91,
            62,
            81,
            856,
            853,
            60,
            95,
            63,
            65,
            66,
            1,
            84,
            886,
    };

    /**
     * Returns a new list on each call, so callers may change it without affecting later calls.
     * With the current arrays it holds 16 entries in array order.
     */
    public static ArrayList<TRLocationDate> getLocationDate(){
        ArrayList<TRLocationDate> trLocationDates = new ArrayList<>();
        // If chName is empty, the loop is skipped and an empty list is returned.
        if (chName.length > 0) {
            // The loop is bounded by chName alone, so every other array must have at least as many
            // entries, or an ArrayIndexOutOfBoundsException is thrown.
            for (int i = 0; i < chName.length; i++) {
                // Arguments are passed in the order two-letter code, three-letter code, upper-case
                // name, mixed-case name, localized name, dialling prefix.
                trLocationDates
                        .add(new TRLocationDate(
                                simpleNameDates[i],internationalCode[i],enNameLarge[i],enNameSmall[i],chName[i],areaCode[i]));
            }
        }

        return trLocationDates;
    }
}
