/*
 * Caches sheet data per game index: getObject returns a cached entry, or asks the subclass's
 * borrowObject to create one and caches it when non-null.
 */
package com.dalrozo.gamecomboy.games

import android.content.Context
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData

abstract class GamePool {
    private val gameMap = hashMapOf<Int, GameSheetData>()

    abstract fun borrowObject(context: Context, gameIdx: Int) : GameSheetData?

    fun removeObject(gameIdx: Int) {
        gameMap.remove(gameIdx)
    }

    fun putObject(gameIdx: Int, gameSheetData: GameSheetData) {
        gameMap[gameIdx] = gameSheetData
    }

    fun getObject(context: Context, gameIdx: Int) : GameSheetData? {
        if (gameMap.containsKey(gameIdx)) {
            gameMap[gameIdx]?.let {
                return it
            }
        }

        // A null result is not cached, so the next getObject call for that index tries
        // borrowObject again.
        val borrowSheetData = borrowObject(context, gameIdx)
        if (borrowSheetData != null) {
            gameMap[gameIdx] = borrowSheetData
            return borrowSheetData
        }

        return null
    }
}
