package com.cynora.core.content.obj;

import com.cynora.core.app.ws.SerializableObjectDb;

/*
 * A past search text, saved in SEARCHES (search is the primary key).
 */
public class Searches extends SerializableObjectDb {

    public String search;

    public Searches() {
    }

    public String getSearch() {
        return search;
    }
    public void setSearch(String search) {
        this.search = search;
    }
}
