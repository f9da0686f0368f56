/*
 * Sets the Z_MAX of entity ent's Z_PRIMARYKEY row to the largest Z_PK in the given table, using
 * the database passed in; an empty table gives 0 through IFNULL.
 */
package com.velrevio.checkbookwiz.utils;

import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps Z_PRIMARYKEY.Z_MAX of an entity at the largest Z_PK of its table.
 */
public class ZMAXUtils {
    private final SQLiteDatabase database;

    public ZMAXUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public void updateZ_PRIMARYKEY(String table, int ent) {
        database.execSQL("UPDATE Z_PRIMARYKEY SET Z_MAX=(SELECT IFNULL(MAX(Z_PK),0) FROM " + table + ") WHERE Z_ENT=?",
                new Object[]{ent});
    }
}
