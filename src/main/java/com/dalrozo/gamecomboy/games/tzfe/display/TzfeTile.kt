/*
 * Shows one tile of a number-tile game as a frame clip that stays on the frame equal to tileNum.
 * Stepping past the last image wraps the number to zero.
 */
package com.dalrozo.gamecomboy.games.tzfe.display

import android.graphics.Bitmap

import com.dalrozo.gamecomboy.display.FrameClip

import java.util.ArrayList

class TzfeTile(var frameImageList: ArrayList<Bitmap>) :
    FrameClip(frameImageList = frameImageList) {

    var tileNum = 0
        set(value) {
            stopFrame(frame = value)
            field = value
        }

    /**
     * Steps to the next image, so with three images 2 wraps to 0.
     */
    fun nextTileNum() {
        tileNum++
        if (tileNum >= frameImageList.size) {
            tileNum = 0
        }
        stopFrame(frame = tileNum)
    }

}
