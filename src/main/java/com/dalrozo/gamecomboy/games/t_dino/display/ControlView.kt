/*
 * Builds a horizontally repeating strip of FrameClips drawn from one frame key of the sheet data:
 * the constructor fills the object pool, reset moves attached children back into it, and
 * applyGameSheetData rebinds attached clips to a new sheet while pooled ones keep the old one.
 */
package com.dalrozo.gamecomboy.games.t_dino.display

import android.graphics.Bitmap

import com.dalrozo.gamecomboy.display.FrameClip
import com.dalrozo.gamecomboy.display.HorizontalRepeatClip
import com.dalrozo.gamecomboy.games.GameFrameDrawable
import com.dalrozo.gamecomboy.sheet_datas.GameSheetData

open class ControlView(var gameSheetData: GameSheetData, private val frameKey:String, objectPoolSize: Int = 8) : HorizontalRepeatClip() {
    var callbackInitPosition: ((view: ControlView, stageWidth: Int, stageHeight: Int) -> Unit)? = null

    init {
        // fill the object pool with clips
        val images = getFrameImageList()
        if (images != null && objectPoolSize >= 0) {
            // The range is inclusive, so the default 8 yields nine clips; with 3 images their
            // stopped frames run 0, 1, 2, 0 and so on.
            for (i in 0..objectPoolSize) {
                val view = createViewInObjectPool(images)
                view.stopFrame(i % images.size)
                objectPool.add(view)
            }
        }
    }

    open fun initPosition(stageWidth: Int, stageHeight: Int) {
        // Does nothing unless a callback has been set.
        callbackInitPosition?.invoke(this, stageWidth, stageHeight)
    }

    fun reset() {
        // Removes from index 0 until empty, pooling only children that are FrameClips.
        while (numChildren() != 0) {
            (removeViewAt(0) as? FrameClip)?.let { view ->
                objectPool.add(view)
            }
        }
        // 背景を座標を初期位置に戻す。
        nextObjectX = 0
        x = 0f
    }

    open fun createViewInObjectPool(imageList: ArrayList<Bitmap>): FrameClip {
        val view = FrameClip(GameFrameDrawable(frameKey, gameSheetData))
        view.pivotY = 1f
        return view
    }

    fun applyGameSheetData(gameSheetData: GameSheetData) {
        this.gameSheetData = gameSheetData
        for (child in children) {
            getFrameImageList()?.let { (child as? FrameClip)?.changeBitmapImages(it) }
            ((child as? FrameClip)?.drawable as? GameFrameDrawable)?.applyGameSheetData(gameSheetData)
        }
    }

    private fun getFrameImageList():ArrayList<Bitmap>? {
        return gameSheetData.getSheetData(frameKey)
    }
}
