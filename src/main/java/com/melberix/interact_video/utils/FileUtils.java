/*
 * Small file helpers: an existence check that treats a null name as missing, and the path of the
 * app-private "interact" directory under getFilesDir, created on first use.
 */
package com.melberix.interact_video.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExist(String fileName) {
        if (fileName == null) return false;
        File file = new File(fileName);
        return file.exists();
    }

    private static String INTERACT = "interact";

    public static String getInteractCachePath(Context context) {
        String interactPath = context.getFilesDir().getAbsolutePath() + File.separator + INTERACT;
        File interactDir = new File(interactPath);
        if (!interactDir.exists()) {
            interactDir.mkdirs();
        }
        return interactPath;
    }
}
