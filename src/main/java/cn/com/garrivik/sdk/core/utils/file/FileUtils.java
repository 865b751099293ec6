/*
 * Looks up the app's cache folder and deletes files or folder trees recursively.
 */
package cn.com.garrivik.sdk.core.utils.file;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's external cache folder, or its internal one when there is no external storage.
     */
    public static File getFILECacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static boolean deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion. Children go first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result covers only this entry. A child that could not be deleted leaves the folder
        // non-empty, so this returns false.
        return file.delete();
    }
}
