/*
 * Resolves the identifier the SDK sends as its device id. With rawImei false, getImei tries the
 * SDK preferences "device_id", then the IMEI file kept by DeviceIdStorage, then the core ImeiUtils
 * lookup, and generates a random 16-byte id if all three are empty. The chosen value then has its
 * non-word characters removed and is stored in both the preferences and the file, so the next call
 * finds it at the first step. With rawImei true the method only delegates to the core lookup.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.util.Random;

public class ImeiUtils
{
    /**
     * Packs 16 bytes as four big-endian ints: seconds since the epoch, the low 32 bits of
     * nanoTime, and two random ints; ByteEncoder turns them into the returned string.
     */
    public static String generateRandomId() {

        //current time in seconds
        int seconds = (int) (System.currentTimeMillis() / 1000);
        byte[] binarySeconds = intToBytes(seconds);

        //nanosecond as base
        int nanoTime = (int) System.nanoTime();
        byte[] nanoSeconds = intToBytes(nanoTime);

        int random1 = new Random().nextInt();
        byte[] randomBytes1 = intToBytes(random1);
        int random2 = new Random().nextInt();
        byte[] randomBytes2 = intToBytes(random2);

        byte idBytes[] = new byte[16];
        System.arraycopy(binarySeconds, 0, idBytes, 0, 4);
        System.arraycopy(nanoSeconds, 0, idBytes, 4, 4);
        System.arraycopy(randomBytes1, 0, idBytes, 8, 4);
        System.arraycopy(randomBytes2, 0, idBytes, 12, 4);
        return ByteEncoder.encode(idBytes);
    }
    /**
     * Writes the bytes big-endian, so 258 (0x00000102) becomes {0,0,1,2}; the >>= shift is
     * arithmetic, and % and the byte cast both keep the value modulo 256, so -1 becomes four 0xFF
     * bytes.
     */
    public static byte[] intToBytes(int res) {
        byte[] targets = new byte[4];
        targets[3] = (byte) (res % 256);
        targets[2] = (byte) ((res >>= 8)  % 256);
        targets[1] = (byte) ((res >>= 8)  % 256);
        targets[0] = (byte) ((res >> 8) % 256);
        return targets;
    }

    public static String getImei(Context context, boolean rawImei) {
        if (!rawImei) {
            DeviceIdStorage ids = new DeviceIdStorage(context);
            String imei = "";
            if (SdkCore.getInstance().preferences != null) {
                imei = SdkCore.getInstance().preferences.getString("device_id");
            }
            if (TextUtils.isEmpty(imei)) {
                imei = ids.readImeiFile();
            }
            if (TextUtils.isEmpty(imei)) {
                try {
                    // An exception from the core lookup is logged and treated as no value, which
                    // leads to a generated id.
                    imei = com.brabevio.sdk.oversea.core.utils.ImeiUtils.getImei();
                } catch (Exception e) {
                    imei = null;
                    e.printStackTrace();
                }
            }
            imei = TextUtils.isEmpty(imei) ? generateRandomId() : imei;
            // Keeps only letters, digits and underscore, so "ab-12:34" is stored as "ab1234".
            imei = imei.replaceAll("[^\\w]", "");
            if (SdkCore.getInstance().preferences != null) {
                SdkCore.getInstance().preferences.put("device_id", imei);
            }
            ids.saveImei(imei);
            LogUtils.d("imei -->" + imei);
            return imei;
        }else
        {
            return com.brabevio.sdk.oversea.core.utils.ImeiUtils.getImei();
        }
    }

}
