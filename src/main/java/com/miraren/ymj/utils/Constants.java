/*
 * Holds one path, a miraren folder under the external storage root, built once when the class
 * loads.
 */
package com.miraren.ymj.utils;

import android.os.Environment;

public class Constants {
    public static final String APK_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/miraren";
}
