package com.brabevio.sdk.oversea.core.floatwindow.utils;

import com.brabevio.sdk.oversea.core.utils.ContextHolder;

import java.io.File;
import java.io.IOException;

/**
 * Files the SDK saves, kept in the "screenshot" folder of the app's external files dir.
 */
public class AppFileManager {
    private static final AppFileManager INSTANCE = new AppFileManager();

    public static AppFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * The file of that name in the folder; the folder is made when missing.
     */
    public File getFile(String name) throws IOException {
        File dir = new File(ContextHolder.getContext().getExternalFilesDir(null), "screenshot");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir.getAbsolutePath());
        }
        return new File(dir, name);
    }
}
