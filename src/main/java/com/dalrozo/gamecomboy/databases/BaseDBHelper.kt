/*
 * Base for single-table helpers over SQLiteOpenHelper. A subclass names its table through
 * getTableName, and insert, update, delete and select run against that table on the writable
 * database. select builds raw SQL from a selector, an optional WHERE body and a trailing clause,
 * and query maps each cursor row through the caller's parser. The companion converts between
 * Calendar values and dateFormat strings.
 */
package com.dalrozo.gamecomboy.databases

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

abstract class BaseDBHelper : SQLiteOpenHelper {
    constructor(context: Context?, databaseName: String, version: Int) : super(
        context,
        databaseName,
        null,
        version
    )

    companion object {
        var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        private var prevDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        // Returns today's date at 00:00:00.000 in the default time zone.
        fun zeroTimeCalendar(): Calendar {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            return calendar
        }

        // A null calendar formats the current moment.
        fun calendarToString(calender: Calendar?): String {
            val calendar = if (calender == null) Calendar.getInstance() else calender
            return dateFormat.format(calendar.time)
        }

        // Tries the pattern with seconds first. An exception from the minute-only retry is not
        // caught. If a parse yields null, the calendar keeps the current time.
        fun stringToCalender(dateStr: String): Calendar {
            val calendar = Calendar.getInstance()
            try {
                val date = dateFormat.parse(dateStr)
                date?.let { calendar.time = date }
            } catch (e: Exception) {
                // Fall back to the older format without seconds
                val date = prevDateFormat.parse(dateStr)
                date?.let { calendar.time = date }
            }

            return calendar
        }
    }

    abstract fun getTableName(): String
    override fun onCreate(db: SQLiteDatabase?) {}
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    fun insert(values: ContentValues): Long {
        val db = this.writableDatabase
        return db.insert(getTableName(), null, values)
    }

    fun update(values: ContentValues, where: String): Int {
        val db = this.writableDatabase
        return db.update(getTableName(), values, where, null)
    }

    fun delete(where: String): Int? {
        val db = this.writableDatabase
        return db.delete(getTableName(), where, null)
    }

    /**
     * Shorthand that selects every column.
     */
    fun <T> select(where: String = "", etc: String = "", parser: (Cursor) -> T): ArrayList<T> {
        return select("*", where, etc, parser)
    }

    fun <T> select(
        selector: String = "",
        where: String = "",
        etc: String = "",
        parser: (Cursor) -> T
    ): ArrayList<T> {
        // An empty where adds no clause, and otherwise it gets a WHERE prefix. For example, where
        // idx='3' with etc ORDER BY idx on table game gives select * from game  WHERE idx='3'
        // ORDER BY idx.
        val additionalWhere = if (where == "") where else " WHERE $where"

        return query(
            "select $selector from ${getTableName()} $additionalWhere $etc",
            null,
            parser
        )
    }

    fun execSQL(queryStr: String) {
        val db = this.writableDatabase
        return db.execSQL(queryStr)
    }

    fun <T> query(queryStr: String, selectionArgs: Array<String>?, parser: (Cursor) -> T): ArrayList<T> {
        val db = this.writableDatabase
        val cursor = db.rawQuery(queryStr, selectionArgs)

        val result = ArrayList<T>()

        // On an empty result, moveToFirst leaves the cursor after the last row, so nothing is
        // added. The parser reads only the current row and must not move the cursor, or rows are
        // skipped.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            result.add(parser(cursor))
            cursor.moveToNext()
        }
        cursor.close()

        return result
    }
}
