/*
 * Builds the string that is hashed for request signing. The map's keys are sorted by
 * KeyComparator, and each key is followed directly by its value with no separators. KEY is
 * appended at the end, so {"b":"2","a":"1"} becomes "a1b2" followed by KEY. An empty map returns
 * "" without KEY. Both sort orders are logged.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * * * 本工具类用以实现加密前对请求参数的排序
 */

public class SortUtils
{
    private static String KEY = "YOUR_SIGN_KEY";
    /**
     * The keys array is filled from the entry set in the map's own order, which is why it must be
     * sorted before concatenation.
     */
    public String sortParams(HashMap<String, String> params) {
        StringBuilder sortedParams = new StringBuilder();
        StringBuilder sortedKeysBefore = new StringBuilder();
        StringBuilder sortedKeysAfter = new StringBuilder();
        String[] keys = new String[params.size()];
        if (params.size() > 0) {
            Iterator i = params.entrySet().iterator();
            int index = 0;
            while (i.hasNext()) {
                Map.Entry item = (Map.Entry) i.next();
                String key = (String) item.getKey();
                keys[index++] = key;
            }
            for(String item : keys)
            {
                sortedKeysBefore.append(item + ",");
            }
            LogUtils.d(" keyList sort before-->" + sortedKeysBefore.toString());
            //按字节大小顺序排序
            Arrays.sort(keys, new KeyComparator());
            for(String item : keys)
            {
                sortedKeysAfter.append(item + ",");
            }
            LogUtils.d(" keyList sort after-->" + sortedKeysAfter.toString());

            //拼接所有参数的键和值
            for (int j = 0; j < keys.length; j++) {
                // A null value is concatenated as the text "null"; values from trimParams are
                // never null.
                String item = keys[j] + params.get(keys[j]);
                sortedParams.append(item);
            }
            sortedParams.append(KEY);
            return sortedParams.toString();
        } else {
            return "";
        }
    }

    private class KeyComparator implements Comparator {
        /**
         * The bytes come from the platform default charset and Java bytes are signed, so a
         * non-ASCII character, whose encoded bytes are at or above 0x80, sorts before any ASCII
         * character.
         */
        public int compareKeys(String key1, String key2)
        {
            //比较首个不同的字节: key1较小返回-1,较大返回1; 前缀相同时较短的在前
            int minLen = key1.length() <= key2.length() ? key1.length() : key2.length(); //找到最短的字符串长度
            for (int i = 0; i < minLen; i++) {

                if (key1.getBytes()[i] == key2.getBytes()[i]) {
                    continue;
                } else {
                    return key1.getBytes()[i] > key2.getBytes()[i] ? 1 : -1;
                }
            }
            return Integer.compare(key1.length(), key2.length());
        }

        @Override
        public int compare(Object key1, Object key2) {
            return compareKeys((String) key1, (String) key2);
        }
    }

}
