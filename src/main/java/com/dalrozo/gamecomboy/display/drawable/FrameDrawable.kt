/*
 * Keeps an ordered list of bitmaps as the frames of an ImageDrawable, with frame 0 serving as the
 * plain image and frame lookups clamped to the ends of the list.
 */
package com.dalrozo.gamecomboy.display.drawable

import android.graphics.Bitmap
import kotlin.math.max
import kotlin.math.min

open class FrameDrawable(
    private var bitmapList: List<Bitmap>
) : ImageDrawable(bitmapList.firstOrNull()) {

    val frameImages: List<Bitmap>
        get() = bitmapList

    open fun getImage(frame: Int): Bitmap? {
        return bitmapList[clamp(frame)]
    }

    operator fun iterator(): Iterator<Bitmap> {
        return bitmapList.iterator()
    }

    fun changeBitmapImages(frameImageList: ArrayList<Bitmap>) {
        bitmapList = frameImageList
    }

    override val image: Bitmap?
        get() = getImage(0)

    /**
     * With 4 frames, -3 clamps to 0 and 9 to 3; on an empty list the result is -1, so getImage
     * throws.
     */
    fun clamp(frame: Int): Int {
        val newFrame = max(frame, 0)
        return min(newFrame, bitmapList.size - 1)
    }

    fun size(): Int {
        return bitmapList.size
    }

    override fun duplicate(): ImageDrawable {
        return duplicateFrames()
    }

    open fun duplicateFrames(): FrameDrawable {
        // The list is copied but the bitmaps are shared, so each copy can replace its own list.
        return FrameDrawable(ArrayList(bitmapList))
    }
}
