/*
 * Sums and empties both the internal and the external cache directories of the app.
 * getTotalCacheSize walks each tree recursively through getFolderSize and turns the byte total
 * into text with a binary unit. clearAllCache walks the same two roots through deleteContents,
 * which removes everything beneath them but leaves the root folders in place.
 */
package com.miraren.ymj.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's internal and external cache dirs.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        double kb = size / 1024.0;
        // Totals under 1024 bytes show as 0K.
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int i = 0;
        // Each step divides by 1024 and moves one unit up, stopping at TB; for example, 3,500,000
        // bytes is 3417.97 KB, then 3.34 MB, printed as 3.3MB.
        while (kb >= 1024 && i < units.length - 1) {
            kb /= 1024;
            i++;
        }
        // stripTrailingZeros drops a trailing .0, so exactly 2048 KB prints as 2MB, not 2.0MB.
        return new BigDecimal(kb).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[i];
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete removes a directory only when it is
            // empty, and a failed delete is ignored.
            deleteContents(child);
            child.delete();
        }
    }
}
