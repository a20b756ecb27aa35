package com.jaltetix.photo.editor.image;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    /**
     * An existing output file is never overwritten, so each file is copied at most once. A failed
     * copy leaves no file behind, so a later call copies it again.
     */
    public static void copyFileFromAssets(final Context context, String outputDir, String outputPath, String filePathInAssets) throws IOException {
        File oFile = new File(outputDir, outputPath);

        String message = "copyFileFromAssets: " + oFile.getAbsolutePath();
        try {
            if(!oFile.exists()) {
                File parent = oFile.getParentFile();
                if(!parent.exists()) {
                    parent.mkdirs();
                }

                // The file exists from this point, before any bytes are copied.
                oFile.createNewFile();
                try (InputStream ioStream = context.getResources().getAssets().open(filePathInAssets);
                     OutputStream fOut = new FileOutputStream(oFile)) {
                    byte[] buffer = new byte[1024];

                    // read returns -1 at end of stream, which ends the loop.
                    for(int length = ioStream.read(buffer); length > 0; length = ioStream.read(buffer)) {
                        fOut.write(buffer, 0, length);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly copied file is removed.
            oFile.delete();
            // Every I/O failure is rethrown with the same fixed message.
            throw new IOException("copyFileFromAssets exception");
        }
    }
}
