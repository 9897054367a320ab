/*
 * Returns the path of a wuhanapp folder, creating it if it is missing. The folder sits under
 * external storage when that is mounted and under the app's internal files directory otherwise.
 */
package com.prisatix.wuhan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SDPath {
    public static String getSDPath(Context context) {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        } else {
            sdDir = context.getFilesDir();
        }
        String wuhanapp = sdDir.getPath() + "/wuhanapp";
        File file = new File(wuhanapp);
        if (!file.exists())
            file.mkdirs();
        return sdDir.getPath() + "/wuhanapp";
    }
}
