/*
 * Reads local SQLite data for the app. Each static method gets the database from
 * CynoraApplication, runs raw SQL on one table and turns rows into model objects through
 * Database.getObjectByCursor, which fills fields from columns of the same name. The cursor is
 * closed before returning. No match gives null from the single-row lookups, and an empty table
 * gives an empty Vector.
 */
package com.cynora.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynora.core.app.CynoraApplication;
import com.cynora.core.content.obj.AppLog;
import com.cynora.core.content.obj.AppLoginCache;
import com.cynora.core.content.obj.Searches;
import com.cynora.core.util.Database;

import java.util.Vector;

public class CynoraData{

    /**
     * DESC with LIMIT 1 keeps only the row with the highest id, the newest AUTOINCREMENT row; the
     * result is null when APPLOG is empty.
     */
    public static AppLog getLastLog(Context contexto) {
        SQLiteDatabase db = CynoraApplication.getDbReadable(contexto);
        String sql = "SELECT * FROM APPLOG ORDER BY id DESC LIMIT 1";
        Cursor c = db.rawQuery(sql, null);
        AppLog log = null;
        if (c.moveToFirst()) {
            log = (AppLog) Database.getObjectByCursor(db, AppLog.class, c);
        }
        c.close();
        return log;
    }
    public static AppLoginCache getLastLoginEmail(Context contexto, String session_id) {
        SQLiteDatabase db = CynoraApplication.getDbReadable(contexto);
        String sql = "SELECT * FROM APPLOGINCACHE WHERE session_id = ?";
        // String.valueOf turns a null session_id into the text "null", so only rows that store
        // that text would match.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(session_id)});
        AppLoginCache loginCache = null;
        if (c.moveToFirst()) {
            loginCache = (AppLoginCache) Database.getObjectByCursor(db, AppLoginCache.class, c);
        }
        c.close();
        return loginCache;
    }

    public static Vector<Searches> getSearches(Context contexto) {
        SQLiteDatabase db = CynoraApplication.getDbReadable(contexto);
        String sql = "SELECT * FROM SEARCHES";
        Cursor c = db.rawQuery(sql, null);
        Vector<Searches> list = new Vector<>();
        if (c.moveToFirst()) {
            do {
                // An element can be null, because getObjectByCursor returns null when the class
                // cannot be instantiated.
                Searches searches = (Searches)  Database.getObjectByCursor(db, Searches.class, c);
                list.add(searches);
            } while(c.moveToNext());
        }
        c.close();
        return list;
    }

    public static void deleteSearch(Context contexto, String id) {
        SQLiteDatabase db = CynoraApplication.getDbReadable(contexto);
        // Rows are matched on the search text, which is the table's primary key, so at most one
        // row is removed.
        db.delete("SEARCHES", "search=?", new String[]{String.valueOf(id)});
    }
}
