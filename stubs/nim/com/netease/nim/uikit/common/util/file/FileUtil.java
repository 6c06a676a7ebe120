// Stand-in for NetEase NIM UIKit: file name helpers.
package com.netease.nim.uikit.common.util.file;

public class FileUtil {
    /** "a/b/c.png" gives "c" */
    public static String getFileNameNoEx(String filename) {
        if (filename == null) return null;
        int slash = filename.lastIndexOf('/');
        String name = slash >= 0 ? filename.substring(slash + 1) : filename;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getExtensionName(String filename) {
        if (filename == null) return "";
        int dot = filename.lastIndexOf('.');
        return dot >= 0 && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
    }
}
