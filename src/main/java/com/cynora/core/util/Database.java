/*
 * Maps model objects to and from SQLite rows by reflection, with table names taken from uppercased
 * class simple names and columns taken from field names. getObjectByCursor builds an object from
 * the cursor's current row. saveData picks the table and passes the object, or each element of a
 * Vector, to insert. insert writes the non-null public fields in one INSERT OR REPLACE and first
 * recurses into Vector fields. initializeField and initialize give fields neutral defaults. Errors
 * are printed and turned into null, false or -1 instead of being thrown.
 */
package com.cynora.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.core.app.ws.SerializableObject;
import com.cynora.core.app.ws.SerializableObjectDb;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Vector;

public class Database {

    /**
     * The caller must have moved the cursor onto a row. The method returns a new instance of clase
     * with its matching declared fields filled, or null when the class cannot be instantiated.
     */
    public static Object getObjectByCursor(SQLiteDatabase db, Class clase, Cursor c){
        Object objeto = null;
        try {
            // Needs a no-argument constructor this class can call; otherwise the outer catch
            // prints the error and the method returns null.
            objeto = clase.newInstance();
            for (int i = 0; i < clase.getDeclaredFields().length; i++) {
                Field field = clase.getDeclaredFields()[i];
                Type tipo = field.getType();
                Class<?> clasePropiedad = (Class<?>)tipo;
                Object valorPropiedad = null;
                Integer indiceCol = -1;
                // Vector fields never look up a column, so their index stays -1 and they are left
                // as the constructor made them.
                if(!clasePropiedad.isAssignableFrom(Vector.class)){
                    indiceCol = c.getColumnIndex(field.getName());
                }
                if(indiceCol > -1){
                    // Wrapper types and enums take their value from the column. Any other field
                    // type that has a matching column gets a fresh instance instead.
                    if(tipo.equals(String.class) || tipo.equals(Integer.class) ||tipo.equals(Double.class) ||tipo.equals(Float.class) || tipo.equals(Boolean.class) || (clasePropiedad.isEnum())){
                        if(tipo.equals(String.class)){
                            // getString returns null for a NULL cell, and the check below then
                            // turns that into an empty string.
                            valorPropiedad = c.getString(indiceCol);
                        }else if(tipo.equals(Integer.class)){
                            valorPropiedad = c.getInt(indiceCol);
                        }else if(tipo.equals(Double.class)){
                            valorPropiedad = c.getDouble(indiceCol);
                        }else if(tipo.equals(Float.class)){
                            valorPropiedad = c.getFloat(indiceCol);
                        }
                        else if(tipo.equals(Boolean.class)){
                            int intBool = c.getInt(indiceCol);
                            // Only a stored 1 reads as true; any other stored integer reads as
                            // false.
                            valorPropiedad = intBool == 1 ? true : false;
                        }else if((clasePropiedad.isEnum())){
                            valorPropiedad = SerializableObject.objectCastingPrimitive(tipo, c.getString(indiceCol));
                        }
                        // On a null value initializeField writes the type's default, and the set
                        // below is skipped because valorPropiedad is still null.
                        if (valorPropiedad == null) {
                            initializeField(objeto, field);
                        }
                    }else{
                        try {
                            // The column's content is not used here: the field only receives an
                            // empty object. An IllegalAccessException from this call goes to the
                            // outer catch and makes the whole call return null.
                            valorPropiedad = clasePropiedad.newInstance();
                        } catch (IllegalArgumentException | InstantiationException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                if(valorPropiedad != null){
                    try {
                        // No setAccessible call is made, so a field this class cannot access
                        // throws IllegalAccessException here. The error is printed and the field
                        // keeps its constructed value.
                        field.set(objeto, valorPropiedad);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }//for Campos de la clase
            return clase.cast(objeto);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * saveData Guarda el contenido del objeto o vector de objetos en base de datos
     * @param db Este objeto representa la base de datos
     * @param objetoDatos objeto con valores o array de valores que se quieren guardar en base de datos
     * @return resultado de la operacion: true OK, false ERROR
     */
    public static Boolean saveData(SQLiteDatabase db, Object objetoDatos){
        // A null object returns false. A null db skips all work and reaches the final return,
        // which also gives false.
        if (objetoDatos == null) {
            return false;
        } else {
            Class claseObjeto = objetoDatos.getClass();
            if (db != null) {
                try {
                    //Object clase que guardaremos en base de datos
                    if (!(objetoDatos instanceof Vector)) {
                        //Object es la clase principal del objeto
                        String tableName = claseObjeto.getSimpleName().toUpperCase();
                        return (Database.insert(db, tableName, objetoDatos) != -1);
                    }else{
                        boolean parada = false;
                        // The element class comes from SerializableObject's class mapping for the
                        // Vector's own class. Every element is cast to that class and saved in its
                        // table.
                        Class<?> claseElementos = SerializableObject.getClassMappingByName(SerializableObject.getMapeosClases(), claseObjeto);
                        //Objetos to the Db
                        for (int i = 0;i < ((Vector)objetoDatos).size() && !parada;i++) {
                            Object elemento = claseElementos.cast(((Vector)objetoDatos).get(i));
                            parada = Database.insert(db, claseElementos.getSimpleName().toUpperCase(), elemento) == -1;
                        }
                        if (parada) return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return db != null;
    }
    /**
     * Inserta en la tabla "tableName" el objeto "obj".
     * Utiliza reflexion (Más lento)
     * @param db               Objeto de la Base de datos
     * @param tableName        Table en el cual se insertara
     * @param obj              Objeto que se inserta
     * @return 1 si se ejecuta la sentencia, -1 si falla
     */
    public static int insert(SQLiteDatabase db, String tableName, Object obj){
        String strCampos = "";
        String strValues = "";
        Type tipo = null;
        Class<?> clasePropiedad;
        // getFields lists only public fields, inherited ones included, while getObjectByCursor
        // reads declared fields of the class itself.
        for (int i = 0; i < obj.getClass().getFields().length; i++) {
            Field field = obj.getClass().getFields()[i];
            tipo = field.getType();
            clasePropiedad = (Class<?>)tipo;
            Object valorAux = null;
            Object o = "";
            try {
                valorAux = field.get(obj);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Null fields are left out of the column list, so the table default applies. For
            // example, an APPLOG row saved without a count stores 10, and one without an id gets a
            // new AUTOINCREMENT value.
            if (valorAux != null) {
                // A Vector field is not a column. Each element is inserted into its own class's
                // table first, and one failed element makes this call return -1 before this row is
                // written.
                if (valorAux != null && valorAux instanceof Vector) {
                    Class<?> claseElementos = SerializableObject.getClassMappingByName(SerializableObject.getMapeosClases(), clasePropiedad);
                    Object elemV;
                    for (int iV = 0; iV < ((Vector)valorAux).size(); iV++) {
                        elemV = claseElementos.cast(((Vector)valorAux).get(iV));
                        if (Database.insert(db, claseElementos.getSimpleName().toUpperCase(), elemV) == -1) return -1;
                    }
                }else if(SerializableObject.isPrimitiveType(clasePropiedad)){
                    try {
                        o = field.get(obj);
                        // Booleans are written as the quoted text '1' or '0', which
                        // getObjectByCursor reads back with getInt.
                        if (tipo.equals(Boolean.class)) {
                            if(o==null)
                                o="NULL";
                            else{
                                if((Boolean)o==true){
                                    o="'1'";
                                }else{
                                    o="'0'";
                                }
                            }
                        }else if(tipo.equals(String.class)){

                            if(o==null)
                                o="NULL";
                            else{
                                String strO = (String)o;
                                // Single quotes are doubled and the value is wrapped in quotes, so
                                // O'Brien becomes 'O''Brien' in the SQL text.
                                strO=strO.replaceAll("'", "''");
                                o="'"+strO+"'";
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Before the first column both accumulators still hold their initial literal,
                    // so the first column gets no comma and each later one is preceded by one.
                    strCampos += (strCampos != "" ? "," : "");
                    strValues += (strValues != "" ? "," : "");
                    strCampos += field.getName();
                    // Other simple types such as Integer go in unquoted through toString, so 42 is
                    // written as 42. If re-encoding throws, SQL null is written instead.
                    if(o!=null){
                        try {
                            byte[] bytes = o.toString().getBytes("UTF8");
                            strValues += new String(bytes,"UTF8");
                        } catch (Exception e) {
                            e.printStackTrace();
                            strValues += "null";
                        }
                    }else{
                        strValues += o;
                    }
                }else{
                    // For a field holding a SerializableObjectDb, only its primary key is stored.
                    // Each key field becomes a column named from the lowercased class name plus
                    // the key, so key id on class User gives column user_id with its value quoted.
                    // Other complex values add no column.
                    Object objComplejo;
                    try {
                        objComplejo = field.get(obj);
                        if(!(objComplejo instanceof Vector)){
                            if(SerializableObjectDb.class.isAssignableFrom(objComplejo.getClass())){
                                String[] campoPK = SerializableObject.getPrimaryKeyByClass(objComplejo.getClass());
                                String campoRef = "";
                                String valorCampoRef = "";
                                try {
                                    for (int iCamposPK = 0;iCamposPK < campoPK.length; iCamposPK++) {
                                        campoRef = objComplejo.getClass().getSimpleName().toLowerCase()+"_"+campoPK[iCamposPK];
                                        Field fieldPK = objComplejo.getClass().getField(campoPK[iCamposPK]);
                                        valorCampoRef = fieldPK.get(objComplejo).toString();
                                        strCampos += (strCampos != "" ? "," : "");
                                        strValues += (strValues != "" ? "," : "");
                                        strCampos += campoRef;
                                        if(valorCampoRef!=null){
                                            try {
                                                byte[] bytes = valorCampoRef.toString().getBytes("UTF8");
                                                strValues += "'"+new String(bytes,"UTF8").replaceAll("'", "''")+"'";
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                strValues += "null";
                                            }
                                        }else{
                                            strValues += "null";
                                        }
                                        System.out.println("aaaaa");
                                    }//for PK composicion
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }//Colecciones
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }//if(valorAux != null)
        }//for Properties
        try {
            // INSERT OR REPLACE overwrites any row with the same primary key, so saving an object
            // twice leaves one row. If no column was collected, both lists are empty, SQLite
            // rejects the statement and the method returns -1.
            String sql = "INSERT OR REPLACE INTO " + tableName + "(" + strCampos + ") VALUES " + "(" + strValues + ")";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }//end insert
    /**
     * Sets a field to a neutral value: an empty string for String, zero for Integer, Double or
     * Float, false for Boolean, null for enums, and a new no-argument instance for any other type.
     * If that construction fails, the field is set to null.
     */
    public static void initializeField(Object obj, Field field) {
        Type tipo = field.getType();
        Class<?> clasePropiedad = (Class<?>) tipo;
        Object o = null;
        if (tipo.equals(String.class) || tipo.equals(Integer.class) ||tipo.equals(Double.class) ||tipo.equals(Float.class) || tipo.equals(Boolean.class) || (clasePropiedad.isEnum())) {
            if (tipo.equals(String.class)) {
                o = "";
            }else if (tipo.equals(Integer.class) || tipo.equals(Double.class) || tipo.equals(Float.class)) {
                o = SerializableObject.objectCastingPrimitive(tipo, 0);
            } else if (tipo.equals(Boolean.class)) {
                o = false;
            }
        }else{
            try {
                o = clasePropiedad.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        try {
            field.set(obj, o);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies initializeField to every declared field of the object's own class, so each field
     * gets the same defaults and the same access rules on set.
     */
    public static void initialize(Object obj) {
        for (int i = 0; i < obj.getClass().getDeclaredFields().length; i++) {
            Field field = obj.getClass().getDeclaredFields()[i];
            Database.initializeField(obj, field);
        }
    }

}
