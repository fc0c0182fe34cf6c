/*
 * Stores games in one table: onCreate defines the columns, and select reads rows into GameColumns
 * with the newest update first. write updates the row with a given idx or inserts a new one when
 * none matches. All reads go through the BaseDBHelper select path, with a fixed descending order
 * on update_date_str.
 */
package com.dalrozo.gamecomboy.databases

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dalrozo.gamecomboy.databases.columns.GameColumns

class GameDBHelper : BaseDBHelper {
    companion object {
        const val DATABASE_NAME = "game.db"
        const val TABLE_NAME = "game"
    }
    override fun getTableName(): String {
        return TABLE_NAME
    }

    constructor(context: Context?) : super(context, DATABASE_NAME, 1)

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "CREATE TABLE ${getTableName()} " + "(idx integer primary key AUTOINCREMENT, " +
                    "game_key text, " +
                    "image_name text, " +
                    "update_date_str text, " +
                    "forked_from integer)"
        )
    }

    fun select(
        where: String = ""
    ): ArrayList<GameColumns> {
        // Sorting this text column gives time order as long as update_date_str holds
        // BaseDBHelper.dateFormat strings, whose fields are zero-padded and run from the year
        // down.
        return super.select(where, "ORDER BY update_date_str DESC") { cursor ->
            return@select GameColumns().apply {
                idx = cursor.getInt(cursor.getColumnIndex("idx"))
                game_key = cursor.getString(cursor.getColumnIndex("game_key"))
                image_name = cursor.getString(cursor.getColumnIndex("image_name"))
                update_date_str = cursor.getString(cursor.getColumnIndex("update_date_str"))
                forked_from = cursor.getInt(cursor.getColumnIndex("forked_from"))
            }
        }
    }

    /**
     * With the default -1, a call inserts unless a row with idx -1 exists. An existing idx is
     * updated in place, changing only the columns present in contentValues.
     */
    fun write(contentValues: ContentValues, idx: Int = -1) {
        if (findThemeColumns(idx) != null) {
            update(contentValues, "idx=$idx")
        } else {
            insert(contentValues)
        }
    }

    fun findThemeColumns(idx: Int): GameColumns? {
        // Returns null when no row has this idx.
        return select("idx='$idx'").firstOrNull()
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}
}
