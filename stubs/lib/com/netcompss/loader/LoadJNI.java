// Stand-in for ffmpeg4android's com.netcompss.loader.LoadJNI (licensed native ffmpeg). It keeps the
// library's licence check: a command is refused unless the licence file is in the work folder.
// With the licence it still cannot encode, as the native ffmpeg is not in this build, and says so.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;

public final class LoadJNI {

    public void run(String[] args, String workFolder, Context ctx) throws CommandValidationException {
        if (args == null || args.length == 0 || !"ffmpeg".equals(args[0])) {
            throw new CommandValidationException("Comando de ffmpeg no válido");
        }
        if (workFolder == null || !new File(workFolder, GeneralUtils.LICENSE_FILE_NAME).isFile()) {
            throw new CommandValidationException("Falta la licencia de ffmpeg4android en la carpeta de trabajo");
        }
        throw new CommandValidationException("El ffmpeg nativo no está disponible en esta compilación");
    }
}
