/*
 * An animated image node that steps through a FrameDrawable's bitmaps over time. update adds each
 * delta to frameDelta and moves one frame ahead whenever frameGap has built up, wrapping to frame
 * 0 at the end. A negative frameGap, set by stopFrame, holds the current frame.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.Bitmap

import com.dalrozo.gamecomboy.display.drawable.FrameDrawable

import java.util.ArrayList

open class FrameClip(frameDrawable: FrameDrawable):ImageClip(frameDrawable) {

    constructor(frameImageList:ArrayList<Bitmap>):this(FrameDrawable(frameImageList))

    companion object {
        const val FRAME_GAP = 200
    }

    var frame = 0
    var frameDelta = 0F
    open var frameGap = FRAME_GAP

    fun getFrameDrawable():FrameDrawable? {
        return drawable as? FrameDrawable
    }

    fun changeBitmapImages(frameImageList:ArrayList<Bitmap>) {
        getFrameDrawable()?.changeBitmapImages(frameImageList)
    }

    override fun update(delta: Int) {
        super.update(delta)
        frameDelta += delta
        if(frameGap > -1 && frameDelta >= frameGap) {
            // Subtracting keeps the remainder, and at most one frame advances per update; e.g.
            // with a gap of 200, deltas totalling 450 advance one frame and leave 250.
            frameDelta -= frameGap.toFloat()
            nextFrame()
        }
    }

    fun stopFrame(frame:Int) {
        this.frame = frame
        frameGap = -1
    }

    open fun nextFrame() {
        var nextFrame = frame+1
        frame = getFrameDrawable()?.let {
            if(nextFrame >= it.size()) {
                nextFrame = 0
            }
            nextFrame
        } ?: run {
            0
        }
    }

    override val image: Bitmap? get() {
        // Falls back to the drawable's own image when the drawable is not a FrameDrawable or gives
        // null for this frame.
        return getFrameDrawable()?.getImage(frame) ?: run {
            return drawable.image
        }
    }
}
