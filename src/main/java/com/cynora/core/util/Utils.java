package com.cynora.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import com.cynora.core.app.CynoraApplication;
import com.cynora.core.app.activities.EditarFotoPerfil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * General helpers: e-mail check, images, files, keyboard, network and links.
 */
public class Utils {

    public static boolean checkPatternEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Grados (90, 180 o 270) que indica el EXIF de la imagen; -1 si no hay que girarla.
     */
    public static int getOrientation(Bitmap bitmap, String filePath) {
        return EditarFotoPerfil.getOrientation(bitmap, filePath);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        return EditarFotoPerfil.rotateBitmap(bitmap, angle);
    }

    /**
     * La imagen en JPEG codificada en base64 (sin saltos de linea); null si no hay imagen.
     */
    public static String imageTobase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Ruta del fichero de una Uri file:// (o sin esquema) o content:// de MediaStore.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index > -1) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Extension del fichero sin el punto y en minusculas ("mp4"); "" si no tiene.
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String nombre = new File(path).getName();
        int punto = nombre.lastIndexOf('.');
        return punto > -1 ? nombre.substring(punto + 1).toLowerCase(Locale.US) : "";
    }

    /**
     * Guarda la miniatura en un fichero JPEG de la cache y devuelve su ruta (el llamador lo
     * borra); null si no hay imagen o no se puede escribir.
     */
    public static String getThumbnailURI(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        CynoraApplication.hideSoftKeyboard(activity);
    }

    /**
     * True si la conexion activa es por Wi-Fi (HomeFragment lo guarda como isWifi).
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Abre la direccion en el navegador ("http://" si no trae esquema).
     */
    public static void openURL(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
