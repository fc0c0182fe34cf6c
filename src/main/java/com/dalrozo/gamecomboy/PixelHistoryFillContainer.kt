/*
 * Replaces a whole bitmap with a stored pixel array and returns a container holding the previous
 * pixels, so each draw can be undone by drawing its result. The stored array must hold at least
 * width × height values.
 */
package com.dalrozo.gamecomboy

import android.graphics.Bitmap

class PixelHistoryFillContainer : PixelHistoryContainer {

    private var pixels: IntArray? = null

    constructor(frameIndex: Int) : super(frameIndex)
    constructor(pixels: IntArray, frameIndex: Int) : this(frameIndex) {
        this.pixels = pixels
    }

    override fun draw(bitmap: Bitmap): PixelHistoryContainer {
        val width = bitmap.width
        val height = bitmap.height
        val container = IntArray(width * height)
        bitmap.getPixels(container, 0, width, 0, 0, width, height)

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)

        return PixelHistoryFillContainer(container, frameIndex)
    }
}
