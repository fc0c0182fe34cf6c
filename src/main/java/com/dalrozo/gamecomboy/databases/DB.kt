/*
 * Caches one BaseDBHelper per database name for the process, created on first request with the
 * context given at that time. Only GameDBHelper.DATABASE_NAME maps to a helper. Any other key
 * returns null and is not cached, so a later call tries again.
 */
package com.dalrozo.gamecomboy.databases

import android.content.Context
import java.util.HashMap

class DB {
    companion object {
        private var dbMap = HashMap<String, BaseDBHelper>()

        private fun createDB(context: Context, key: String): BaseDBHelper? {
            return when (key) {
                GameDBHelper.DATABASE_NAME -> {
                    GameDBHelper(context)
                }
                else -> {
                    null
                }
            }
        }

        fun get(context: Context, key: String): BaseDBHelper? {
            if (dbMap.containsKey(key)) {
                return dbMap[key]
            }

            val db = createDB(context, key)
            if(db != null) {
                dbMap[key] = db
                return db
            }

            return null
        }

        fun getGameDB(context: Context) : GameDBHelper {
            // The cast holds because this name always creates a GameDBHelper.
            return get(context, GameDBHelper.DATABASE_NAME) as GameDBHelper
        }
    }
}
