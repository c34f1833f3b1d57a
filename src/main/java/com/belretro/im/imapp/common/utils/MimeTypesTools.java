package com.belretro.im.imapp.common.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

/**
 * MIME types of files, for opening them in another app.
 */
public class MimeTypesTools {

    /** The MIME type of the file's extension, or any type when the extension is unknown. */
    public static String getMimeType(Context context, String filePath) {
        String type = null;
        int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(dot + 1).toLowerCase());
        }
        return type != null ? type : "*/*";
    }
}
