/*
 * Defines and maintains the local SQLite schema through SQLiteOpenHelper. The same five-table
 * creation runs on first open and again on any version upgrade. Every statement uses IF NOT
 * EXISTS, so creation can be repeated and an upgrade only adds tables that are missing, leaving
 * existing columns and rows as they are. Table names match the uppercased simple class names that
 * Database uses (AppLog to APPLOG), and columns must carry the model field names for reflective
 * inserts and reads to line up.
 */
package com.cynora.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynora.core.util.Constants;

import java.util.Vector;

/**
 * Clase que gestiona las diferentes versiones de la base de datos. Se crean las tablas iniciales y se actualiza la estructura para futuras versiones.
 *
 */
public class TyngoSQLiteHelper extends SQLiteOpenHelper {

    private String sqlCreateTablaSESSION = "CREATE TABLE IF NOT EXISTS APPSESSION (id INTEGER PRIMARY KEY AUTOINCREMENT, session_token TEXT, session_name TEXT, user_uid TEXT, created_at TEXT)";
    private String sqlCreateTablaLOGINCACHE = "CREATE TABLE IF NOT EXISTS APPLOGINCACHE (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, password TEXT, session_id TEXT, created_at TEXT)";
    private String sqlCreateTablaUSER = "CREATE TABLE IF NOT EXISTS USER (id INTEGER PRIMARY KEY, email TEXT, slug TEXT, username TEXT, avatar TEXT, created_at TEXT, active INTEGER, user_type TEXT, facebook_token TEXT, twitter_token TEXT, account_type TEXT, role INTEGER, updated_at TEXT)";
    /**
     * Rows inserted without a count get Constants.INSTRUCCIONES_COUNT, 10. Database.insert leaves
     * null fields out of the statement, so a null count ends up as 10.
     */
    private String sqlCreateTablaLOG = "CREATE TABLE IF NOT EXISTS APPLOG (id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, session_id TEXT, copia_local TEXT, count INTEGER default " + Constants.INSTRUCCIONES_COUNT + ")";
    /**
     * The search text is the key, so saving the same text again through INSERT OR REPLACE still
     * leaves a single row.
     */
    private String sqlCreateTablaSearches = "CREATE TABLE IF NOT EXISTS SEARCHES (search TEXT PRIMARY KEY)";
    private Context contexto;

    public TyngoSQLiteHelper(Context contexto, String nombre, SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
        this.contexto = contexto;
    }

    public TyngoSQLiteHelper(Context contexto) {
        // Opens the database file TYNGO_DB at schema version 1; a higher version passed to the
        // other constructor triggers onUpgrade.
        this(contexto, "TYNGO_DB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        createTables(db);
    }

    /**
     * Drops all five tables. createTables must run afterwards, or later reads and inserts fail on
     * the missing tables.
     */
    public void clearTables(SQLiteDatabase db) {
        Vector<String> v = new Vector<String>();
        v.add("APPSESSION");
        v.add("USER");
        v.add("APPLOGINCACHE");
        v.add("APPLOG");
        v.add("SEARCHES");
        String sql = "";

        for (int i = 0; i < v.size(); i++) {
            sql = "DROP TABLE IF EXISTS "+v.get(i);
            db.execSQL(sql);
        }
    }

    public void createTables(SQLiteDatabase db) {
        db.execSQL(sqlCreateTablaSESSION);
        db.execSQL(sqlCreateTablaUSER);
        db.execSQL(sqlCreateTablaLOGINCACHE);
        db.execSQL(sqlCreateTablaLOG);
        db.execSQL(sqlCreateTablaSearches);
    }
}
