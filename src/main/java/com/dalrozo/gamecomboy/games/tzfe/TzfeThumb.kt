package com.dalrozo.gamecomboy.games.tzfe

import android.content.Context
import android.graphics.Point

import com.dalrozo.gamecomboy.games.IThumbnail
import com.dalrozo.gamecomboy.games.tzfe.display.TzfeTile

class TzfeThumb(context: Context) : TzfeGame(context), IThumbnail {
    override fun initDisplayObject() {
        super.initDisplayObject()
    }

    override fun reset() {
        super.reset()
        // After the base reset, fixed tiles advanced zero to three steps are added in the top row,
        // and one advanced four steps below its right end.
        addTile(Point(), createTileView(0), false)
        addTile(Point(1, 0), createTileView(1), false)
        addTile(Point(2, 0), createTileView(2), false)
        addTile(Point(3, 0), createTileView(3), false)
        addTile(Point(3, 1), createTileView(4), false)
    }

    fun createTileView(tileNum:Int): TzfeTile {
        val tile = createTileView()
        // Each call advances a fresh tile tileNum times, so 0 keeps the starting number.
        for (i in 0 until tileNum) {
            tile.nextTileNum()
        }
        return tile
    }


    override fun initThumbnailStage(width: Int, height: Int) {
        initStage()
        insideScreen(width, height)
    }
    override fun randomTile() {
        // the thumbnail shows only its fixed tiles
    }
}
