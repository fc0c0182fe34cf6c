/*
 * Draws a number as a row of FrameClips built from the view's own FrameDrawable, with each clip
 * stopped on the frame equal to its digit. The clips live in displayGroup, whose parent is this
 * view, and display rebuilds that row on every call. Clips are reused by digit position from
 * numberPool. Reported width and height come from the row, not from the drawable.
 */
package com.dalrozo.gamecomboy.display

import com.dalrozo.gamecomboy.display.draw.IDrawer
import com.dalrozo.gamecomboy.display.drawable.FrameDrawable

class NumberView(frameDrawable: FrameDrawable) : ImageClip(frameDrawable) {

    var numberPadding = 0

    var displayGroup = DisplayGroup()

    private var numStr = ""

    init {
        displayGroup.parent = this
    }

    var numberPool = ArrayList<FrameClip>()

    /**
     * The clip for a given digit position is always the same pooled instance, and the pool only
     * grows, up to the longest number shown so far.
     */
    private fun createChildNumber(digitIndex: Int, number: Int): FrameClip {
        val frameClip = if (digitIndex < numberPool.size) {
            numberPool[digitIndex]
        } else {
            val frameDrawable = (drawable as FrameDrawable)
            FrameClip(frameDrawable).apply {
                pivotX = 0f
                pivotY = 0f
                numberPool.add(this)
            }
        }
        frameClip.stopFrame(number)
        return frameClip
    }

    fun display(number: Int) {
        display(number.toString())
    }

    fun display(numStr: String) {
        // The old row is cleared before it is rebuilt, because pooled clips are added again.
        displayGroup.removeAllView()
        this.numStr = numStr

        var nextX = 0
        var digitIndex = 0

        for (next in numStr.indices) {
            // Only digits have a frame. Any other character, such as a minus sign, is skipped.
            val number = numStr[next].digitToIntOrNull() ?: continue
            val child = createChildNumber(digitIndex, number)

            displayGroup.addView(child)
            child.x = nextX.toFloat()
            // For "305" with 10-pixel-wide digits and numberPadding 2, the digits sit at x 0, 12
            // and 24.
            nextX += child.width + numberPadding

            digitIndex += 1
        }//end for

    }

    override fun update(delta: Int) {
        super.update(delta)
        displayGroup.update(delta)
    }

    override fun updateView(canvas: IDrawer) {
        super.updateView(canvas)
        displayGroup.updateView(canvas)

    }

    override val width: Int
        get() = displayGroup.width


    override val height: Int
        get() = displayGroup.height
}
