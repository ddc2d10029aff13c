package com.cynora.core.app.ws;

import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.AppSession;
import com.cynora.core.content.obj.Searches;
import com.cynora.core.content.obj.User;

import java.lang.reflect.Type;
import java.util.Hashtable;

/**
 * Base of the objects that travel between the web services and the local database.
 * It declares no fields: every public field of a subclass is a JSON key and a table column.
 * The static helpers give Database the class <-> table mapping of TyngoSQLiteHelper.
 */
public abstract class SerializableObject {

    // Tabla (nombre simple de la clase en mayusculas) -> clase guardada en ella
    private static Hashtable<String, Class<?>> mapeosClases;
    // Tabla -> campos de la clave primaria
    private static final Hashtable<String, String[]> clavesPrimarias = new Hashtable<String, String[]>();

    static {
        clavesPrimarias.put("USER", new String[]{"id"});
        clavesPrimarias.put("APPSESSION", new String[]{"id"});
        clavesPrimarias.put("APPLOGINCACHE", new String[]{"id"});
        clavesPrimarias.put("APPLOG", new String[]{"id"});
        clavesPrimarias.put("SEARCHES", new String[]{"search"});
    }

    public SerializableObject() {
    }

    /**
     * Mapeo nombre de tabla -> clase, para las tablas que crea TyngoSQLiteHelper.
     */
    public static synchronized Hashtable<String, Class<?>> getMapeosClases() {
        if (mapeosClases == null) {
            mapeosClases = new Hashtable<String, Class<?>>();
            mapeosClases.put("USER", User.class);
            mapeosClases.put("APPSESSION", AppSession.class);
            mapeosClases.put("APPLOGINCACHE", AppLoginCache.class);
            mapeosClases.put("APPLOG", AppLog.class);
            mapeosClases.put("SEARCHES", Searches.class);
        }
        return mapeosClases;
    }

    /**
     * Clase mapeada con el nombre (tabla) de la clase dada; la propia clase si no hay mapeo.
     */
    public static Class<?> getClassMappingByName(Hashtable<String, Class<?>> mapeos, Class<?> clase) {
        Class<?> mapeada = mapeos != null ? mapeos.get(clase.getSimpleName().toUpperCase()) : null;
        return mapeada != null ? mapeada : clase;
    }

    /**
     * Campos de la clave primaria de la tabla de la clase ("id" si no se conoce).
     */
    public static String[] getPrimaryKeyByClass(Class<?> clase) {
        String[] pk = clavesPrimarias.get(clase.getSimpleName().toUpperCase());
        return pk != null ? pk : new String[]{"id"};
    }

    /**
     * Tipos que se guardan directamente en una columna.
     */
    public static boolean isPrimitiveType(Class<?> clase) {
        return clase.equals(String.class) || clase.equals(Integer.class) || clase.equals(Long.class)
                || clase.equals(Short.class) || clase.equals(Double.class) || clase.equals(Float.class)
                || clase.equals(Boolean.class) || clase.equals(int.class) || clase.equals(long.class)
                || clase.equals(short.class) || clase.equals(double.class) || clase.equals(float.class);
    }

    /**
     * Convierte valor al tipo dado (String, numeros, Boolean o enum). Null si no se puede.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object objectCastingPrimitive(Type tipo, Object valor) {
        if (valor == null) {
            return null;
        }
        String str = valor.toString();
        try {
            if (tipo.equals(String.class)) {
                return str;
            } else if (tipo.equals(Integer.class) || tipo.equals(int.class)) {
                return valor instanceof Number ? ((Number) valor).intValue() : Integer.valueOf(str.trim());
            } else if (tipo.equals(Long.class) || tipo.equals(long.class)) {
                return valor instanceof Number ? ((Number) valor).longValue() : Long.valueOf(str.trim());
            } else if (tipo.equals(Short.class) || tipo.equals(short.class)) {
                return valor instanceof Number ? ((Number) valor).shortValue() : Short.valueOf(str.trim());
            } else if (tipo.equals(Double.class) || tipo.equals(double.class)) {
                return valor instanceof Number ? ((Number) valor).doubleValue() : Double.valueOf(str.trim());
            } else if (tipo.equals(Float.class) || tipo.equals(float.class)) {
                return valor instanceof Number ? ((Number) valor).floatValue() : Float.valueOf(str.trim());
            } else if (tipo.equals(Boolean.class) || tipo.equals(boolean.class)) {
                if (valor instanceof Number) return ((Number) valor).intValue() != 0;
                return "1".equals(str.trim()) || "true".equalsIgnoreCase(str.trim());
            } else if (tipo instanceof Class && ((Class<?>) tipo).isEnum()) {
                return Enum.valueOf((Class<? extends Enum>) tipo, str);
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException incluida: valor que no encaja en el tipo
            e.printStackTrace();
            return null;
        }
        return valor;
    }
}
