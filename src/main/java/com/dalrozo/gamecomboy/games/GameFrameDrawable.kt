package com.dalrozo.gamecomboy.games

import android.graphics.Bitmap
import com.dalrozo.gamecomboy.display.drawable.FrameDrawable
import com.dalrozo.gamecomboy.display.drawable.ImageDrawable
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData

/**
 * The sheet data for key must exist at construction, or the !! throws NullPointerException.
 */
class GameFrameDrawable(key: String, gameSheetData: GameSheetData) : FrameDrawable(gameSheetData.getSheetData(key)!!) {

    var key: String = key
        set(value) {
            field = value
            applyGameSheetData(gameSheetData)
        }

    var gameSheetData: GameSheetData = gameSheetData
        set(value) {
            field = value
            // field is assigned first, so applyGameSheetData sees equal values and does not call
            // this setter again.
            applyGameSheetData(value)
        }

    override fun getImage(frame: Int): Bitmap? {
        // The image is looked up on every call, so a changed key or sheet data takes effect
        // immediately. Out-of-range frames are clamped, as in FrameDrawable.
        val data = gameSheetData.getSheetData(key)
        return data?.get(frame.coerceIn(0, data.size - 1))
    }

    fun applyGameSheetData(gameSheetData: GameSheetData?) {
        if (gameSheetData != null && this.gameSheetData != gameSheetData) {
            this.gameSheetData = gameSheetData
        }
        // The frame list follows the current key and sheet data, for size, iterator and duplicate.
        this.gameSheetData.getSheetData(key)?.let { changeBitmapImages(it) }
    }

    override fun duplicateFrames(): GameFrameDrawable {
        // The clone shares the same gameSheetData instance.
        return GameFrameDrawable(key, gameSheetData)
    }
}
