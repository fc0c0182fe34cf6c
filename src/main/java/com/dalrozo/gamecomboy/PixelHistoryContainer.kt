/*
 * Applies a recorded list of pixel colors to a bitmap and returns the inverse record: each
 * in-bounds point with the color it held before. Drawing that returned container restores the
 * bitmap.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap

open class PixelHistoryContainer {

    private var pixelHistoryList: ArrayList<PixelHistory>? = null
    var frameIndex: Int = 0


    constructor(frameIndex: Int) {
        this.frameIndex = frameIndex
    }

    constructor(pixelHistoryList: ArrayList<PixelHistory>, frameIndex: Int) : this(frameIndex) {
        this.pixelHistoryList = pixelHistoryList
    }


    open fun draw(bitmap: Bitmap): PixelHistoryContainer {
        val pixelHistories = arrayListOf<PixelHistory>()
        pixelHistoryList?.forEach {
            val point = it.point
            // Points outside the bitmap are skipped and left out of the returned record.
            if(point.x > -1 && point.x < bitmap.width && point.y > -1 && point.y < bitmap.height) {
                val pixel = bitmap.getPixel(point.x, point.y)
                bitmap.setPixel(point.x, point.y, it.color)

                // The same Point object is reused in the returned record.
                pixelHistories.add(PixelHistory(point, pixel))
            }
        }
        return PixelHistoryContainer(pixelHistories, frameIndex)
    }
}
