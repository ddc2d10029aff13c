package com.cynora.core.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Server and database dates are "yyyy-MM-dd HH:mm:ss" in the device time zone.
 */
public class Dates {

    public static final String FORMATO_BBDD = "yyyy-MM-dd HH:mm:ss";

    private static final long SEGUNDO = 1000L;
    private static final long MINUTO = 60 * SEGUNDO;
    private static final long HORA = 60 * MINUTO;
    private static final long DIA = 24 * HORA;
    private static final long MES = 30 * DIA;
    private static final long ANIO = 365 * DIA;

    /**
     * Fecha y hora actual en el formato de la base de datos.
     */
    public static String getDateToBBDD() {
        return new SimpleDateFormat(FORMATO_BBDD, Locale.US).format(new Date());
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Milisegundos de una fecha "yyyy-MM-dd HH:mm:ss"; 0 si es null o no se puede leer.
     */
    public static long getMillis(String fecha) {
        if (fecha == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(FORMATO_BBDD, Locale.US).parse(fecha.trim()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Texto "hace ..." desde millis hasta ahora. resume da la forma corta ("hace 5 min");
     * sin resume la larga ("hace 5 minutos"). Cadena vacia si millis no es una fecha (<= 0).
     */
    public static String timeAgo(Context c, long millis, boolean resume) {
        if (millis <= 0) {
            return "";
        }
        long diff = Math.max(0, getCurrentTimeInMillis() - millis);
        if (diff < MINUTO) {
            return resume ? "ahora" : "hace unos segundos";
        } else if (diff < HORA) {
            return hace(diff / MINUTO, resume ? "min" : null, "minuto", "minutos");
        } else if (diff < DIA) {
            return hace(diff / HORA, resume ? "h" : null, "hora", "horas");
        } else if (diff < MES) {
            return hace(diff / DIA, resume ? "d" : null, "día", "días");
        } else if (resume) {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(millis));
        } else if (diff < ANIO) {
            return hace(diff / MES, null, "mes", "meses");
        } else {
            return hace(diff / ANIO, null, "año", "años");
        }
    }

    private static String hace(long n, String corto, String singular, String plural) {
        return "hace " + n + " " + (corto != null ? corto : (n == 1 ? singular : plural));
    }
}
