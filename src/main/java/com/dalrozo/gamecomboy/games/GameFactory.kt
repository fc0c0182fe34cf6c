/*
 * Supplies sheet data for GamePool by building it through SheetController with the current
 * sampleSize; a shared, reassignable instance lives in the companion.
 */
package com.dalrozo.gamecomboy.games

import android.content.Context
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData
import com.dalrozo.gamecomboy.sheet_datas.SheetController

open class GameFactory : GamePool() {

    companion object {
        var instance : GameFactory = GameFactory()
    }

    open var sampleSize : Int = 1

    override fun borrowObject(context: Context, gameIdx: Int): GameSheetData? {
        return SheetController.createGameSheetData(context, gameIdx, sampleSize)
    }
}
