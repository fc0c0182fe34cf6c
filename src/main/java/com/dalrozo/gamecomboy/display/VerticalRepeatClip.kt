/*
 * Fills a rect with a vertical column of FrameClips cycling through the frames of a FrameDrawable.
 * The column is enough clips to cover the rect's height plus two more. Each update calls rolling,
 * which moves any clip whose top has passed below the rect to the top of the column. rollingY
 * tracks the top edge of that column. reset rebuilds the column from scratch.
 */
package com.dalrozo.gamecomboy.display

import android.graphics.RectF
import com.dalrozo.gamecomboy.display.drawable.FrameDrawable

/**
 * Vertically repeating view built from the frames of a FrameDrawable.
 */
open class VerticalRepeatClip : DisplayGroup {
    override val width: Int
        get() = rect.width().toInt()

    override val height: Int
        get() = rect.height().toInt()

    var rect = RectF()
    var contentView = DisplayGroup()
    var frameDrawable: FrameDrawable
    var rollingY = 0f

    constructor(frameDrawable: FrameDrawable) {
        this.frameDrawable = frameDrawable
        addView(contentView)
    }

    open fun createFrameClip(drawable: FrameDrawable): FrameClip {
        return FrameClip(drawable).apply {
            pivotX = 0f
            pivotY = 0f
        }
    }

    override fun update(delta: Int) {
        super.update(delta)
        rolling()
    }


    /**
     * Places this view at the given rect and fills it with content.
     *
     * @param rect display area
     */
    fun displayArea(rect: RectF) {
        this.rect = rect

        x = rect.left
        y = rect.top
        initContentView(rect)
    }

    open fun rolling() {


        for (v in contentView.viewGroupList) {
            // The clip's top is measured in this view's space by adding contentView's offset.
            if (contentView.y + v.y > rect.height()) {
                onContentGoOut(v)
            }
        }
    }

    /**
     * The offsets must be zeroed before rebuilding, or the new clips would start shifted.
     */
    fun reset() {
        contentView.removeAllView()
        contentView.y = 0f
        rollingY = 0f
        initContentView(rect)
    }

    open fun onContentGoOut(view: DisplayObject) {

        // rollingY starts at 0, so the first recycled clip lands at minus its height and each
        // later one stacks above it.
        rollingY -= view.height.toFloat()
        view.y = rollingY
    }

    open fun initContentView(rect: RectF) {

        //init drawable frames to content data

        var minHeight = frameDrawable.image?.height ?: 0

        for (bitmap in frameDrawable) {
            minHeight = Math.min(minHeight, bitmap.height)
        }

        //init frame roll
        val frameCounter = (Math.rint((rect.height() / minHeight).toDouble()).toFloat() + 2).toInt()
        var nextY = 0f

        for (i in 0 until frameCounter) {
            val fc = createFrameClip(frameDrawable)
            // Frames repeat in order: with 3 frames, clips take frames 0, 1, 2, 0, 1.
            fc.frame = i % frameDrawable.size()
            fc.y = nextY
            fc.tag = "bg"
            contentView.addView(fc)
            nextY += fc.height.toFloat()
        }

        rolling()

    }

}
