/*
 * Static file helpers: one copies a URI's bytes into a path, and one finds the history folder
 * under the app cache.
 */
package com.jaltetix.photo.editor.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Copies a content:// or file:// URI to destPath, overwriting it.
     */
    public static void copyUriToFile(Context context, Uri uri, String destPath) throws IOException {
        // Both streams are closed when the block ends, even when a read or write throws.
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each chunk writes
            // only the bytes read.
            while ((len = input.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Folder of the edit-history snapshots, created if missing.
     */
    public static File getStorageDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "history");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
