/*
 * Keeps a device identifier and an IMEI value as plain text files in a "turing" folder under
 * external storage, with file names built from the device manufacturer. getDeviceId reads the
 * manufacturer-named file first. When that file is missing or empty it calls loadDeviceId, which
 * tries a shared-preferences entry and then ImeiUtils.getImei, and writes the result back to the
 * file. Reads and writes do nothing when external storage is not mounted. openStorageFile creates
 * missing folders and files as needed, so even a read leaves an empty file behind.
 */
package com.brabevio.sdk.oversea.core.floatwindow.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceIdStorage {
    private Context context;
    private final String folderName = "turing";

    public DeviceIdStorage(Context context) {
        this.context = context;
    }

    /**
     * Appends the name to getAppStorageDir and creates the file if it does not exist; for an empty
     * name or any exception it returns a File with an empty path instead of throwing.
     */
    private File openStorageFile(String filename) {

        if (TextUtils.isEmpty(filename)) {
            return new File("");
        }

        try {
            String pathName = getAppStorageDir() + filename;
            File file = new File(pathName);
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new File("");
    }

    /**
     * Build.MANUFACTURER names both files, with "Device" when it is empty; a device reporting
     * "Xiaomi" stores its id in turing/Xiaomi and its IMEI in turing/Xiaomi_Imei.
     */
    private String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "Device";
        }
        return manufacturer;
    }

    private String getImeiFileName() {
        return getManufacturer() + "_Imei";
    }

    private String getStorageDir() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator );
        try {
            if (!file.exists() || file.isDirectory()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
    /**
     * Creates only the single "turing" level with mkdir, since getStorageDir has already made the
     * parent, and returns the path with a trailing separator so a file name can be appended
     * directly.
     */
    private String getAppStorageDir() {
        File file = new File(getStorageDir() + File.separator + folderName);
        if (!file.exists()) {
            file.mkdir();
        }
        return getStorageDir() + File.separator + folderName + File.separator;
    }

    /**
     * Works as a read-through cache: the file is the first source, and a value loaded on a miss is
     * written back so later calls are served from the file.
     */
    public String getDeviceId()
    {
        String deviceId = readDeviceIdFile();
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = loadDeviceId();
            saveDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Prefers "device_id" from the "tr_sdk_config" preferences; the ImeiUtils fallback also writes
     * its result to the IMEI file as a side effect.
     */
    public String loadDeviceId()
    {
        SPHelper spHelper = new SPHelper(context, "tr_sdk_config");
        String deviceId = spHelper.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ImeiUtils.getImei(context, false);
        }
        return deviceId;
    }

    public void saveDeviceId(String deviceId)
    {
        writeFile(getManufacturer(), deviceId);
    }

    public void saveImei(String imei) {
        writeFile(getImeiFileName(), imei);
    }

    /**
     * The writer opens with append false, so each call replaces the whole file; an IOException is
     * only logged, and callers cannot tell that the write failed.
     */
    public void writeFile(String filename, String content) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = openStorageFile(filename);
                try (FileWriter writer = new FileWriter(file.getAbsolutePath(), false)) {
                    writer.write(content);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String readImeiFile()
    {
        return readFileContent(getImeiFileName());
    }

    public String readDeviceIdFile() {
        return readFileContent(getManufacturer());
    }

    /**
     * Joins all lines with no separator, so line breaks are lost; it returns null rather than ""
     * when storage is unmounted, the file is unreadable or the content is empty, and getDeviceId's
     * isEmpty check treats all three the same way.
     */
    public String readFileContent(String fileName) {

        BufferedReader buffer = null;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        } else {
            File file = openStorageFile(fileName);
            if (!file.canRead()) {
                return null;
            } else {
                String word = "";
                try {
                    buffer = new BufferedReader(new FileReader(file));
                    String line = "";
                    while ((line = buffer.readLine()) != null) {
                        word += line;
                    }
                    buffer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (buffer != null) {
                        try {
                            buffer.close();
                        } catch (Exception e) {

                        }
                    }
                }
                if (!word.equals("")) {
                    return word;
                } else {
                    return null;
                }
            }
        }
    }
}
