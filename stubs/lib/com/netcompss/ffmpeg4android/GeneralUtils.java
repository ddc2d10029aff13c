// Stand-in for ffmpeg4android's com.netcompss.ffmpeg4android.GeneralUtils (licensed library): copies
// the library's licence file from the app's assets into the work folder, only if the assets hold one.
package com.netcompss.ffmpeg4android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralUtils {
    public static final String LICENSE_FILE_NAME = "ffmpeglicense.lic";

    public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String workFolder) {
        File destino = new File(workFolder, LICENSE_FILE_NAME);
        if (destino.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(LICENSE_FILE_NAME);
            out = new FileOutputStream(destino);
            byte[] buffer = new byte[4096];
            int leidos;
            while ((leidos = in.read(buffer)) > 0) {
                out.write(buffer, 0, leidos);
            }
        } catch (IOException e) {
            // The app's assets hold no licence: nothing is copied.
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
